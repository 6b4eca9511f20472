// Stands in for an unidentified library interface (minified name c.a.a.g.f) that declares no methods.
package c.a.a.g;

public interface f {
}
