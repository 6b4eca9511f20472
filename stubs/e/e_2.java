// Stands in for okio.Buffer (minified name e.e_2).
package e;

public class e_2 {
    public final okio.Buffer buffer = new okio.Buffer();

    /** readUtf8() */
    public String f() {
        return buffer.readUtf8();
    }
}
