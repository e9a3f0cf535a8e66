/*
 * Named tags for where a word came from. Four shared instances are built through a private
 * subclass, and other subclasses can supply their own name. apply() does nothing unless
 * overridden.
 */
package app.dictionary2;

public abstract class WordSource {

  public final String name;

  private static class WordSourceImpl extends WordSource {
    private WordSourceImpl(String name) {
      super(name);
    }
  }

  public static final WordSource USER_TYPED =
      new WordSourceImpl("user_typed");
  public static final WordSource APPLICATION_DEFINED =
      new WordSourceImpl("application_defined");
  public static final WordSource HARDCODED =
      new WordSourceImpl("hardcoded");
  public static final WordSource RESUMED =
      new WordSourceImpl("resumed");

  public WordSource(String name) {
    this.name = name;
  }

  public void apply() {
  }

}
