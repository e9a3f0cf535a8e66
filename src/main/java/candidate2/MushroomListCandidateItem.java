/*
 * Candidate item that switches the input view to the mushroom view and closes menus, emoji search,
 * panels and the search popup along the way. It records two click flags in preferences. When a
 * mushroom setting exists for the current locale tag, it also logs that setting's id together with
 * the family.
 */
package candidate2;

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
import com.baidu.simeji.inputview.candidate.mushroom.MushroomCandidateItemListBean;
import com.baidu.simeji.inputview.candidate.mushroom.MushroomSettingStore;

public class MushroomListCandidateItem extends MushroomMenuCandidateItem {

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        InputViewSwitcher instance = InputViewSwitcher.getInstance();
        // Without a switcher instance the tap does nothing.
        if (instance == null) {
            return;
        }
        // Read before the view switch; isAvailable is inherited from the menu item.
        boolean hasRedpoint = isAvailable(App.requireInstance());//蘑菇格式图标上是否有红点
        CandidateMenuNewView menu = instance.getCandidateMenu();
        if (menu != null) {
            menu.hideSubMenu();
        }
        boolean hashClick = SubtypeManager.isEtDictionaryNeeded();
        // Both flags are written before the view changes; key_mashroom_item_has_clicked stores the
        // result of SubtypeManager.isEtDictionaryNeeded(), not a click.
        UserPreference.putBoolean(App.requireInstance(), "key_mashroom_item_click_if_has_red_point", isAvailable(App.requireInstance()));
        UserPreference.putBoolean(App.requireInstance(), "key_mashroom_item_has_clicked", hashClick);

        StatisticManager2.onEvent(100804);
        instance.switchViewType(InputViewSwitcher.VIEW_MUSHROOM);
        if(instance.getCandidateController() != null) {
            instance.getCandidateController().closeMenu();
        }
        instance.dismissEmojiSearch(true);
        // Panels are dismissed only when an IME is attached.
        if (instance.getIme() != null) {
            instance.dismissPanels();
        }
        instance.updateEmojiTranslate();

        if (instance.getCandidateController() != null) {
            SearchSuggestPopup suggestPopup = instance.getCandidateController().getSearchController();

            if (suggestPopup!= null && suggestPopup.isShowing()) {
                suggestPopup.dismiss();
            }
        }

        ActionDispatcher.getInstance().reset();
        if(hasRedpoint) {
            RedPointManager.getInstance().reportIfShown(App.requireInstance(), getKey());
        }

        // An empty locale tag ends the method here; otherwise the tag is lower-cased before the
        // lookup, e.g. EN becomes en.
        String familyId = SubtypeManager.getCurrentSubtype().getLocaleTag();
        if (TextUtils.isEmpty(familyId)) {
            return;
        }
        familyId = familyId.toLowerCase();

        MushroomCandidateItemListBean bean = MushroomSettingStore.getSettingBean(familyId);
        if (bean == null) {
            return;
        }

        // Logged as id/family, e.g. id 7 and family hi give 7/hi, and only when a bean exists and
        // canShowMushroom allows it.
        if (MushroomSettingStore.canShowMushroom()) {
            StatisticManager2.sendEvent(202016, bean.getId() + "/" + familyId);
        }
    }
}
