// Stands in for okhttp3.Request (minified name d.w) and its Builder (w.a, also written w.b and w.b_2).
package d;

public class w {
    final okhttp3.Request request;
    /** The request body. */
    public final x d_4;

    w(okhttp3.Request request, x body) {
        this.request = request;
        this.d_4 = body;
    }

    public static class a {
        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        x body;

        /** url(url) */
        public a a(String url) {
            builder.url(url);
            return this;
        }

        /** method(method, body) */
        public a a(String method, x body) {
            builder.method(method, body.body);
            this.body = body;
            return this;
        }

        /** build() */
        public w a() {
            return new w(builder.build(), body);
        }
    }

    /** The same builder under its other minified names. */
    public static class b extends a {
    }

    public static class b_2 extends a {
    }
}
