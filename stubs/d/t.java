// Stands in for okhttp3.OkHttpClient (minified name d.t) and its Builder (t.b, also written t.b_2).
package d;

import java.util.concurrent.TimeUnit;

import app.util.ApiHelper;
import okhttp3.OkHttpClient;

public class t {
    final OkHttpClient client;

    public t() {
        client = new OkHttpClient.Builder().addInterceptor(ApiHelper.API_BASE).build();
    }

    /** builder.build() */
    public t(b builder) {
        client = builder.builder.build();
    }

    public static class b {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(ApiHelper.API_BASE);

        /** connectTimeout */
        public b a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public b b(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public b c(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }
    }

    /** The same builder under its other minified name. */
    public static class b_2 extends b {
    }
}
