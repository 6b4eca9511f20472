package app.contracts;

/**
 * Marker interface with no methods to implement.
 */
public interface OrderContract {
}
