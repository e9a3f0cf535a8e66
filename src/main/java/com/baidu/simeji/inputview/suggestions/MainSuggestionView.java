/*
 * Shows a row of suggestion candidates on a GL-drawn keyboard strip and turns touches on it into
 * picks. setSuggestions takes each new SuggestedWords set and may reorder its first entries. It
 * then picks a three-word layout or a two-word-plus-emoji layout, sets the more, cool font and gif
 * buttons, and highlights the candidate that matches the typed text. A touch listener installed in
 * onFinishInflate highlights the child under the finger and clicks it on release. onClick passes
 * the view's integer tag to onCandidateClicked, which logs statistics, clears another registered
 * strip, closes the popup and hands the word to the CandidateActionListener. onFinishInflate must
 * run before setSuggestions or onThemeChanged2, because both use the view arrays it fills.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import util.AreaRefresher;
import util.ColorStateUtils;
import util.Logger;

import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;
import com.android.inputmethod.latin.EditorState;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.inputview.candidate.CandidateDividerView;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.GLScrollbarControlRecyclerView;

import app.sampling.SessionLogHelper;

import app.ui.color.TintedDrawableLite;

import app.keyboard.settings.KeyboardSettings;

import app.suggestion.SuggestionBar;
import app.suggestion.SuggestionTextHelper;

import app.keyboard.action.CandidateActionListener;

import app.input2.InputController;

import util2.FeatureChecks;

import app.timing.TimeTracker;

import app.util2.ColorUtils;
import app.util2.ViewUtils2;

import app.ime.AppState;
import app.ime.ImeHelper;

import app.subs.SubRegistry;

import app.state.StateHolder;

import app.network.NetworkUtils;


import input.InputManager;

import symbol.SymbolUtils;

public class MainSuggestionView extends GLLinearLayout implements ThemeManager.ThemeChangeListener, GLView.OnClickListener {
   /**
    * Two dividers, filled in onFinishInflate; index i sits after word slot i and is toggled
    * together with it in setSuggestions.
    */
   private CandidateDividerView[] dividers;
   /**
    * Holds the emoji slots; setSuggestions shows it in place of wordViews[2] only in the five-slot
    * layout.
    */
   private GLLinearLayout emojiContainer;
   /**
    * Read by setSuggestions: when true, the gif button is never offered, and both buttons stay
    * hidden unless cool font is shown.
    */
   private boolean actionButtonsHidden;
   private GLImageView gifButton;
   private CandidateActionListener listener;
   private GLImageView moreButton;
   /**
    * Both flags are raised by every setSuggestions call and lowered by the next dispatchDraw that
    * runs with TimeTracker enabled, so each timer pair stops once per new set.
    */
   private boolean pendingShow = false;
   private boolean pendingStats = false;
   /**
    * Created lazily by showMoreMenu; dismissPopup detaches it and drops the reference, so the next
    * showMoreMenu builds a fresh one.
    */
   private SuggestionBar popup;
   private KeyboardSettings candidateHandler;
   /**
    * The last candidate highlighted by setSuggestions; reset clears it, and the touch listener
    * uses it to decide whether to restore a highlight.
    */
   private SuggestedWordInfo selectedWord;
   private InputController inputLogic;
   private static boolean sFlag;
   /**
    * When true, setSuggestions hides all three buttons and keeps gone word views as invisible, and
    * clicks send a single shared event instead of one event per slot.
    */
   private boolean minimal = false;
   private GLImageView coolfontButton;
   /**
    * The composer's typed word, captured only while TimeTracker is enabled and sent with the draw
    * timers under the key "typeword".
    */
   private String typeWord;
   /**
    * Text from SuggestionTextHelper for the latest non-EMPTY set; setSuggestions compares it with
    * candidate words for reordering and highlighting, and the gif button uses it as its search
    * query.
    */
   private String typedText;
   private SuggestedWords suggestions;
   /**
    * Six views: indices 0 to 2 are the word slots, and 3 to 5 are the views with the
    * candidate_emoji ids.
    */
   private SuggestedWordView[] wordViews;

   public MainSuggestionView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * The static accessors below are how the anonymous listeners in onFinishInflate read this
    * view's private state.
    */
   static SuggestedWords getSuggestions(MainSuggestionView view) {
      return view.suggestions;
   }

   /**
    * True when the set has more than three entries and entry 2 is a triple emoji; setSuggestions
    * then uses the five-slot layout. Four entries with an ordinary third word give false, and the
    * more button shows instead.
    */
   private boolean hasExtraCandidates() {
      return this.suggestions != null && this.suggestions.getSuggestionCount() > 3 && this.suggestions.getInfo(2) != null && this.suggestions.getInfo(2).isTripleEmoji;
   }

   /**
    * index is the tag that setSuggestions put on the tapped word view, which is the candidate
    * position 0 to 4. Statistics are sent first; the other strip and the popup are cleared before
    * the listener receives the pick.
    */
   private void onCandidateClicked(int index) {
      ListenerRegistry.getInstance().performFeedback(-15, this);
      // In full mode only slots 0, 1 and 2 send a per-slot event, so taps on positions 3 and 4
      // send none here.
      if (!this.minimal) {
         switch (index) {
            case 0:
               StatisticManager2.sendEvent(210003, AreaRefresher.getCurrentArea());
               break;
            case 1:
               StatisticManager2.sendEvent(210004, AreaRefresher.getCurrentArea());
               break;
            case 2:
               StatisticManager2.sendEvent(210005, AreaRefresher.getCurrentArea());
               break;
            default:
               break;
         }
      } else {
         StatisticManager2.sendEvent(210028, AreaRefresher.getCurrentArea());
      }

      this.reportCorrectionStats(index);
      if (FeatureChecks.isPrimaryFeatureEnabled()) {
         StatisticManager2.sendEvent(200543, String.valueOf(this.suggestions.getInputStyle()));
      }

      // A tag beyond the current set, for example one left from a larger earlier set, sends the
      // statistics above but picks nothing.
      if (index >= 0 && index < this.suggestions.getSuggestionCount()) {
         EditorState composer = null;
         if (this.inputLogic != null) {
            composer = this.inputLogic.getSettings();
         }

         // In batch mode the typed word, its pointer coordinates and the chosen index go to the
         // session log before the pick happens.
         if (composer != null && composer.isBatchMode()) {
            SessionLogHelper.getInstance().logPickupInfo(composer.getTypedWord(), composer.getInputPointers().getXCoordinates(), composer.getInputPointers().getYCoordinates(), index, 0, composer.getTypedWord(), InputManager.getInstance().getImeHelper().getEditorInfo(), this.inputLogic != null ? this.inputLogic.getCoordinates() : null);
         }

         SuggestedWordInfo word = this.suggestions.getSuggestionList().get(index);
         if (word != null && !word.isKindOf(16)) {
            SessionLogHelper.getInstance().onKeyUp("candidate", -1, -1, -1L);
         }

         // 100221 fires at most once per pick: the picked word must be isLearned and some candidate must
         // not be isEmoji.
         if (word != null && word.isLearned) {
            for (int i = 0; i < this.suggestions.getSuggestionList().size(); ++i) {
               if (!this.suggestions.getSuggestionList().get(i).isEmoji) {
                  StatisticManager2.onEvent(100221);
                  break;
               }
            }

            // A learned emoji pick also sends 100330. An unlearned emoji pick sends 100334
            // instead, and an unlearned non-emoji pick sends neither event.
            if (word.isEmoji) {
               StatisticManager2.onEvent(100330);
            }
         } else if (word != null && !word.isLearned && word.isEmoji) {
            StatisticManager2.onEvent(100334);
         }

         InputManager holder = InputManager.getInstance();
         MainSuggestionView otherView = null;
         if (holder != null) {
            otherView = holder.getMainSuggestionView();
         }

         // If InputManager holds a different strip, that strip gets the empty set, which hides its
         // word views and dividers.
         if (otherView != null && otherView != this) {
            otherView.setSuggestions(SuggestedWords.EMPTY);
         }

         if (this.popup != null && this.popup.getParent() != null) {
            this.dismissPopup();
         }

         // Without a listener nothing is picked. The extra event fires only when this strip is
         // hosted directly in a GLScrollbarControlRecyclerView.
         if (this.listener != null) {
            this.listener.pickSuggestion(word);
            if (this.getParent() instanceof GLScrollbarControlRecyclerView) {
               StatisticManager2.sendEvent(210047, AreaRefresher.getCurrentArea());
            }
         }
      }

   }

   public static void setSFlag(boolean flag) {
      sFlag = flag;
   }

   /**
    * The popup is built on first use with this view and the current listener; later calls reuse it
    * and only refresh its candidates. A listener set after creation therefore doesn't reach an
    * existing popup.
    */
   private void showMoreMenu() {
      if (this.popup == null) {
         this.popup = new SuggestionBar(this.getContext());
         this.popup.setSuggestionView(this);
         this.popup.setCandidateListener(this.listener);
      }

      this.popup.setSuggestions(this.suggestions);
      this.popup.show();
   }

   /**
    * count is the layout size chosen in setSuggestions, 3 or 5. With 3, each of the first three
    * entries may send one event, and isEmoticon is checked before A. For example, entries
    * [emoticon, A word, plain word] send 210069 once and 210072 once. With 5, one event is sent
    * per call.
    */
   private void reportCandidateStats(int count) {
      if (count == 3) {
         if (this.suggestions != null && this.suggestions.getSuggestionCount() >= 3) {
            for (int i = 0; i < 3; ++i) {
               if (this.suggestions.getInfo(i) != null && this.suggestions.getInfo(i).isEmoticon) {
                  StatisticManager2.onEvent(210069);
               } else if (this.suggestions.getInfo(i) != null && this.suggestions.getInfo(i).A) {
                  StatisticManager2.onEvent(210072);
               }
            }
         }
      } else if (count == 5) {
         StatisticManager2.onEvent(210075);
      }

   }

   /**
    * Event 210061 counts a tap on one chosen slot. That slot is 0 when fewer than two candidates
    * are held or the composer text getComposingText() is empty, and 1 otherwise. The event fires only if that
    * slot was tapped and its word lacks m.
    */
   private void reportCorrectionStats(int index) {
      if (this.suggestions != null && this.suggestions.getSuggestionList() != null) {
         ImeHelper helper = InputManager.getInstance().getImeHelper();
         if (helper == null) {
            return;
         }

         EditorState composer = helper.getSession().getSettings();
         if (composer == null) {
            return;
         }

         String text = composer.getComposingText();
         // With a one-entry list only index 0 reaches get, so a tap at index 1 can't read past the
         // end.
         if (this.suggestions.getSuggestionList().size() < 2 && index < 2) {
            if (index == 0 && !this.suggestions.getSuggestionList().get(index).isEmoji) {
               StatisticManager2.onEvent(210061);
            }
         } else if (TextUtils.isEmpty(text)) {
            if (index == 0 && !this.suggestions.getSuggestionList().get(0).isEmoji) {
               StatisticManager2.onEvent(210061);
            }
         } else if (index == 1 && !this.suggestions.getSuggestionList().get(1).isEmoji) {
            StatisticManager2.onEvent(210061);
         }
      }

   }

   /**
    * Clears pressed and selected on the direct children and forgets selectedWord, so each new set
    * starts with no highlight.
    */
   private void reset() {
      for (int i = 0; i < this.getChildCount(); ++i) {
         GLView child = this.getChildAt(i);
         child.setPressed(false);
         child.setSelected(false);
      }

      this.selectedWord = null;
   }

   static String getTypedText(MainSuggestionView view) {
      return view.typedText;
   }

   static SuggestedWordInfo getSelectedWordStatic(MainSuggestionView view) {
      return view.selectedWord;
   }

   static InputController getInputLogic(MainSuggestionView view) {
      return view.inputLogic;
   }

   static SuggestedWordView[] getWordViewsStatic(MainSuggestionView view) {
      return view.wordViews;
   }

   /**
    * Needs at least two entries, because entry 1 is read unchecked; setSuggestions calls this only
    * when more than one entry is present. Step one swaps entries 1 and 2 when entry 1 contains a
    * symbol and entry 2 isn't a triple emoji. For example, [the, symbol word, then] becomes [the,
    * then, symbol word].
    */
   private void moveEmojiCandidates() {
      SuggestedWordInfo second = this.suggestions.getInfo(1);
      if (SymbolUtils.countSymbols(second.word) > 0 && this.suggestions.getSuggestionCount() >= 3) {
         SuggestedWordInfo third = this.suggestions.getInfo(2);
         if (third != null && !third.isTripleEmoji) {
            this.suggestions.setInfo(second, 2);
            this.suggestions.setInfo(third, 1);
         }
      }

      // With emoji translation enabled, a set of 3 or 4 entries whose entry 2 holds a symbol gets
      // list entry 3 written into slot 2. A set of 5 or more gets list entry 5 written into slot 2
      // when the list is long enough.
      if (SubRegistry.getInstance().getEmojiTranslateSub().isEnabled()) {
         if (this.suggestions.getSuggestionCount() >= 3 && this.suggestions.getSuggestionCount() < 5) {
            if (SymbolUtils.countSymbols(this.suggestions.getInfo(2).word) > 0 && this.suggestions.suggestedWordInfoList.size() > 3) {
               SuggestedWordInfo moved = this.suggestions.suggestedWordInfoList.get(3);
               this.suggestions.setInfo(moved, 2);
            }
         } else if (this.suggestions.getSuggestionCount() >= 5 && this.suggestions.suggestedWordInfoList.size() > 5) {
            SuggestedWordInfo moved = this.suggestions.suggestedWordInfoList.get(5);
            this.suggestions.setInfo(moved, 2);
         }
      }

   }

   /**
    * Runs the emoji step first. Slot 0 is read afterwards, which is safe because that step only
    * writes slots 1 and 2. Entries 0 and 1 are then swapped unless entry 1 is null, A, isEmoji or
    * isTripleEmoji. For example, [teh, the, ten] becomes [the, teh, ten].
    */
   private void moveSecondCandidate() {
      this.moveEmojiCandidates();
      SuggestedWordInfo first = this.suggestions.getInfo(0);
      if (this.suggestions != null && this.suggestions.getSuggestionCount() > 1) {
         SuggestedWordInfo second = this.suggestions.getInfo(1);
         if (second == null || second.A || second.isEmoji || second.isTripleEmoji) {
            return;
         }

         SuggestedWords words = this.suggestions;
         words.setInfo(words.getInfo(1), 0);
         this.suggestions.setInfo(first, 1);
      }

   }

   @Nullable
   public SuggestedWordInfo getSelectedWord() {
      return this.selectedWord;
   }

   public SuggestedWordView[] getWordViews() {
      return this.wordViews;
   }

   /**
    * Detaching and nulling the popup means showMoreMenu will build a new popup, with the listener
    * that is current at that time.
    */
   public void dismissPopup() {
      if (this.popup != null) {
         ViewUtils2.removeFromParent(this.popup);
         this.popup = null;
      }

   }

   /**
    * Supplies the composer for batch pickup logging and the text normalizer for the gif query;
    * both uses check for null.
    */
   public void setInputLogic(InputController inputLogic) {
      this.inputLogic = inputLogic;
   }

   private app.subs.SuggestionHandlerSub suggestionCallback;

   /** The handler the engine's suggestions for this strip go through. */
   public void setSuggestionCallback(app.subs.SuggestionHandlerSub callback) {
       this.suggestionCallback = callback;
   }

   /**
    * Used by onCandidateClicked and the cool font button, and handed to the popup when
    * showMoreMenu first creates it.
    */
   public void setListener(CandidateActionListener listener) {
      this.listener = listener;
   }

   public void setCandidateHandler(KeyboardSettings handler) {
      this.candidateHandler = handler;
   }

   /**
    * Rebuilds the bar for a new set, and null is treated as the shared empty set SuggestedWords.EMPTY.
    * Pressed and selected states and selectedWord are cleared first, and the flags make the next
    * draw stop the show timers once.
    */
   public void setSuggestions(SuggestedWords words) {
      this.reset();
      this.pendingShow = true;
      this.pendingStats = true;
      if (words != null && !words.hasNoSuggestions()) {
         // These events compare the new style with the previous set, so they must run before
         // this.suggestions is replaced below. Style 8 counts only after an empty set; 9 counts
         // after an empty set or a style-10 set; 10 counts after an empty set or a style-9 set.
         switch (words.inputStyle) {
            case 8:
               if (this.suggestions != null && this.suggestions.hasNoSuggestions()) {
                  StatisticManager2.onEvent(100551);
               }
               break;
            case 9:
               if (this.suggestions != null && (this.suggestions.hasNoSuggestions() || this.suggestions.inputStyle == 10)) {
                  StatisticManager2.onEvent(100552);
               }
               break;
            case 10:
               if (this.suggestions != null && (this.suggestions.hasNoSuggestions() || this.suggestions.inputStyle == 9)) {
                  StatisticManager2.onEvent(100553);
               }
               break;
            default:
               break;
         }
      }

      if (FeatureChecks.isPrimaryFeatureEnabled() && words != null && !words.hasNoSuggestions()) {
         StatisticManager2.sendEvent(200542, String.valueOf(words.getInputStyle()));
      }

      if (words == null) {
         this.suggestions = SuggestedWords.EMPTY;
      } else {
         this.suggestions = words;
      }

      boolean showMore;
      // This test is the reverse of hasExtraCandidates: with more than three entries, a
      // triple-emoji third entry selects the emoji layout, and any other third entry shows the
      // more button.
      if (this.suggestions != null && this.suggestions.getSuggestionCount() > 3 && !this.suggestions.getInfo(2).isTripleEmoji) {
         showMore = true;
      } else {
         showMore = false;
      }

      this.moreButton.setVisibility(showMore ? GLView.VISIBLE : GLView.GONE);
      boolean showCoolFont;
      if (SubRegistry.getInstance().getConditionUtilsSub().isCoolFontEnabled() && !SubRegistry.getInstance().getCoolFontSub().isEnabled()) {
         showCoolFont = true;
      } else {
         showCoolFont = false;
      }

      boolean showGif;
      if (FeatureChecks.isScreenFeatureEnabled() && NetworkUtils.isNetworkAvailable() && !this.actionButtonsHidden) {
         showGif = true;
      } else {
         showGif = false;
      }

      // The StateHolder flag hides both buttons first. After that, cool font wins over gif, and
      // actionButtonsHidden hides both. Minimal mode below overrides all of this and also hides
      // the more button.
      if (StateHolder.getInstance().getFlag()) {
         this.coolfontButton.setVisibility(GLView.GONE);
         this.gifButton.setVisibility(GLView.GONE);
      } else if (showCoolFont) {
         // 102000 is sent only when the cool font button was not already shown and the set has a
         // typedWord.
         if (!this.coolfontButton.isShown() && this.suggestions != null && this.suggestions.typedWord != null) {
            StatisticManager2.onEvent(102000);
         }

         this.coolfontButton.setVisibility(GLView.VISIBLE);
         this.gifButton.setVisibility(GLView.GONE);
      } else if (this.actionButtonsHidden) {
         this.coolfontButton.setVisibility(GLView.GONE);
         this.gifButton.setVisibility(GLView.GONE);
      } else if (showGif) {
         this.gifButton.setVisibility(GLView.VISIBLE);
         this.coolfontButton.setVisibility(GLView.GONE);
      } else {
         this.gifButton.setVisibility(GLView.GONE);
         this.coolfontButton.setVisibility(GLView.GONE);
      }

      if (this.minimal) {
         this.gifButton.setVisibility(GLView.GONE);
         this.moreButton.setVisibility(GLView.GONE);
         this.coolfontButton.setVisibility(GLView.GONE);
      }

      // An open popup follows the new set, and it closes once the set is empty.
      if (this.popup != null && this.popup.isAttached()) {
         if (this.suggestions.getSuggestionCount() == 0) {
            this.dismissPopup();
         } else {
            this.popup.setSuggestions(this.suggestions);
         }
      }

      // For an empty set, all six word views are hidden and made unclickable, and dividers 0 and 1
      // are hidden along with them.
      if (this.suggestions.getSuggestionCount() == 0) {
         for (int i = 0; i < this.wordViews.length; ++i) {
            if (i < 2) {
               this.dividers[i].setVisibility(GLView.GONE);
            }

            this.wordViews[i].setClickable(false);
            this.wordViews[i].setVisibility(GLView.GONE);
         }

      } else {
         boolean onlyTyped;
         // composing is true only in batch mode and decides how SuggestionTextHelper builds
         // typedText.
         EditorState composer = InputManager.getInstance().getImeHelper().getSettings();
         boolean composing;
         if (composer != null) {
            if (TimeTracker.enabled) {
               this.typeWord = composer.getTypedWord();
            }

            composing = composer.isBatchMode();
         } else {
            composing = false;
         }

         // This is a reference check against the shared EMPTY instance; when it fails, typedText
         // keeps its value from an earlier set.
         if (SuggestedWords.EMPTY != words) {
            this.typedText = SuggestionTextHelper.getSuggestionText(words, composing);
         }

         if (Logger.enabled) {
            Logger.debugTag("MainSuggestionView", "setSuggestions: " + this.typedText);
         }

         if (this.suggestions != null && this.suggestions.getSuggestionCount() > 1) {
            // Reordering skips sets whose inputStyle is 8, 9 or 10. The second candidate is promoted to
            // first only when typedText equals the first candidate, or when both typedText and the
            // set's typedWord are null; otherwise only the emoji step runs.
            if (this.suggestions.inputStyle != 8 && this.suggestions.inputStyle != 9 && this.suggestions.inputStyle != 10) {
               if (this.typedText == null) {
                  if (this.suggestions.typedWord == null) {
                     this.moveSecondCandidate();
                  } else {
                     this.moveEmojiCandidates();
                  }
               } else if (this.typedText != null && this.typedText.equals(this.suggestions.getInfo(0).word)) {
                  this.moveSecondCandidate();
               } else {
                  this.moveEmojiCandidates();
               }
            }
         }

         // count chooses the layout: 5 for the two-word-plus-emoji strip, and 3 otherwise.
         int count;
         if (this.hasExtraCandidates()) {
            count = 5;
         } else {
            count = 3;
         }

         // While composing, a set without showAllInBatchMode shows only the candidate equal to typedText, and the
         // dividers stay hidden.
         if (composer != null && composer.isBatchMode() && !this.suggestions.showAllInBatchMode) {
            onlyTyped = true;
         } else {
            onlyTyped = false;
         }

         // In the five-slot layout the emoji container takes the place of the third word slot.
         if (count > 3) {
            this.wordViews[2].setVisibility(GLView.GONE);
            this.emojiContainer.setVisibility(GLView.VISIBLE);
         } else {
            this.wordViews[2].setVisibility(GLView.VISIBLE);
            this.emojiContainer.setVisibility(GLView.GONE);
         }

         if (this.suggestions != null) {
            int size = this.suggestions.getSuggestionCount();
            // Three-slot pass. With size 2, slots 0 and 1 are filled and slot 2 becomes invisible,
            // or gone when onlyTyped is set. With size 1, slot 2 is gone. Dividers show only when
            // size is over 1 and onlyTyped is false.
            if (count == 3) {
               for (int i = 0; i < 3; ++i) {
                  SuggestedWordView view = this.wordViews[i];
                  if (i < 2) {
                     this.dividers[i].setVisibility(!onlyTyped && size > 1 ? GLView.VISIBLE : GLView.GONE);
                  }

                  if (size > i) {
                     SuggestedWordInfo word = this.suggestions.getInfo(i);
                     // position and inputStyle are written into the set's own SuggestedWordInfo,
                     // so the object later passed to pickSuggestion carries its slot and the set's
                     // style.
                     word.position = i;
                     word.inputStyle = words.inputStyle;
                     boolean isTyped;
                     if (this.typedText != null && this.typedText.equals(word.word)) {
                        isTyped = true;
                     } else {
                        isTyped = false;
                     }

                     view.setVisibility(onlyTyped && !isTyped ? GLView.GONE : GLView.VISIBLE);
                     view.setSuggestion(word, isTyped || words.showAsTyped, this.minimal);
                     view.setClickable(true);
                     // The slot index stored here is what onClick passes to onCandidateClicked.
                     view.setTag(i);
                     // A candidate is highlighted when it equals typedText; every candidate is
                     // highlighted when the set's showAsTyped is set. selectedWord ends as the last
                     // highlighted one.
                     if (isTyped || words.showAsTyped) {
                        view.setSelected(true);
                        this.selectedWord = word;
                     }
                  } else if (size == 2 && i == 2) {
                     // Invisible rather than gone, so the missing third word still takes up its
                     // space in the row.
                     view.setVisibility(onlyTyped ? GLView.GONE : GLView.INVISIBLE);
                  } else {
                     view.setClickable(false);
                     view.setVisibility(GLView.GONE);
                  }

                  if (this.minimal) {
                     // A gone view keeps its place as invisible
                     int visibility = 4;
                     if (view.getVisibility() != GLView.GONE) {
                        visibility = view.getVisibility();
                     }

                     view.setVisibility(visibility);
                     // Minimal mode forces divider 0 visible whatever the size or onlyTyped
                     // decided above.
                     this.dividers[0].setVisibility(GLView.VISIBLE);
                  }
               }
            } else {
               for (int i = 0; i < 5; ++i) {
                  // From the third entry on, the emoji views after the third word view are used
                  SuggestedWordView view;
                  if (i > 1 && i + 1 < this.wordViews.length) {
                     view = this.wordViews[i + 1];
                  } else {
                     view = this.wordViews[i];
                  }

                  if (i < 2) {
                     this.dividers[i].setVisibility(!onlyTyped && size > 1 ? GLView.VISIBLE : GLView.GONE);
                  }

                  if (size > i) {
                     SuggestedWordInfo word = this.suggestions.getInfo(i);
                     word.position = i;
                     word.inputStyle = words.inputStyle;
                     boolean isTyped;
                     if (this.typedText != null && this.typedText.equals(word.word)) {
                        isTyped = true;
                     } else {
                        isTyped = false;
                     }

                     view.setVisibility(onlyTyped && !isTyped ? GLView.GONE : GLView.VISIBLE);
                     view.setSuggestion(word, isTyped || words.showAsTyped, this.minimal);
                     view.setClickable(true);
                     // The tag holds the candidate index i rather than the view index, so clicking
                     // wordViews[3] picks candidate 2.
                     view.setTag(i);
                     if (isTyped || words.showAsTyped) {
                        view.setSelected(true);
                        this.selectedWord = word;
                     }
                  } else {
                     view.setClickable(false);
                     view.setVisibility(GLView.GONE);
                  }
               }
            }
         }

         // Statistics run only for non-empty sets, after the views show the final order.
         this.reportCandidateStats(count);
      }
   }

   /**
    * Takes effect at the next setSuggestions call, which reads the flag for layout and button
    * visibility.
    */
   public void setMinimal(boolean minimal) {
      this.minimal = minimal;
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      // The first timer pair stops before the children draw and the second pair after, each once
      // per setSuggestions. The suggest-total and show-suggestions timings end on every draw. Each
      // bundle carries typeWord when it is non-empty and is null otherwise.
      Bundle bundle = null;
      if (TimeTracker.enabled && this.pendingShow) {
         this.pendingShow = false;
         Bundle showBundle;
         if (!TextUtils.isEmpty(this.typeWord)) {
            showBundle = new Bundle();
            showBundle.putString("typeword", this.typeWord);
         } else {
            showBundle = null;
         }

         TimeTracker.stop("event_update_suggestion_show", showBundle);
         TimeTracker.stop("event_get_suggestions_total", showBundle);
      }

      super.dispatchDraw(canvas);
      TimeManager.getInstance().endSuggestTotal();
      KeyboardTracker.endTiming("event_show_suggestions");
      if (TimeTracker.enabled && this.pendingStats) {
         this.pendingStats = false;
         if (!TextUtils.isEmpty(this.typeWord)) {
            bundle = new Bundle();
            bundle.putString("typeword", this.typeWord);
         }

         TimeTracker.stop("event_update_suggestion_show_new", bundle);
         TimeTracker.stop("event_get_suggestions_total_new", bundle);
      }

   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Registration while attached is paired with removal in onDetachedFromWindow, so a detached
      // strip gets no theme callbacks.
      ThemeManager.getInstance().addListener(this, true);
   }

   @Override
   public void onClick(GLView view) {
      // Only word views carry Integer tags, set in setSuggestions; button clicks skip the pick but
      // still notify InputManager below.
      Object tag = view.getTag();
      if (tag instanceof Integer) {
         this.onCandidateClicked((Integer) tag);
      }

      InputManager.getInstance().notifyCandidateClick();
      int id = view.getId();
      if (id == R.id.candidate_more) {
         StatisticManager2.onEvent(100462);
         this.showMoreMenu();
      } else if (id == R.id.candidate_coolfont_button) {
         // The cool font button relies on listener being set, since it is used without a null
         // check.
         this.listener.onCodeInput(-49, 0, 0, false);
         StatisticManager2.onEvent(102001);
      }

   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      ThemeManager.getInstance().removeListener(this);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // The layout must provide every id looked up here except the gif button, which is optional.
      this.wordViews = new SuggestedWordView[6];
      this.wordViews[0] = (SuggestedWordView) this.findViewById(R.id.candidate_word_0);
      this.wordViews[0].setOnClickListener(this);
      this.wordViews[1] = (SuggestedWordView) this.findViewById(R.id.candidate_word_1);
      this.wordViews[1].setOnClickListener(this);
      this.wordViews[2] = (SuggestedWordView) this.findViewById(R.id.candidate_word_2);
      this.wordViews[2].setOnClickListener(this);
      this.wordViews[3] = (SuggestedWordView) this.findViewById(R.id.candidate_emoji_1);
      this.wordViews[3].setOnClickListener(this);
      this.wordViews[4] = (SuggestedWordView) this.findViewById(R.id.candidate_emoji_2);
      this.wordViews[4].setOnClickListener(this);
      this.wordViews[5] = (SuggestedWordView) this.findViewById(R.id.candidate_emoji_3);
      this.wordViews[5].setOnClickListener(this);
      this.emojiContainer = (GLLinearLayout) this.findViewById(R.id.ll_candidate_emoji);
      this.dividers = new CandidateDividerView[2];
      this.dividers[0] = (CandidateDividerView) this.findViewById(R.id.candidate_divider_0);
      this.dividers[1] = (CandidateDividerView) this.findViewById(R.id.candidate_divider_1);
      this.moreButton = (GLImageView) this.findViewById(R.id.candidate_more);
      this.moreButton.setOnClickListener(this);
      this.coolfontButton = (GLImageView) this.findViewById(R.id.candidate_coolfont_button);
      this.coolfontButton.setOnClickListener(this);
      // Selects the child under the touch point and clicks it when the touch is released
      this.setOnTouchListener(new GLView.OnTouchListener() {
         @Override
         public boolean onTouch(GLView view, MotionEvent event) {
            // Effects are paused on every touch event, including moves.
            GLThemeManager.getInstance().pauseEffects();
            GLViewGroup group = MainSuggestionView.this;
            int childCount = group.getChildCount();
            int action = event.getActionMasked();
            new Rect();
            GLView touchedView = null;

            for (int i = 0; i < childCount; ++i) {
               GLView child = group.getChildAt(i);
               if (child.getVisibility() == GLView.VISIBLE) {
                  if (child instanceof GLLinearLayout && child.getId() == R.id.ll_candidate_emoji) {
                     int emojiCount = ((GLLinearLayout) child).getChildCount();
                     // The touch x is shifted into the container's own coordinates. For example, a
                     // container at left 300 and a touch at 350 give x 50, which is then tested
                     // against each emoji view's left and right. Both bounds are inclusive, so on
                     // a shared edge the later view wins touchedView.
                     int left = child.getLeft();

                     for (int j = 0; j < emojiCount; ++j) {
                        GLView emojiView = ((GLViewGroup) child).getChildAt(j);
                        if (emojiView.getVisibility() == GLView.VISIBLE) {
                           int x = (int) (event.getX() - left);
                           if (emojiView.getLeft() <= x && emojiView.getRight() >= x) {
                              emojiView.setSelected(true);
                              emojiView.setPressed(true);
                              touchedView = emojiView;
                           } else {
                              emojiView.setSelected(false);
                              emojiView.setPressed(false);
                           }
                        }
                     }
                  } else {
                     int x = (int) event.getX();
                     if (child.getLeft() <= x && child.getRight() >= x) {
                        child.setSelected(true);
                        child.setPressed(true);
                        touchedView = child;
                     } else {
                        child.setSelected(false);
                        child.setPressed(false);
                     }
                  }
               }
            }

            // ACTION_UP and ACTION_CANCEL both clear the highlight, but only UP
            // clicks the last child that was hit.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
               for (int i = 0; i < childCount; ++i) {
                  GLView child = group.getChildAt(i);
                  if (child.getVisibility() == GLView.VISIBLE) {
                     child.setPressed(false);
                     child.setSelected(false);
                  }
               }

               if (touchedView != null && action == MotionEvent.ACTION_UP) {
                  touchedView.callOnClick();
               }
            }

            // Clearing on release also drops the highlight setSuggestions gave the selected word.
            // It is put back on slot 0 when the set's showAsTyped flag is set, else on slot 1, unless the
            // touch ended on a word view.
            if (MainSuggestionView.getSelectedWordStatic(MainSuggestionView.this) != null && !(touchedView instanceof SuggestedWordView)) {
               if (MainSuggestionView.getSuggestions(MainSuggestionView.this).showAsTyped) {
                  MainSuggestionView.getWordViewsStatic(MainSuggestionView.this)[0].setSelected(true);
               } else {
                  MainSuggestionView.getWordViewsStatic(MainSuggestionView.this)[1].setSelected(true);
               }
            }

            // Every event is consumed, so move events keep updating the highlight until release.
            return true;
         }
      });
      this.gifButton = (GLImageView) this.findViewById(R.id.candidate_gif_button);
      // The gif button is optional; its starting visibility depends on network availability and
      // the StateHolder flag, and setSuggestions recomputes it for each set.
      if (this.gifButton != null) {
         boolean available = NetworkUtils.isNetworkAvailable();
         this.gifButton.setVisibility(available ? GLView.VISIBLE : GLView.GONE);
         if (StateHolder.getInstance().getFlag()) {
            this.gifButton.setVisibility(GLView.GONE);
         }

         this.gifButton.setOnClickListener(new GLView.OnClickListener() {
            @Override
            public void onClick(GLView view) {
               ListenerRegistry.getInstance().performFeedback(-15, view);
               StatisticManager2.onEvent(100276);
               // The query is typedText passed through inputLogic's normalizer and trimmed, or
               // null when there is no inputLogic; setEntryType(1) is called before showSybeZa.
               if (MainSuggestionView.getSuggestions(MainSuggestionView.this) != null) {
                  String query;
                  if (MainSuggestionView.getInputLogic(MainSuggestionView.this) != null) {
                     query = MainSuggestionView.getInputLogic(MainSuggestionView.this).normalizeText(MainSuggestionView.getTypedText(MainSuggestionView.this));
                     if (query != null) {
                        query = query.trim();
                     }
                  } else {
                     query = null;
                  }

                  InputManager.setEntryType(1);
                  AppState.getContext().getResources().getConfiguration();
                  InputManager.getInstance().showSybeZa(query);
               }

            }
         });
      }

   }

   // Touches are handled by this view's own touch listener
   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      return true;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      try {
         // The height is forced to exactly KeyboardSizeManager's bottom padding whatever the
         // parent offers, while the width spec passes through unchanged.
         super.onMeasure(widthMeasureSpec, GLView.MeasureSpec.makeMeasureSpec(KeyboardSizeManager.getBottomPadding(this.getContext()), GLView.MeasureSpec.EXACTLY));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onThemeChanged2(ThemeConfig config) {
      if (config != null) {
         // The selected color falls back to -1, an opaque white, when the state list has no match.
         // normalColors pairs the default-state color with the selected color, both forced fully
         // opaque.
         ColorStateList textColors = config.getColorStateList("candidate", "suggestion_text_color");
         int selectedColor = textColors.getColorForState(new int[] { 16842913, 16842911 }, -1);
         ColorStateList normalColors = ColorStateUtils.pressedColorStateList(ColorUtils.withAlpha(textColors.getColorForState(new int[0], -1), 255), ColorUtils.withAlpha(selectedColor, 255));

         // The loop runs through index 5 so that all six word views, emoji slots included, get the
         // theme. Each view gets its own StateListDrawable.
         for (int i = 0; i <= 5; ++i) {
            StateListDrawable background = new StateListDrawable();
            ColorDrawable transparent = new ColorDrawable();
            transparent.setAlpha(0);
            ColorDrawable pressed = new ColorDrawable();
            // 838860800 is 0x32000000, so this sets the alpha byte to 0x32. With the default 0 the
            // pressed color is black at alpha 50 of 255.
            pressed.setColor((textColors.getColorForState(new int[] { 16842913 }, 0) & 16777215) | 838860800);
            // StateListDrawable uses the first matching entry, so the pressed drawable must be
            // added before the transparent one for a view that matches both states.
            background.addState(new int[] { 16842919 }, pressed);
            background.addState(new int[] { 16842910 }, transparent);
            this.wordViews[i].setBackgroundDrawable(background);
            this.wordViews[i].setTextColor(textColors);
            this.wordViews[i].setAccentColor(textColors);
            this.wordViews[i].setNormalColor(normalColors);
         }

         // The gif and cool font icons use the convenient tab icon colors, while the more arrow
         // and the back icon reuse the suggestion text colors. The emoji_search_candidate_back
         // view must exist in the layout.
         ColorStateList iconColors = config.getColorStateList("convenient", "tab_icon_color");
         Drawable gifDrawable = this.gifButton.getResources().getDrawable(R.drawable.candidate_black_gif);
         this.gifButton.setImageDrawable(new TintedDrawableLite(gifDrawable, iconColors));
         Drawable coolfontDrawable = this.getResources().getDrawable(R.drawable.candidate_coolfont);
         this.coolfontButton.setImageDrawable(new TintedDrawableLite(coolfontDrawable, iconColors));
         ColorStateList arrowColors = config.getColorStateList("candidate", "suggestion_text_color");
         Drawable arrowDrawable = this.getResources().getDrawable(R.drawable.icon_arrow_down);
         this.moreButton.setImageDrawable(new TintedDrawableLite(arrowDrawable, arrowColors));
         GLImageView backView = (GLImageView) this.findViewById(R.id.emoji_search_candidate_back);
         Drawable backDrawable = this.getResources().getDrawable(R.drawable.icn_back);
         backView.setImageDrawable(new TintedDrawableLite(backDrawable, arrowColors));
      }

   }
}
