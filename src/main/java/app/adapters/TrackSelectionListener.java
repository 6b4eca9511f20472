/*
 * Declares no methods, so implementing it requires no behavior.
 */
package app.adapters;

public interface TrackSelectionListener {
}
