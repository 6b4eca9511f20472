// Stands in for okhttp3.RequestBody (minified name d.x): holds the real body.
package d;

public abstract class x {
    final okhttp3.RequestBody body;

    x(okhttp3.RequestBody body) {
        this.body = body;
    }
}
