/*
 * Base Application whose getHttpClient hook returns null unless a subclass overrides it.
 */
package app3;

import android.app.Application;

import okhttp3.Interceptor;

public class BaseApplication extends Application {
  protected Interceptor getHttpClient() {
    return null;
  }
}
