/*
 * Contract for queued popups: a type code, a show hook, the backing DialogFragment and a name.
 */
package app.dialog2;

public interface PopupDialog {
    int getPopupType();
    void onShow();
    androidx.fragment.app.DialogFragment asFragment();
    String getName();
}
