/*
 * Carries the inputs of one suggestion request and its outcome. Callers fill a Builder through
 * chained setters and call build(). The private constructor copies each builder field through
 * Builder's package-level static getters, so the seven public fields stay fixed for the request's
 * life. Afterwards only result, started and cancelled change, through setResult, start and cancel.
 * Fields left unset on the builder keep Java defaults: null, 0 or false.
 */
package app.dictionary2;

import androidx.annotation.UiThread;

import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.SuggestionDispatcher;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.EditorState;
import suggestion.SuggestionContext;

/*
  Parameters and state of a single suggestion request, created through Builder.
 */
public class DictionaryRequest {

  public final SuggestionDispatcher.OnGetSuggestedWordsCallback scope;
  public final int startIndex;
  public final int endIndex;
  public final NgramContext keyboard;
  public final SuggestionContext contentSource;
  public final boolean enabled;
  public final EditorState owner;

  /**
   * Null until setResult is called; getResult returns whatever is stored and does not wait.
   */
  private SuggestedWords result;
  private String tag;
  private int priority;
  /**
   * started and cancelled are one-way flags, because nothing in this class sets them back to
   * false. start and isStarted are marked for the UI thread.
   */
  private boolean started;
  private boolean cancelled;
  private boolean retryable;

  @UiThread
  public void start() {
    started = true;
  }

  public void cancel() {
    cancelled = true;
  }

  public boolean isRetryable() {
    return retryable;
  }

  public int getPriority() {
    return priority;
  }

  public SuggestedWords getResult() {
    return result;
  }

  @UiThread
  public boolean isStarted() {
    return started;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setResult(SuggestedWords result) {
    this.result = result;
  }

  /**
   * Each build() call creates a separate request from the builder's current values. One builder
   * can therefore produce several requests, and later setter calls do not affect requests already
   * built.
   */
  private DictionaryRequest(Builder builder) {
    scope = Builder.getScope(builder);
    startIndex = Builder.getStartIndex(builder);
    endIndex = Builder.getEndIndex(builder);
    keyboard = Builder.getKeyboard(builder);
    contentSource = Builder.getContentSource(builder);
    enabled = Builder.isEnabled(builder);
    owner = Builder.getOwner(builder);
    retryable = Builder.isRetryable(builder);
    tag = Builder.getTag(builder);
    priority = Builder.getPriority(builder);
  }


  /**
   * Setters return the builder itself so calls chain. For example, new
   * Builder().setStartIndex(0).setEndIndex(5).setPriority(1).build() gives startIndex 0, endIndex
   * 5 and priority 1, with every other field at its default.
   */
  public static class Builder {

    private SuggestionDispatcher.OnGetSuggestedWordsCallback scope;
    private int startIndex;
    private int endIndex;
    private NgramContext keyboard;
    private SuggestionContext contentSource;
    private boolean enabled;
    private EditorState owner;
    private boolean retryable;
    private String tag;
    private int priority;

    public DictionaryRequest build() {
      return new DictionaryRequest(this);
    }

    /**
     * The static getters are package-private and serve the constructor's copy; they read fields
     * without checking them.
     */
    static boolean isEnabled(Builder builder) {
      return builder.enabled;
    }

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder setScope(SuggestionDispatcher.OnGetSuggestedWordsCallback scope) {
      this.scope = scope;
      return this;
    }

    public Builder setStartIndex(int startIndex) {
      this.startIndex = startIndex;
      return this;
    }

    public Builder setRetryable(boolean retryable) {
      this.retryable = retryable;
      return this;
    }

    public Builder setPriority(int priority) {
      this.priority = priority;
      return this;
    }

    static int getStartIndex(Builder builder) {
      return builder.startIndex;
    }

    public Builder setKeyboard(NgramContext keyboard) {
      this.keyboard = keyboard;
      return this;
    }

    public Builder setEndIndex(int endIndex) {
      this.endIndex = endIndex;
      return this;
    }

    public Builder setContentSource(SuggestionContext contentSource) {
      this.contentSource = contentSource;
      return this;
    }

    public Builder setOwner(EditorState owner) {
      this.owner = owner;
      return this;
    }

    static SuggestionDispatcher.OnGetSuggestedWordsCallback getScope(Builder builder) {
      return builder.scope;
    }

    static boolean isRetryable(Builder builder) {
      return builder.retryable;
    }

    static int getPriority(Builder builder) {
      return builder.priority;
    }


    static String getTag(Builder builder) {
      return builder.tag;
    }

    static NgramContext getKeyboard(Builder builder) {
      return builder.keyboard;
    }

    static int getEndIndex(Builder builder) {
      return builder.endIndex;
    }

    static SuggestionContext getContentSource(Builder builder) {
      return builder.contentSource;
    }

    static EditorState getOwner(Builder builder) {
      return builder.owner;
    }

  }

}
