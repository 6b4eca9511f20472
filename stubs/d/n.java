// Stands in for okhttp3.FormBody (minified name d.n) and its Builder (n.b, also written n.b_2).
package d;

import java.io.IOException;

import okhttp3.FormBody;

public class n extends x {
    n(FormBody body) {
        super(body);
    }

    /** FormBody's writeOrCountBytes(sink, countBytes): writes the form into the buffer, or only counts it. */
    public long a(e.e_2 sink, boolean countBytes) throws IOException {
        if (!countBytes) {
            body.writeTo(sink.buffer);
        }
        return body.contentLength();
    }

    public static class b {
        final FormBody.Builder builder = new FormBody.Builder();

        /** add(name, value) */
        public b a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** build() */
        public n a() {
            return new n(builder.build());
        }
    }

    /** The same builder under its other minified name. */
    public static class b_2 extends b {
    }
}
