// Stands in for okhttp3.ResponseBody (the type of d.y's body; the code never names it).
package d;

import java.io.IOException;

import okhttp3.ResponseBody;

public class z {
    final ResponseBody body;

    z(ResponseBody body) {
        this.body = body;
    }

    /** string() */
    public String p() throws IOException {
        return body.string();
    }
}
