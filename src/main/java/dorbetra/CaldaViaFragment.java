/*
 * Shows skins from a shared data source in a three-column grid, applies a skin when its cell is
 * tapped, and opens a preview over the activity. The data source is fetched from SharedDataSource
 * on attach and its entry is removed on destroy. While the fragment is resumed, two observers
 * deliver the item list and the other list into fields and into the adapter, and each non-null
 * delivery sets the page controller to state 1. A tap runs several gates in order before the skin
 * is applied: click throttle, block guide, version check, then the piano layout check. The add
 * button and a granted storage permission both lead to the custom skin editor.
 */
package dorbetra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpaceItemDecoration;
import app.flow.Consumer;
import app.data.SharedDataSource;
import app.ime.prompt.SkinPreviewFragment;
import app.ime.prompt.UpdateDialogFragment;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import model.ListHeader;
import app.model.ListState;
import app.model.PositionedItem;
import app.model.SelectableItem;
import app.permission.PermissionUtils;
import prefs.UserPreference;
import skin.CustomSkin;
import skin.GallerySkin;
import skin.PackageSkin;
import skin.Skin;
import skin.manage.CustomSkinAdapter;
import skin.manage.SkinAdapter;
import skin.manage.SkinCategoryAdapter;
import adapter.SkinListAdapter;
import util.ClickThrottle;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.StatePageController;
import com.baidu.simeji.components.StatePageFragment;
import com.baidu.simeji.inputview.CustomSkinEffectHelper;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.skins.BlockGuideManager;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.baidu.simeji.skins.data.BuiltinSkinLoader;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.facemoji.lite.indian.R;

