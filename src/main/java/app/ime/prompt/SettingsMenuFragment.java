/*
 * Builds the menu list in onViewCreated from six MenuItemImpl entries, each with an order value.
 * The item click listener switches on that value to log an event and open the matching screen. The
 * logo opens the about page, and the custom keyboard row opens the custom skin screen only when
 * BlockGuideManager.hideIfNeeded returns true; otherwise it shows the guide. Two flags, paused and
 * receiverRegistered, are toggled by lifecycle callbacks and guard clicks and the receiver. A
 * shown event for the languages item is sent whenever the screen comes back into view.
 */
package app.ime.prompt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BaseFragment;
import com.baidu.simeji.self.SelfActivity;
import com.baidu.simeji.settings.FeedbackActivity;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.settings.MoreFeatureActivity;
import com.baidu.simeji.settings.SettingsActivity;
import com.baidu.simeji.skins.BlockGuideManager;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.facemoji.lite.indian.R;

import app.menu.MenuAdapter;
import app.menu.MenuItem2;
import app.menu.MenuItemImpl;
import app.settings.AboutFragment;
import app.settings.InputSettingsFragment;
import prefs.UserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings menu screen. Taps on list items are routed by each item's order value, and the logo and
 * the custom-keyboard row have their own handlers. A broadcast receiver is registered in onResume and
 * unregistered in onStop or onDestroy.
 */
public class SettingsMenuFragment extends BaseFragment {

    public static final String TAG = "v9.j";

    private ListView menuList;

    private MenuAdapter menuAdapter;
    /**
     * List order is the display order; the click listener routes by each item's order value, not
     * by its position.
     */
    private List<MenuItem2> menuItems;

    /**
     * Set in onPause and cleared in onResume. Item clicks are ignored while it is set.
     */
    private boolean paused;

    private MenuItemImpl themeItem;
    private MenuItemImpl languagesItem;
    private MenuItemImpl settingsItem;
    private MenuItemImpl feedbackItem;
    private MenuItemImpl aboutItem;
    private MenuItemImpl moreFeatureItem;

    /**
     * Guards both directions. onResume registers only when it is false, and onStop and onDestroy
     * each unregister only when it is true, so the receiver is never unregistered twice.
     */
    private boolean receiverRegistered = false;

