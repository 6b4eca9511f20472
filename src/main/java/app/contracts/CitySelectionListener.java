package app.contracts;

/**
 * Receives the id and name of the city picked in CityAdapter.
 */
public interface CitySelectionListener {
    void onResult(String id, String name);
}
