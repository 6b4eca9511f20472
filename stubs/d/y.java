// Stands in for okhttp3.Response (minified name d.y): the status code and the body.
package d;

public class y {
    /** code() */
    public final int d_4;
    /** body() */
    public final z h;

    y(okhttp3.Response response) {
        d_4 = response.code();
        h = new z(response.body());
    }
}
