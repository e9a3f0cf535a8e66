/*
 * Holds one BaseLearner session in a lazily created single instance; setSession replaces any
 * earlier session, null included.
 */
package app.dictionary2;

import learning.BaseLearner;

public class SessionHolder {
  private BaseLearner session;
  private static SessionHolder instance;

  private SessionHolder() {
  }

  public static SessionHolder getInstance() {
    if (instance == null) {
      instance = new SessionHolder();
    }
    return instance;
  }

  public void setSession(BaseLearner session) {
    this.session = session;
  }

}
