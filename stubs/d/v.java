// Stands in for okhttp3.RealCall (minified name d.v), the Call that OkHttpClient.newCall returns.
package d;

import java.io.IOException;

public class v {
    final okhttp3.Call call;

    public v(t client, w request) {
        call = client.client.newCall(request.request);
    }

    /** execute() */
    public y a() throws IOException {
        return new y(call.execute());
    }
}
