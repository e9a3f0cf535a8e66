/*
 * Candidate item that returns the input view to the keyboard and uses the candidate_mushroom
 * red-point key; it inherits the cursor item's icon.
 */
package candidate2;

import android.content.Context;
import android.text.TextUtils;

import app.keyboard.action.CandidateActionListener;
import action.ActionDispatcher;
import app.locale.SubtypeManager;
import popup.SearchSuggestPopup;
import prefs.UserPreference;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.CandidateMenuNewView;

public class MushroomCandidateItem extends CursorCandidateItem {

    public MushroomCandidateItem() {
        setKey("candidate_mushroom");
    }

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        CandidateMenuNewView menu = InputViewSwitcher.getInstance().getCandidateMenu();
        // Clears the red point directly rather than through super.bindView, also blanking a stored
        // preference and refreshing the menu's item states.
        if (isAvailable(App.requireInstance())) {
            UserPreference.putString(InputViewSwitcher.getInstance().getIme(), "red_point_candidate_mushroom", "");
            RedPointManager.getInstance().clearRedPoint(App.requireInstance(), "candidate_mushroom");
            if (menu != null) {
                menu.refreshItemsState();
            }
        }
        if (menu != null) {
            menu.hideSubMenu();
        }
        StatisticManager2.onEvent(100806);
        // After hiding the submenu and logging, forces the keyboard view and closes emoji search,
        // panels and any showing search suggestion popup, then resets the action dispatcher.
        InputViewSwitcher.getInstance().switchViewType(InputViewSwitcher.VIEW_KEYBOARD);
        InputViewSwitcher.getInstance().dismissEmojiSearch(true);
        InputViewSwitcher.getInstance().dismissPanels();
        InputViewSwitcher.getInstance().updateEmojiTranslate();
        SearchSuggestPopup suggestPopup = InputViewSwitcher.getInstance().getCandidateController().getSearchController();
        if (suggestPopup!= null && suggestPopup.isShowing()) {
            suggestPopup.dismiss();
        }
        ActionDispatcher.getInstance().reset();
    }


    /**
     * Unlike the base check, this skips the normal-input condition and depends only on
     * RedPointManager for the key.
     */
    @Override
    public boolean isAvailable(Context context) {
        return RedPointManager.getInstance().shouldShowRedPoint(context, getKey());
    }

    /**
     * True only for an English subtype with no mixed family; a null family also counts as empty.
     */
    public boolean shouldShowMushroom() {
        return TextUtils.equals(SubtypeManager.getCurrentSubtype().getLocale().getLanguage(), "en")
                && TextUtils.isEmpty(SubtypeManager.getCurrentMixedFamily());
    }
}
