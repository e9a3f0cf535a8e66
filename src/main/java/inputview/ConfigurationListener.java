/*
 * Callback contract for receiving the new Configuration after a configuration change.
 */
package inputview;

import android.content.res.Configuration;

public interface ConfigurationListener {
    public void onConfigurationChanged(Configuration newConfig);
}
