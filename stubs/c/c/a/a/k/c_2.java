// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): OnMapReadyCallback
// (minified name c.c.a.a.k.c_2).
package c.c.a.a.k;

public interface c_2 {
    /** onMapReady(map) */
    void a(a_2 map);
}
