package app3;

import android.app.Application;

import okhttp3.s_2;

public class BaseApplication extends Application {
  /**
   * Returns null here, so every caller must handle a missing client.
   */
  protected s_2 getHttpClient() {
    return null;
  }
}
