/*
 * Callback for a consent item being switched on or off.
 */
package app.consent.purpose;

public interface ConsentChangeListener {
    void onEnable(ConsentListItem item);
    void onDisable(ConsentListItem item);
}
