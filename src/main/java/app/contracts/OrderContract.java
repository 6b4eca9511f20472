package app.contracts;

/**
 * Receives the id and name of the city picked in CityAdapter.
 */
public interface OrderContract {
    void onResult(String id, String name);
}
