/*
 * Supplies a Camera; WidgetApp.getInstance returns one built by createProvider.
 */
package widget;

import render5.Camera;

public interface WidgetProvider {
    public Camera getCamera();
}