import flags.Flags;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaldaViaFragment extends StatePageFragment {

    private RecyclerView recyclerView;
    /**
     * Held in SharedDataSource under 'key_gallery_data'. onPause and onResume use it without a
     * null check, so they rely on onAttach having found it.
     */
    private SkinDataSource skinGalleryData;
    /**
     * Both lists start null. hasNetwork treats the pair being non-null as loaded, whatever the
     * real network state.
     */
    private List<Skin> items;
    private List<Skin> otherItems;
    /**
     * Never reassigned, only cleared, so this field is never null.
     */
    private List<Skin> pendingItems = new ArrayList<>();
    private SkinListAdapter adapter;

    private View addButton;
    /**
     * The last toast and its text are kept so that a repeated tap with the same message shows that
     * toast again instead of creating another.
     */
    private String toastText;
    private Toast toast;
    public Skin selectedItem;

    /**
     * Static and built with the no-argument Handler constructor, so it binds to the looper of the
     * thread that first initializes this class.
     */
    private static final Handler handler = new Handler();

    public static Fragment newInstance() {
        return new CaldaViaFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched only while the field is null, so a repeated attach keeps the first source.
        if (skinGalleryData == null) {
            skinGalleryData = (SkinDataSource) SharedDataSource.getInstance().get("key_gallery_data");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (skinGalleryData != null) {
            SharedDataSource.getInstance().remove("key_gallery_data");
            skinGalleryData = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (pendingItems != null) {
            pendingItems.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        clearSelection();
        // Removal passes the same tags and callback objects as the adds, which is why the
        // callbacks are final fields rather than new instances per call.
        skinGalleryData.removeSourceObserver(BuiltinSkinLoader.TAG, otherCallback);
        skinGalleryData.removeSourceObserver(CustomSkinLoader.TAG, itemsCallback);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Observers are added here only when both lists are already non-null. Otherwise,
        // onNetworkUnavailable is the method that adds them.
        if (hasNetwork()) {
            skinGalleryData.addSourceObserver(BuiltinSkinLoader.TAG, otherCallback);
            skinGalleryData.addSourceObserver(CustomSkinLoader.TAG, itemsCallback);
        }
        clearSelection();
        super.onResume();
        ApkSkinProvider.getInstance().loadSkinsAsync();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered from onStart to onStop, so Flags events refresh the grid only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean hasNetwork() {
        // Becomes true once both observers have delivered a non-null list. A later null delivery
        // makes it false again.
        return items != null && otherItems != null;
    }

    @Override
    public void onNetworkUnavailable() {
        skinGalleryData.addSourceObserver(BuiltinSkinLoader.TAG, otherCallback);
        skinGalleryData.addSourceObserver(CustomSkinLoader.TAG, itemsCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null) {
            return;
        }
        ExternalStrageUtil.onStoragePermissionResult(App.requireInstance(), requestCode, permissions, grantResults);
        // Only request codes 105 and 0 with at least one result are handled. A grant opens the
        // editor only for 105, while a denial for either code shows the storage toast.
        if ((requestCode == 105 || requestCode == 0) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 105) {
                    startCustomSkinActivity();
                }
            } else {
                boolean showMessage = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), PermissionUtils.storagePermission);
                if (!showMessage) {
                    // user pressed "do not ask me again", store the message
                    UserPreference.putBoolean(App.requireInstance(), "no_storage_permission_warning", true);
                }
                Toast.makeText(App.requireInstance(), App.requireInstance().getText(R.string.permission_external_storage_denied), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_skin_local, container, false);

        recyclerView = rootView.findViewById(R.id.skin_local_list);
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        // Three spans per row: a ListState or ListHeader fills the whole row and any other item
        // takes one span. After a header at position 0, items 1 to 3 therefore share the next row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is asked on each lookup, and when it has no list the span is 0.
                List items = adapter.getItems();
                if (items != null) {
                    if (items.get(position) instanceof ListState) {
                        return 3;
                    } else if (items.get(position) instanceof ListHeader) {
                        return 3;
                    }
                    return 1;
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration());

        // The same itemClickListener is passed to the list adapter and to the two cell adapters
        // registered below.
        adapter = new SkinListAdapter(getActivity(), itemClickListener);
        adapter.register(ListState.class, new SkinCategoryAdapter(adapter));
        adapter.register(PositionedItem.class, new SkinAdapter(adapter, itemClickListener));
        adapter.register(SelectableItem.class, new CustomSkinAdapter(adapter, itemClickListener));
        // The lists may still be null at this point. The callbacks pass them to the adapter once
        // they are delivered.
        adapter.setItems(items);
        adapter.setPendingItems(pendingItems);
        adapter.setOtherItems(otherItems);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        addButton = rootView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100094);
                addButton.animate();
                // If hideIfNeeded returns false, the guide is shown and the editor is not opened.
                // The item click listener uses the same gate.
                if (!BlockGuideManager.getInstance().hideIfNeeded()) {
                    BlockGuideManager.getInstance().showGuide(getActivity());
                    return;
                }
                startCustomSkinActivity();
            }
        });
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Flags event) {
        // Any Flags event refreshes the whole grid on the main thread, and the event's contents
        // are not read.
        adapter.notifyDataSetChanged();
    }

    private void startCustomSkinActivity() {
        StatisticManager2.onEvent(100425);
        StatisticManager2.onEvent(7);
        Intent intent = new Intent(getActivity(), CustomSkinActivity.class);
        intent.putExtra("extra_input_type", "skin_type");
        intent.putExtra("extra_entry", 1);
        // Started through the activity, so the result for code 34322 goes to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 34322);
    }

    /** A preview may open only over a grid that is on screen in a live activity. */
    private boolean isReadyToShow() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void hideAddButton() {
        if (addButton != null) {
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean clearSelection() {
        return adapter != null && adapter.clearSelection();
    }

    public void showAddButtonDelayed() {
        if (addButton != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addButton.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    public void showDetail(Skin item, boolean isShareMode, boolean isSkinApplied) {
        // selectedItem is recorded even when no preview can be shown.
        selectedItem = item;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // An existing preview found by tag is reused, and nothing is added while it is already
        // added, so repeated taps do not stack previews.
        SkinPreviewFragment fragment = (SkinPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag(SkinPreviewFragment.TAG);
        if (fragment == null) {
            fragment = new SkinPreviewFragment();
        }
        if (!fragment.isAdded() && isReadyToShow()) {
            hideAddButton();
            fragment.setShareItem(item);
            fragment.setCustomerMode(isShareMode);
            fragment.setSkinApplied(isSkinApplied);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, SkinPreviewFragment.TAG)
                    .commit();
        }
    }

    /**
     * Stores the list even when it is null, which makes hasNetwork false again. Only a non-null
     * list reaches the adapter and the state change.
     */
    private final Consumer<List<Skin>> itemsCallback = new Consumer<List<Skin>>() {
        @Override
        public void accept(List<Skin> source) {
            items = source;
            if (items == null) {
                return;
            }
            if (adapter != null) {
                adapter.setItems(items);
            }
            StatePageController controller = getPageController();
            if (controller != null) {
                controller.setState(1);
            }
        }
    };

    private final Consumer<List<Skin>> pendingCallback = new Consumer<List<Skin>>() {
        @Override
        public void accept(List<Skin> source) {
            // The delivered list is not read: pendingItems is emptied and that empty list is
            // passed to the adapter.
            pendingItems.clear();
            if (adapter != null) {
                adapter.setPendingItems(pendingItems);
            }
            StatePageController controller = getPageController();
            if (controller != null) {
                controller.setState(1);
            }
        }
    };

    private final Consumer<List<Skin>> otherCallback = new Consumer<List<Skin>>() {
        @Override
        public void accept(List<Skin> source) {
            otherItems = source;
            if (otherItems == null) {
                return;
            }
            if (adapter != null) {
                adapter.setOtherItems(otherItems);
            }
            StatePageController controller = getPageController();
            if (controller != null) {
                controller.setState(1);
            }
        }
    };

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rapid repeat taps are dropped before any statistics or state change.
            if (ClickThrottle.shouldThrottle()) {
                return;
            }
            if (!BlockGuideManager.getInstance().hideIfNeeded()) {
                BlockGuideManager.getInstance().showGuide(getActivity());
                return;
            }

            // Cells carry their Skin as the view tag. A null tag or one of any other type ends the
            // click.
            Object object = view.getTag();
            if (object == null || !(object instanceof Skin)) {
                return;
            }
            if (adapter == null) {
                return;
            }

            Skin skin = (Skin) object;
            // The event depends on the skin's kind, checked in order: type 1 first, then package
            // skins, then all others. A type 1 package skin is therefore counted only as type 1.
            if (skin.getType() == 1) {
                StatisticManager2.sendEvent(200021, skin.getName(view.getContext()));
                StatisticManager2.onEvent(100096);
            } else if (skin instanceof PackageSkin) {
                StatisticManager2.sendEvent(200022, skin.getName(view.getContext()));
                StatisticManager2.onEvent(100091);
            } else {
                StatisticManager2.sendEvent(200147, skin.getName(view.getContext()));
            }
            adapter.clearSelection();
            // A package skin whose version is not supported shows the update dialog and is neither
            // applied nor previewed.
            if (skin instanceof PackageSkin && !((PackageSkin) skin).isVersionSupported()) {
                StatisticManager2.onEvent(100241);
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .add(new UpdateDialogFragment(), UpdateDialogFragment.TAG)
                            .commit();
                }
                return;
            }
            if (skin instanceof PackageSkin && TextUtils.equals(skin.getName(App.requireInstance()), "piano")) {
                // The piano skin is checked against the current language's layout. The saved
                // subtype tag is used if present, otherwise the current subtype's tag; if neither
                // gives a tag, the skin is applied without the check.
                String localeTag = UserPreference.getString(App.requireInstance(), "key_current_subtype", "");
                String layoutBase;
                if (TextUtils.isEmpty(localeTag)) {
                    Subtype subType = SubtypeManager.getCurrentSubtype();
                    if (subType != null) {
                        localeTag = subType.getLocaleTag();
                        if (!TextUtils.isEmpty(localeTag)) {
                            layoutBase = SubtypeManager.getLayoutBase(SubtypeManager.getSubtype(localeTag));
                            boolean layoutSupported = InputMethodSubtypeSettingActivity.isLayoutSupported(layoutBase);
                            if (!layoutSupported) {
                                // For an unsupported layout base X, the toast reads the hint
                                // string, a space, X and a full stop.
                                String content = App.requireInstance().getString(R.string.mushroom_language_change_hint_piano) + " " + SubtypeManager.getLayoutBase(SubtypeManager.getSubtype(localeTag)) + ".";
                                // A new toast is built only when none exists or the text has
                                // changed, and the old one is cancelled first.
                                if (toast == null || !TextUtils.equals(content, toastText)) {
                                    if (toast != null) {
                                        toast.cancel();
                                    }
                                    toastText = content;
                                    toast = Toast.makeText(App.requireInstance(), toastText, Toast.LENGTH_SHORT);
                                }
                                toast.show();
                                return;
                            }
                        }
                    }
                } else {
                    layoutBase = SubtypeManager.getLayoutBase(SubtypeManager.getSubtype(localeTag));
                    boolean layoutSupported = InputMethodSubtypeSettingActivity.isLayoutSupported(layoutBase);
                    if (!layoutSupported) {
                        String content = App.requireInstance().getString(R.string.mushroom_language_change_hint_piano) + " "+ SubtypeManager.getLayoutBase(SubtypeManager.getSubtype(localeTag)) + ".";
                        if (toast == null || !TextUtils.equals(content, toastText)) {
                            if (toast != null) {
                                toast.cancel();
                            }
                            toastText = content;
                            toast = Toast.makeText(App.requireInstance(), toastText, Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        return;
                    }
                }
            }
            // Read before applySkin so that the cooldown reset and the preview know whether the
            // skin was already in use before this tap.
            boolean oldApplied = skin.isApplied(view.getContext());
            skin.applySkin(view.getContext(), 2);
            // The cooldown is reset only when a custom or gallery skin becomes newly applied, not
            // when the current one is tapped again.
            if ((skin instanceof CustomSkin || skin instanceof GallerySkin) && !oldApplied) {
                CustomSkinEffectHelper.resetCoolDown();
            }
            StatisticManager2.onEvent(100098);
            // Opens the preview in share mode, passing whether the skin was applied before this
            // tap.
            showDetail(skin, true, oldApplied);
            refreshAdapter();
        }
    };
}