    private void bindLogoClick(View view) {
        ImageView logo = (ImageView) view.findViewById(R.id.action_bar_logo);
        logo.setOnClickListener(logoClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (paused) return;

            // List positions count header views first. Example: with one header, position 1
            // becomes index 0, the theme item. Taps on headers or footers give an index outside
            // the adapter's range and are ignored.
            final int realPosition = position - menuList.getHeaderViewsCount();
            if (realPosition >= 0 && realPosition < menuAdapter.getCount()) {
                MenuItem2 menuItem = menuAdapter.getItem(realPosition);
                if (menuItem instanceof MenuItemImpl) {
                    MenuItemImpl menuItemImpl = (MenuItemImpl) menuItem;
                    // performClick runs for every MenuItemImpl before the switch, including items
                    // whose order has no case.
                    menuItemImpl.performClick(getContext());
                    // The case values match the order values given in onViewCreated: 0 theme, 1 languages, 2
                    // settings, 3 feedback, 4 about, 13 more features.
                    switch (menuItemImpl.order) {
                        case 0:
                            openSelfPage();
                            break;
                        case 1:
                            StatisticManager2.onEvent(100086);
                            startActivity(new Intent(getContext(), InputMethodSubtypeSettingActivity.class));
                            break;
                        case 2:
                            StatisticManager2.onEvent(100087);
                            SettingsActivity.start(
                                    getActivity(),
                                    InputSettingsFragment.TAG
                            );
                            break;
                        case 3:
                            StatisticManager2.onEvent(100088);
                            FeedbackActivity.sendFeedbackEmail(getContext());
                            break;
                        case 4:
                            StatisticManager2.onEvent(100224);
                            SettingsActivity.start(
                                    getActivity(),
                                    AboutFragment.TAG
                            );
                            break;
                        case 6:
                            StatisticManager2.onEvent(86);
                            break;
                        case 8:
                            StatisticManager2.onEvent(171);
                            break;
                        case 13:
                            // Stored before opening, so the red point set in onViewCreated is no longer shown
                            // on later visits.
                            UserPreference.putBoolean(getActivity(), "key_clicked_more_feature", true);
                            StatisticManager2.onEvent(100929);
                            MoreFeatureActivity.start(getContext());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    private View.OnClickListener logoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The logo is the only view given this listener, so the default branch is not reached
            // from this class.
            switch (view.getId()) {
                case R.id.action_bar_logo:
                    openAboutPage();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver hideShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the hide-share action arrives, the SkinPreviewFragment found under its tag, if
            // any, is removed from the activity.
            if (intent.getAction().equals("simeji.action.hide.share")) {
                SkinPreviewFragment customSkinHomeFragment = (SkinPreviewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SkinPreviewFragment.TAG);
                if (customSkinHomeFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(customSkinHomeFragment).commit();
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout;
        layout = inflater.inflate(R.layout.fragment_setting, container, false);
        bindLogoClick(layout);
        return layout;
    }

    private void openCustomKeyboard() {
        Intent skinPreviewIntent = new Intent(getActivity(), CustomSkinActivity.class);
        skinPreviewIntent.putExtra("extra_input_type", "skin_type");
        skinPreviewIntent.putExtra("extra_entry", 1);
        skinPreviewIntent.putExtra("filter_custom_keyboard", true);
        // The result comes back through onActivityResult with this request code.
        startActivityForResult(skinPreviewIntent, 34322);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here only if onStop has not already done so.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(hideShareReceiver);
            receiverRegistered = false;
        }
    }

    public void openSelfPage() {
        StatisticManager2.onEvent(100494);
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelfActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the same screen as menu order 4, but logs its own two events instead of 100224.
     */
    public void openAboutPage() {
        StatisticManager2.onEvent(100846);
        StatisticManager2.sendEvent(200567, "Setting");
        SettingsActivity.start(getActivity(), AboutFragment.TAG);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The languages shown event is also sent from onResume, so both paths back to this screen
            // report it.
            reportLanguagesShown(getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        reportLanguagesShown(getContext());
        paused = false;
        // Because onStop clears the flag, the receiver is registered again on each resume that
        // follows a stop.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("simeji.action.hide.share");
            // On API 33 and later, registration passes RECEIVER_NOT_EXPORTED so only broadcasts
            // from within the app reach the receiver. Older versions lack that overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(hideShareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(hideShareReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(hideShareReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from CustomSkinActivity (34322, 34323) the home screen stays, with its rate prompt.
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        menuList = (ListView) view.findViewById(R.id.menu);

        menuItems = new ArrayList<>();
        themeItem = new MenuItemImpl(getContext(), R.string.mybox_title, R.drawable.icon_1_theme, 0, "menu_theme");
        menuItems.add(themeItem);
        languagesItem = new MenuItemImpl(getContext(), R.string.menu_languages, R.drawable.icon_2_language, 1, "menu_languages");
        menuItems.add(languagesItem);
        settingsItem = new MenuItemImpl(getContext(), R.string.menu_input, R.drawable.icon_3_setting, 2, "menu_settings");
        menuItems.add(settingsItem);
        feedbackItem = new MenuItemImpl(getContext(), R.string.menu_feedback, R.drawable.icon_4_feedback, 3, "menu_feedback");
        menuItems.add(feedbackItem);
        aboutItem = new MenuItemImpl(getContext(), R.string.menu_about, R.drawable.icon_5_about, 4, "menu_about");
        menuItems.add(aboutItem);
        moreFeatureItem = new MenuItemImpl(getContext(), R.string.menu_more_feature, R.drawable.icon_features_star, 13, "menu_more_feature");
        moreFeatureItem.icon.setAlpha(255);
        menuItems.add(moreFeatureItem);

        // The adapter and the list share menuItems, and the click listener reads items back
        // through the adapter.
        menuAdapter = new MenuAdapter(getContext(), menuItems);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(itemClickListener);

        // The red point shows until the more-features item has been tapped once, because that tap
        // stores the preference.
        if (!UserPreference.getBoolean(getActivity(), "key_clicked_more_feature", false)) {
            RedPointManager.getInstance().setVisibility("menu_more_feature", true);
        }
        view.findViewById(R.id.rl_customer_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager2.onEvent(100931);
                // When hideIfNeeded returns false, the guide is shown and the custom keyboard
                // screen does not open on this tap.
                if (!BlockGuideManager.getInstance().hideIfNeeded()) {
                    BlockGuideManager.getInstance().showGuide(getActivity());
                    return;
                }
                openCustomKeyboard();
            }
        });
    }

    private void reportLanguagesShown(Context context) {
        reportMenuItemShown(context, languagesItem);
    }

    /**
     * item must be non-null. languagesItem is assigned only in onViewCreated.
     */
    private void reportMenuItemShown(Context context, MenuItemImpl item) {
        // The event carries the item's key and is sent only when the item reports itself available
        // for this context.
        if (item.isAvailable(context)) {
            StatisticManager2.sendEvent(200197, item.getKey());
        }
    }
}
