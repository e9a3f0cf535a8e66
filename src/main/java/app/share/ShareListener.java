/*
 * Receives a share's outcome: success, or failure with an error text.
 */
package app.share;

public interface ShareListener {
    void onSuccess();

    void onFailure(String err);
}
