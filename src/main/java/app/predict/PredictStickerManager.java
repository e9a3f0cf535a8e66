/*
 * Shows a small popup of predicted emoji, text emoticons or stickers for the word just typed in an
 * input method. A per-locale JSON config is fetched in the background by requestConfig and stored
 * in preferences, then parsed on demand by loadConfig into a keyword-to-items map and a few
 * limits. shouldShowPredict decides from that state whether a keyword qualifies.
 * showPredictStickers merges the matches into displayList and hands them to showPopup, which
 * builds or updates the PopupWindow by category. Clicks go to onClick, which commits text or sends
 * a sticker from a source, a saved file, a download or a cached preview. The enabled flag is
 * cleared by a sticker click and set again whenever the popup is dismissed.
 */
package app.predict;

import android.app.AlarmManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.IconSizeUtil;
import util.Logger;
import util.AppUtils;

import com.android.inputmethod.latin.EditorState;
import com.android.inputmethod.latin.utils.InputStatsUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.widget.switchbutton.SwitchButton;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.data.SkinManager;
import com.baidu.simeji.inputview.convenient.gif.GifSendUtils;
import com.facemoji.lite.indian.R;

import decoration.DividerDecoration;
import app.input2.InputController;
import app.keyboard.action.CandidateActionListener;
import app.cache.PrefStringUtils;
import app.network.NetworkUtils;
import app.share.ShareListener;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import app.util2.GlideCacheUtils;
import app.util2.BitmapUtils;
import app.util2.WorkerThreadPool;
import app3.ApiUrls;
import data.loader.StringSource;
import emoji.EmojiUtils;
import gif.GifRequests;
import prefs.AppVersionPreference;
import prefs.MainProcessPrefs;
import skin.SkinItem;
import sticker.ApkStickerSource;
import sticker.StickerInfo;
import sticker.ZipStickerSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the popup host and also as the click and touch listener for the views it inflates, so
 * every popup row and the list share one onClick and onTouch.
 */
public class PredictStickerManager implements PredictPopupHost, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "i";

    private SimejiIME ime;
    private FileCache host;
    private ViewGroup anchorView;
    private PopupWindow popupWindow;
    /**
     * Message 0 on this handler is removed when the user touches the popup, and removed then
     * re-sent after a share finishes.
     */
    private StickerPredictor.PredictHandler handler;

    /**
     * Items currently shown; it is replaced by a new list whenever duplicates are removed or the
     * sticker list is filtered, so holders of an old reference may see stale data.
     */
    private CopyOnWriteArrayList<PredictionInfo> displayList;
    /**
     * Lists keyed by keyword; the size of a hit becomes the count that showPredictStickers
     * compares with its start argument.
     */
    private Map<String, CopyOnWriteArrayList<PredictionInfo>> cachedStickers = new HashMap<>();
    /**
     * Scratch buffer reused by every showPredictStickers call; it is cleared at the start of each
     * call.
     */
    private CopyOnWriteArrayList<PredictionInfo> matchedList;
    /**
     * Built by parseConfig: lowercase keyword to the valid items for it; keywords with no valid
     * item are absent.
     */
    private Map<String, CopyOnWriteArrayList<PredictionInfo>> stickerDetails;

    /**
     * Gates the cachedStickers lookup in showPredictStickers.
     */
    private boolean useCache = true;
    /**
     * Category of the last popup built, -1 before any; a showing popup is updated in place only
     * when this and the new category are both 1.
     */
    private int lastType = -1;
    /**
     * Cleared by a sticker click and restored by the popup's dismiss listener; while false,
     * showPredictStickers shows nothing new.
     */
    private boolean enabled = true;

    /**
     * initialized and lastLang let loadConfig skip reparsing until the locale or the stored config
     * changes.
     */
    private boolean initialized;
    private String lastLang;
    /**
     * Keyword of the last showPopup call, reused for the click statistics event.
     */
    private String keyword;

    /**
     * Daily show limit from the config, 20 when the field is missing.
     */
    private int validNum;
    private boolean mainSwitch;
    /**
     * Strings from the config's sns_switch array; shouldShowPredict requires its sns argument to
     * be one of them.
     */
    private List<String> snsSwitches;

    /**
     * Only stores its collaborators; no config is parsed until shouldShowPredict triggers
     * loadConfig.
     */
    public PredictStickerManager(@NonNull SimejiIME ime, @NonNull FileCache host,
                                 @NonNull ViewGroup anchorView, @NonNull StickerPredictor.PredictHandler handler) {
        this.ime = ime;
        this.host = host;
        this.anchorView = anchorView;
        this.handler = handler;
    }

    @Override
    public void onDeleteText() {
    }

    /**
     * Dismissing runs the dismiss listener set in showPopup, which empties displayList and calls
     * setEnabled(true); the reference is then dropped so the next non-update showPopup builds a
     * new window.
     */
    @Override
    public void dismissPopup(boolean clear) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            popupWindow = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reparses only on the first call, after requestConfig has flagged new data, or when the
     * keyboard locale differs from the last one. For example, switching from locale "en" to "hi"
     * reads the string stored under the prefix plus "hi". If that string is empty, the fields from
     * the previous parse are kept. The changed flag is written back as false so the next call does
     * not reparse.
     */
    private void loadConfig() {
        boolean changed = AppVersionPreference.getBoolean(App.requireInstance(), "key_prediction_config_changed", false);
        String currentkbdLang = InputStatsUtils.getLocale(App.requireInstance());
        if (!initialized || changed || !TextUtils.equals(lastLang, currentkbdLang)) {
            String json = PrefStringUtils.getString("key_prediction_config_json" + currentkbdLang, "");
            Logger.debugTag(TAG, "init changed:" + changed + ",currentkbdLang : " + currentkbdLang + ", json : " + json);
            if (!TextUtils.isEmpty(json)) {
                parseConfig(json);
            }
            initialized = true;
            lastLang = currentkbdLang;
            AppVersionPreference.putBoolean(App.requireInstance(), "key_prediction_config_changed", false);
        }
    }

    /**
     * Synchronized together with setEnabled so the flag is seen consistently from the click path
     * and the prediction path.
     */
    @Override
    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Counts a missing input controller as having text, and a missing IME as having none;
     * otherwise it checks that the text the controller returns for 50 is non-empty.
     */
    private boolean hasTextBeforeCursor() {
        if (ime != null) {
            InputController inputController = ime.getKeyboardState();
            return inputController == null || !TextUtils.isEmpty(inputController.getTextAt(50));
        }
        return false;
    }

    /**
     * Null or empty input is returned unchanged. Items whose bean package name equals an installed
     * skin item id are marked useSource and given a source: ApkStickerSource for local stickers,
     * ZipStickerSource otherwise. These flags are set on the items themselves, so they stay on
     * later calls. With a connected network whose type is not 2, 3 or -1, every item is kept in a
     * new list. Otherwise only the marked items are kept, for example three items with one match
     * leave one.
     */
    private List<PredictionInfo> filterStickers(List<PredictionInfo> list) {
        if (list != null && list.size() > 0) {
            int network = NetworkUtils.getNetworkType(App.requireInstance());
            List<SkinItem> skinItems = SkinManager.getInstance().getSkinItems();
            List<PredictionInfo> applyList = new ArrayList<>();
            if (skinItems != null && skinItems.size() > 0) {
                for (PredictionInfo item : list) {
                    for (SkinItem skin : skinItems) {
                        // The inner loop stops at the first matching skin, so each item gets at
                        // most one source.
                        if (TextUtils.equals(skin.id, item.bean.packageName)) {
                            item.useSource = true;
                            item.source = item.isLocalSticker() ? new ApkStickerSource(item.bean.packageName) : new ZipStickerSource(item.bean.packageName);
                            break;
                        }
                    }
                }
            }
            if (network != 2 &&
                    network != 3 &&
                    network != -1 &&
                    NetworkUtils.isNetworkConnected(App.requireInstance())) {
                for (PredictionInfo item : list) {
                    applyList.add(item);
                }
                list = applyList;
            } else {
                // Without a usable connection only stickers available locally are offered
                for (PredictionInfo item : list) {
                    if (item.useSource) {
                        applyList.add(item);
                    }
                }
                list = applyList;
            }
        }
        return list;
    }

    /**
     * Reads the data object. Limits and switches come first, then recomment entries are indexed by
     * package_id so each detail item can borrow its img strings as keywords and its StickerInfo.
     * Only a present data object resets the fields. main_switch defaults to 0, which means off.
     * show_count, 5 when missing, is stored straight to preferences. A JSONException stops the
     * parse where it happens, leaving stickerDetails filled only up to that point.
     */
    private void parseConfig(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                validNum = data.optInt("valid_num", 20);
                mainSwitch = data.optInt("main_switch") != 0;
                AppVersionPreference.putInt(App.requireInstance(), "key_sticker_recommend_daily_count", data.optInt("show_count", 5));
                // Replaced on every parse rather than appended to, so switches from an older
                // config do not linger.
                snsSwitches = new ArrayList<>();
                JSONArray snsArray = data.optJSONArray("sns_switch");
                if (snsArray != null && snsArray.length() > 0) {
                    for (int i = 0, n = snsArray.length(); i < n; ++i) {
                        snsSwitches.add(snsArray.optString(i));
                    }
                }

                JSONArray recommendedDataList = data.optJSONArray("recomment");
                // Entries without a package_id cannot be matched to detail items and are left out;
                // a repeated id keeps the later entry.
                Map<String, JSONObject> recommendedDataMap = new HashMap<>();
                if (recommendedDataList != null && recommendedDataList.length() > 0) {
                    for (int i = 0, n = recommendedDataList.length(); i < n; ++i) {
                        JSONObject item = recommendedDataList.optJSONObject(i);
                        if (item != null) {
                            String key = item.optString("package_id");
                            if (!TextUtils.isEmpty(key)) {
                                recommendedDataMap.put(key, item);
                            }
                        }
                    }
                }

                stickerDetails = new HashMap<>();
                JSONObject recommendedItem;
                JSONArray detailDataList = data.optJSONArray("detail");
                if (detailDataList != null && detailDataList.length() > 0) {
                    for (int i = 0, n = detailDataList.length(); i < n; ++i) {
                        JSONObject detailItem = detailDataList.optJSONObject(i);
                        if (detailItem != null) {
                            // Keys are lowercased here, so lookups in showPredictStickers and
                            // shouldShowPredict, which use the keyword as given, only hit for
                            // lowercase keywords.
                            String key = detailItem.optString("keyword").toLowerCase();
                            CopyOnWriteArrayList<PredictionInfo> value = new CopyOnWriteArrayList<>();
                            // getJSONArray throws when "list" is missing, which ends the whole
                            // parse through the catch below.
                            JSONArray array = detailItem.getJSONArray("list");
                            if (array != null && array.length() > 0) {
                                for (int j = 0, size = array.length(); j < size; ++j) {
                                    PredictionInfo stickerItem = new PredictionInfo();
                                    JSONObject item = array.getJSONObject(j);
                                    stickerItem.parseJson(item);
                                    recommendedItem = recommendedDataMap.get(stickerItem.packageId);
                                    if (recommendedItem != null) {
                                        JSONArray arry = recommendedItem.optJSONArray("img");
                                        if (arry != null && arry.length() > 0) {
                                            List<String> keywords = new ArrayList<>();
                                            for (int k = 0; k < arry.length(); k++) {
                                                keywords.add(arry.optString(k));
                                            }
                                            stickerItem.keywords = keywords;
                                        }
                                        stickerItem.bean = StickerInfo.parse(recommendedItem);
                                    } else {
                                        stickerItem.bean = new StickerInfo();
                                    }
                                    // Set after StickerInfo.parse so the detail item's package and
                                    // download type override whatever the recomment entry held.
                                    stickerItem.bean.packageName = item.optString("package");
                                    stickerItem.bean.downloadType = item.optInt("download_type");
                                    // Items failing isValid are logged with their keyword and
                                    // dropped.
                                    if (stickerItem.isValid()) {
                                        value.add(stickerItem);
                                    } else {
                                        Logger.debugTag(TAG, "checkDataValidate error: " + key);
                                    }
                                }
                            }

                            if (value.size() > 0) {
                                stickerDetails.put(key, value);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first occurrence of each element in order, compared with equals through contains,
     * which is quadratic in the list size. For example [a, b, a] becomes [a, b]. Null or empty
     * input returns the same instance; otherwise a new list is returned.
     */
    private static CopyOnWriteArrayList removeDuplicates(CopyOnWriteArrayList list) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        CopyOnWriteArrayList result = new CopyOnWriteArrayList();
        for (Object item : list) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Does nothing while offline, and in that case no timestamp is written. Otherwise it runs on
     * the worker pool: it sends the md5 of the stored config so the server can compare, then
     * stores the response only if it is non-empty, differs from the stored text and has no data
     * object missing. When it stores, it sets the changed flag that makes loadConfig reparse.
     */
    public static void requestConfig() {
        if (!NetworkUtils.isNetworkConnected(App.requireInstance())) {
            return;
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String lang = InputStatsUtils.getLocale(App.requireInstance());
                String value = PrefStringUtils.getString("key_prediction_config_json" + lang, "");
                String md5 = "";
                // A stored empty string fails to parse, so the md5 stays empty and the request
                // carries an empty md5 value.
                try {
                    JSONObject root = new JSONObject(value);
                    JSONObject data = root.optJSONObject("data");
                    if (data != null) {
                        md5 = data.optString("md5", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Parameters are appended without encoding; lang comes from the locale and the
                // rest are numbers or fixed text.
                StringBuffer sb = new StringBuffer(ApiUrls.PREDICT_CONFIG_URL);
                sb.append("?").append("lang=").append(lang);
                sb.append("&").append("app_version=").append(487);
                sb.append("&").append("system_version=").append(Build.VERSION.SDK_INT);
                sb.append("&").append("device=android");
                sb.append("&").append("md5=").append(md5);

                StatisticManager2.onEvent(100448);
                // The fetch happens on this worker thread, and an empty result skips storing but
                // still updates the timestamp below.
                String result = new StringSource(sb.toString()).get();
                if (!TextUtils.isEmpty(result)) {
                    StatisticManager2.onEvent(100449);
                    boolean notEmpty = true;
                    try {
                        JSONObject root = new JSONObject(result);
                        JSONObject data = root.optJSONObject("data");
                        notEmpty = data != null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.equals(result, PrefStringUtils.getString("key_prediction_config_json" + lang, ""))
                            && notEmpty) {
                        PrefStringUtils.putString("key_prediction_config_json" + lang, result);
                        AppVersionPreference.putBoolean(App.requireInstance(), "key_prediction_config_changed", true);
                    }
                }
                // Written after every online attempt, whether or not it succeeded, so
                // checkRegisterRequest waits a full interval before retrying.
                AppVersionPreference.putLong(App.requireInstance(), "register_request", System.currentTimeMillis());
            }
        });
    }

    /**
     * Offline fallback used by onClick: it only sends when the preview URL already has a file in
     * the image cache, sending a gif through GifSendUtils and other types as a sticker file; with
     * no cached file nothing is sent.
     */
    private void loadStickerImage(PredictionInfo item) {
        if (item == null) {
            return;
        }
        String savePath = GlideCacheUtils.getCacheFilePath(item.previewContent);
        if (!TextUtils.isEmpty(savePath)) {
            CandidateActionListener inputSettings = ime.getInputSettings();
            if ("gif".equals(item.stickerType)) {
                GifSendUtils.sendGif(savePath, item.previewContent, inputSettings, new ShareCallback(item), "sticker");
            } else {
                inputSettings.shareStickerFile(savePath, new ShareCallback(item), "sticker");
            }
        }
    }

    /**
     * Computes a base offset, then per-category offsets, and either updates the showing window or
     * creates a new one. The base offsets are set only for three specific package names, each with
     * one exact input type. For those, x is the last keyboard width minus a fixed dp inset, and y
     * is the anchor's screen y minus that package's icon size. In every other case both stay 0.
     */
    private void showPopup(View anchor, List<PredictionInfo> list, String keyword) {
        if (anchor == null) {
            return;
        }
        int type = ime.getCurrentInputEditorInfo().inputType;
        int xOff = 0, yOff = 0;
        int[]    pos = new int[2];
        anchorView.getLocationOnScreen(pos);

        String packageName = InputViewSwitcher.getInstance().getCurrentPackageName();
        switch (packageName) {
            case "com.whatsapp":
                if (type == 180225) {
                    xOff = KeyboardSizeManager.getLastKeyboardWidth(ime) - DisplayUtils.dpToPx(ime, 122.0f);
                    yOff = pos[1] - IconSizeUtil.getIconSizeForPackage("com.whatsapp");
                }
                break;
            case "com.facebook.orca":
                if (type == 147457) {
                    xOff = KeyboardSizeManager.getLastKeyboardWidth(ime) - DisplayUtils.dpToPx(ime, 96.0f);
                    yOff = pos[1] - IconSizeUtil.getIconSizeForPackage("com.facebook.orca");
                }
                break;
            case "com.snapchat.android":
                if (type == 49153) {
                    xOff = KeyboardSizeManager.getLastKeyboardWidth(ime) - DisplayUtils.dpToPx(ime, 96.0f);
                    yOff = pos[1] - IconSizeUtil.getIconSizeForPackage("com.snapchat.android");
                }
                break;
            default:
                break;
        }

        // While the suggestion strip is showing, the popup is lifted by the keyboard's bottom
        // padding.
        if (InputViewSwitcher.getInstance().isSuggestionShowing()) {
            yOff -= KeyboardSizeManager.getBottomPadding(ime);
        }

        // Stored before any early return, so click statistics report the latest keyword even if
        // nothing was shown.
        this.keyword = keyword;
        if (list != null && !list.isEmpty()) {
            // Only the first item's category decides the layout for the whole list.
            PredictionInfo item = list.get(0);
            if (item == null) {
                return;
            }
            int cType = item.category;
            int newXOff = 0, newYOff = 0;
            // A sticker popup that is already showing is updated in place
            boolean sameStickerPopup = popupWindow != null && popupWindow.isShowing() && (1 == lastType && cType == lastType);
            // Updated before the view is built, so a list that ends up empty still changes the
            // category used by the next same-popup check.
            lastType = cType;
            View view = null;
            // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, the default size when a
            // branch does not set one.
            int width = -2, height = -2;
            // Categories 2 and 4 show one line of text from the first item, category 1 shows the
            // sticker list, and other categories leave view null.
            switch (cType) {
                case 2:
                case 4:
                    StatisticManager2.onEvent(2 == cType ? 100432 : 100436);
                    view = LayoutInflater.from(ime).inflate(R.layout.popup_predict_emoji, null);
                    TextView tv = (TextView) view.findViewById(R.id.content);
                    String content = list.get(0).sendContent;
                    if (!TextUtils.isEmpty(content)) {
                        tv.setText(content);
                        tv.setTag(list.get(0));
                        tv.setOnClickListener(this);
                        // Text longer than 10 chars gets the fixed maximum width placed at 140dp
                        // minus that width. Shorter text stays wrap-content and is shifted by its
                        // char count times the emoji text size. For example, 140dp at density 2 is
                        // 280px, and 3 chars at 20px give 280 - 60 = 220.
                        if (content.length() > 10) {
                            width = ime.getResources().getDimensionPixelOffset(R.dimen.predict_sticker_max_width);
                            newXOff = DisplayUtils.dpToPx(App.requireInstance(), 140.0f) - width;
                        } else {
                            width = -2;
                            newXOff = DisplayUtils.dpToPx(App.requireInstance(), 140.0f) - content.length() * ime.getResources().getDimensionPixelOffset(R.dimen.predict_emoji_txt_size);
                        }
                        height = ime.getResources().getDimensionPixelOffset(R.dimen.predict_long_emoji_height);
                        newYOff = DisplayUtils.dpToPx(App.requireInstance(), 30.0f);
                    }
                    break;
                case 1:
                    // Filtering can drop everything when offline, in which case the branch ends
                    // with no view.
                    List<PredictionInfo> stickerList = filterStickers(list);
                    if (stickerList == null || stickerList.size() == 0) {
                        break;
                    }
                    // displayList now holds only the filtered items, so later merges in
                    // showPredictStickers start from this list.
                    displayList = new CopyOnWriteArrayList<>(stickerList);
                    if (sameStickerPopup && popupWindow != null) {
                        view = popupWindow.getContentView();
                    } else {
                        view = LayoutInflater.from(ime).inflate(R.layout.popup_multi_sticker, null);
                    }
                    // A ViewStub is removed from its parent once inflated, so on a reused content
                    // view findViewById returns null and the switch is not set up twice.
                    boolean isSybeZa = AppVersionPreference.getBoolean(ime, "key_auto_gif_search", true);
                    if (isSybeZa) {
                        ViewStub stubSybeZa = (ViewStub) view.findViewById(R.id.app_multi_sticker_gif_search_stub);
                        if (stubSybeZa != null) {
                            View sybeZaRoot = stubSybeZa.inflate();
                            SwitchButton sybeZaSwitch = (SwitchButton) sybeZaRoot.findViewById(R.id.app_gif_search_switch);
                            sybeZaSwitch.setChecked(isSybeZa);
                            sybeZaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Only switching off acts: the preference is saved and the
                                    // popup is dismissed after 300 ms. From then on
                                    // showPredictStickers returns early until the preference is
                                    // true again.
                                    if (!isChecked) {
                                        StatisticManager2.sendEvent(200595, ime.getCurrentInputEditorInfo().packageName);
                                        AppVersionPreference.putBoolean(ime, "key_auto_gif_search", isChecked);
                                        sybeZaSwitch.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissPopup(false);
                                            }
                                        }, 300);
                                    }
                                }
                            });
                            sybeZaSwitch.setOnTouchListener(this);
                        }
                    }
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
                    // When updating in place the existing adapter gets the new list. Otherwise the
                    // RecyclerView is set up once, horizontally, with a divider that applies only
                    // when there is more than one item.
                    if (sameStickerPopup) {
                        StickerAdapter adapter = (StickerAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.updateData(stickerList);
                        }
                    } else {
                        recyclerView.setLayoutManager(new LinearLayoutManager(anchor.getContext(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerView.addItemDecoration(new DividerDecoration(ime.getResources().getDimensionPixelOffset(R.dimen.predict_sticker_divider)) {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                if (parent != null && parent.getAdapter() != null && parent.getAdapter().getItemCount() > 1) {
                                    super.getItemOffsets(outRect, view, parent, state);
                                }
                            }
                        });
                        recyclerView.setAdapter(new StickerAdapter(ime, host, stickerList, this));
                        recyclerView.setOnTouchListener(this);
                    }
                    // Width steps with the item count. Three or more use the max width at 88dp
                    // minus width. Two use the middle width at -54dp. One uses the min width, or
                    // the wider gif-search width at -34dp when the switch is shown.
                    if (stickerList.size() >= 3) {
                        width = ime.getResources().getDimensionPixelOffset(R.dimen.predict_sticker_max_width);
                        newXOff = DisplayUtils.dpToPx(App.requireInstance(), 88.0f) - width;
                    } else if (stickerList.size() == 2) {
                        width = ime.getResources().getDimensionPixelOffset(R.dimen.predict_sticker_middle_width);
                        newXOff = -DisplayUtils.dpToPx(App.requireInstance(), 54.0f);
                    } else {
                        width = ime.getResources().getDimensionPixelOffset(R.dimen.predict_sticker_min_width);
                        if (isSybeZa) {
                            width = ime.getResources().getDimensionPixelOffset(R.dimen.predict_sticker_gif_search_min_width);
                            newXOff = 0 - DisplayUtils.dpToPx(App.requireInstance(), 34.0f);
                        }
                    }
                    height = ime.getResources().getDimensionPixelOffset(R.dimen.predict_aa_sticker_height);
                    // The switch makes the popup taller, and the negative y offset equal to the
                    // extra height keeps its bottom edge in place; for example, heights of 120 and
                    // 90 give an offset of -30.
                    if (isSybeZa) {
                        height = ime.getResources().getDimensionPixelOffset(R.dimen.predict_aa_sticker_gif_search_height);
                        newYOff = 0 - (height - ime.getResources().getDimensionPixelOffset(R.dimen.predict_aa_sticker_height));
                    }
                    StatisticManager2.onEvent(100430);
                    break;
                default:
                    break;
            }
            // Only the sticker-to-sticker case is updated in place; any other change closes the
            // old window and opens a new one.
            if (sameStickerPopup) {
                if (view != null && popupWindow != null && popupWindow.isShowing()) {
                    try {
                        popupWindow.update(xOff + newXOff, yOff + newYOff, width, height, true);
                    } catch (Exception e) {
                        if (Logger.enabled) {
                            Logger.errorTag(StickerPredictor.TAG, "popupWindow update exception: " + e.getMessage());
                        }
                    }
                }
            } else {
                // The old window is dismissed first, so its listener runs against the previous
                // content before the reference is replaced.
                dismissPopup(false);
                popupWindow = new PopupWindow(view);
                // Clearing the list and pushing the empty list into the adapter drops the shown
                // items, and setEnabled(true) undoes the disable done by a sticker click.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (displayList != null) {
                            displayList.clear();
                            View view = popupWindow.getContentView();
                            if (view != null) {
                                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
                                if (recyclerView != null) {
                                    StickerAdapter adapter = (StickerAdapter) recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.updateData(displayList);
                                    }
                                }
                            }
                        }
                        setEnabled(true);
                    }
                });
                popupWindow.setWidth(width);
                popupWindow.setHeight(height);
                // Not focusable, so the editor keeps the input focus. Touches still reach the
                // popup, and with clipping disabled the window may be placed beyond the screen
                // edges.
                popupWindow.setFocusable(false);
                popupWindow.setTouchable(true);
                popupWindow.setClippingEnabled(false);
                StickerPredictor.setTouchModal(popupWindow, false);
                // showAtLocation failures are caught, and they are logged only when logging is
                // enabled, so a failed show leaves a non-null window that is not showing.
                try {
                    StatisticManager2.sendEvent(200547, keyword + "|" + packageName);
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xOff + newXOff, yOff + newYOff);
                    if (1 == cType) {
                        StatisticManager2.sendEvent(200596, keyword + "|" + packageName);
                        StatisticManager2.onEvent(100910);
                    }
                } catch (Exception e) {
                    if (Logger.enabled) {
                        Logger.errorTag(StickerPredictor.TAG, "popupWindow showAtLocation exception: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Every path returns the current popup, possibly null. It returns early on an empty keyword,
     * on a disabled gif-search preference (dismissing first) or while disabled. Otherwise it
     * collects config matches and then cached matches into matchedList. It then merges them into
     * displayList, removes duplicates and shows the list when there is text before the cursor.
     */
    @Override
    public PopupWindow showPredictStickers(String keyword, boolean isSelectCandidate, int start, int end) {
        if (TextUtils.isEmpty(keyword)) {
            return popupWindow;
        }

        boolean isSybeZa = AppVersionPreference.getBoolean(ime, "key_auto_gif_search", true);
        if (!isSybeZa) {
            dismissPopup(false);
            return popupWindow;
        }

        if (!isEnabled()) {
            return popupWindow;
        } else if (MainProcessPrefs.getBoolean(App.requireInstance(), "key_show_session_log_value", false)) {
            StatisticManager2.sendEvent(200327, keyword);
        }

        if (displayList == null) {
            displayList = new CopyOnWriteArrayList<>();
        }
        if (matchedList == null) {
            matchedList = new CopyOnWriteArrayList<>();
        }
        matchedList.clear();

        // count is the number of cached items for the keyword, 0 when none or when useCache is
        // off.
        int count = 0;
        if (stickerDetails != null) {
            List<PredictionInfo> list = stickerDetails.get(keyword);
            if (list != null && list.size() > 0) {
                matchedList.addAll(list);
            }
        }

        if (cachedStickers != null && cachedStickers.size() > 0
                && useCache) {
            List<PredictionInfo> list = cachedStickers.get(keyword);
            if (list != null && list.size() > 0) {
                count = list.size();
                matchedList.addAll(list);
            }
        }

        int cType = -1;
        if (matchedList != null && !matchedList.isEmpty()) {
            PredictionInfo item = matchedList.get(0);
            if (item != null) {
                cType = item.category;
            }
        }

        // A merge into the existing list happens only for sticker matches while a popup is already
        // showing and no candidate is being selected.
        boolean samePopup = !isSelectCandidate && 1 == cType && popupWindow != null && popupWindow.isShowing();
        if (samePopup) {
            // When count equals start, the old entries are dropped before the new matches are
            // prepended. Otherwise, if the old list is longer, the first `size` entries are
            // removed. For example, 5 old items, 2 matches and start 3 remove 2 and prepend 2,
            // which gives 5 before deduplication.
            if (count == start) {
                if (matchedList != null && !matchedList.isEmpty()) {
                    displayList.clear();
                }
            } else {
                int size = matchedList == null ? 0 : matchedList.size();
                int oldSize = displayList.size();
                if (oldSize > size) {
                    int n = Math.min(size, oldSize);
                    for (int i = 0; i < n; i++) {
                        displayList.remove(0);
                    }
                }
            }

            displayList.addAll(0, matchedList);
        } else {
            // When nothing matched, displayList keeps its previous entries.
            if (matchedList != null && !matchedList.isEmpty()) {
                displayList.clear();
                displayList.addAll(matchedList);
            }
        }

        if (displayList != null && !displayList.isEmpty()) {
            // removeDuplicates returns a new list, so displayList is a different instance after
            // this.
            displayList = removeDuplicates(displayList);
        }

        if (displayList != null && displayList.size() > 0 && hasTextBeforeCursor()) {
            showPopup(anchorView, displayList, keyword);
        }

        // The daily counter grows on each call that passes the early returns, even when no popup
        // is shown; shouldShowPredict compares it with validNum.
        int dNum = AppVersionPreference.getInt(App.requireInstance(), "predict_daily_show_count", 0);
        AppVersionPreference.putInt(App.requireInstance(), "predict_daily_show_count", dNum + 1);

        return popupWindow;
    }

    /**
     * Loads the config first, so the fields read below reflect the current locale. A date
     * different from the stored one resets the daily counter to 0 and stores the new date. The
     * keyword then qualifies only if the main switch is on, fewer than validNum shows happened
     * today, sns is in the switch list and the keyword has config items. For example, with
     * validNum 20 and a count of 20 it returns false.
     */
    public boolean shouldShowPredict(String keyword, String sns) {
        loadConfig();

        boolean dateChanged = false;
        String showDate = AppVersionPreference.getString(App.requireInstance(), "predict_show_date", "");
        String currentDate = AppUtils.getDateString();
        if (!TextUtils.equals(showDate, currentDate)) {
            // A new day resets the daily show counter
            dateChanged = true;
            AppVersionPreference.putInt(App.requireInstance(), "predict_daily_show_count", 0);
            AppVersionPreference.putString(App.requireInstance(), "predict_show_date", currentDate);
        }

        int dailyCount = dateChanged ? 0 : AppVersionPreference.getInt(App.requireInstance(), "predict_daily_show_count", 0);

        boolean containsKeyword = stickerDetails != null && stickerDetails.containsKey(keyword);

        return mainSwitch && dailyCount < validNum && snsSwitches.contains(sns) && containsKeyword;
    }

    /**
     * The stored time defaults to 0, so the first call always requests; INTERVAL_HOUR is in
     * milliseconds.
     */
    public void checkRegisterRequest() {
        long lastRequestTime = AppVersionPreference.getLong(App.requireInstance(), "register_request", 0);
        // The config is requested again after six hours
        if (System.currentTimeMillis() - lastRequestTime > 6 * AlarmManager.INTERVAL_HOUR) {
            requestConfig();
        }
    }

    /**
     * Acts only on views tagged with a PredictionInfo. Categories 2 and 4 commit the item's text.
     * Category 1 disables predictions, closes the panel, reports the search and sends the sticker
     * from its source, from a saved file, through a download or from the cached preview. Every
     * path except the download ends with dismissPopup.
     */
    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        if (!(o instanceof PredictionInfo)) {
            return;
        }

        if (MainProcessPrefs.getBoolean(App.requireInstance(), "key_show_session_log_value", false)) {
            StatisticManager2.sendEvent(200328, keyword);
        }

        PredictionInfo item = (PredictionInfo) o;
        CandidateActionListener inputSettings = ime.getInputSettings();
        switch (item.category) {
            case 2:
                StatisticManager2.onEvent(100433);
                EmojiUtils.commitTextToView(inputSettings, item.sendContent, null);
                break;
            case 4:
                StatisticManager2.onEvent(100437);
                EmojiUtils.commitTextWithStat(inputSettings, item.sendContent, null, "prediction", false);
                break;
            case 1:
                setEnabled(false);
                InputViewSwitcher.getInstance().getPanelController().dismiss();
                StatisticManager2.onEvent(100431);
                if (TextUtils.equals(item.bean.source, "tenor")) {
                    StatisticManager2.sendEvent(200548, item.contentId + "|" + item.bean.packageName);
                }
                StatisticManager2.sendEvent(200597, item.contentId + "|" + item.bean.packageName);
                StatisticManager2.onEvent(100911);

                GifRequests.reportSearch(item.thumbnailUrl);
                // The share report is sent only for items marked as loaded.
                if (item.loaded) {
                    GifRequests.reportShare(item.iconUrl);
                }

                // Items matched to an installed skin are sent by their source at their sticker
                // index, without any file lookup.
                if (item.useSource && item.source != null) {
                    item.source.sendSticker(item.stickerIndex);
                } else {
                    // Gifs use the gif file path for their URL, other stickers a save path named
                    // after the hash code of the URL string.
                    String filePath = TextUtils.equals(item.stickerType, "gif") ? GifSendUtils.getGifFilePath(item.sendContent)
                            : BitmapUtils.getSavePath(App.requireInstance(), String.valueOf(item.sendContent.hashCode()));
                    if (FileUtils.isFileExists(filePath)) {
                        // An existing gif goes through GifSendUtils unless the bean's package name
                        // equals the literal checked here, in which case it is shared as a plain
                        // sticker file.
                        if ("gif".equals(item.stickerType) && !item.bean.packageName.equals("com.whatsapp")) {
                            GifSendUtils.sendGif(filePath, item.sendContent, inputSettings, new ShareCallback(item), "sticker");
                        } else {
                            inputSettings.shareStickerFile(filePath, new ShareCallback(item), "sticker");
                        }
                    } else {
                        if (NetworkUtils.isNetworkConnected(App.requireInstance())) {
                            // The task is tied to the clicked view. While it runs, a loading
                            // spinner turns once per second from 360 to 0 degrees, repeating
                            // without end, and the gif view fades to 0.1 alpha.
                            NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(v, new DownloadCallback(item));
                            task.url = item.sendContent;
                            task.path = filePath;
                            NetworkUtils.enqueueDownload(task);
                            View loading = v.findViewById(R.id.loading);
                            if (loading != null) {
                                loading.setVisibility(View.VISIBLE);
                                RotateAnimation anim = new RotateAnimation(360f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                anim.setInterpolator(new LinearInterpolator());
                                anim.setRepeatCount(Animation.INFINITE);
                                anim.setDuration(1000);
                                loading.startAnimation(anim);
                            }
                            v.findViewById(R.id.item_gif).setAlpha(0.1f);
                            StatisticManager2.onEvent(100438);
                            // Returning here keeps the popup open and predictions disabled until
                            // DownloadCallback sends the sticker or dismisses the popup.
                            return;
                        } else {
                            loadStickerImage(item);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Dismissing runs the dismiss listener, which re-enables predictions right after the
        // sticker or text is sent.
        dismissPopup(true);
    }

    /**
     * A down or move touch on the list or the switch cancels any pending message 0. It returns
     * false so the view still handles the touch normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            handler.removeMessages(0);
        }
        return false;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sends message 0 after a share, removing any queued copy first so only one is pending. When
     * the share fails, it commits the item's content as text instead.
     */
    private class ShareCallback implements ShareListener {
        private PredictionInfo stickerItem;

        public ShareCallback(PredictionInfo stickerItem) {
            this.stickerItem = stickerItem;
        }

        @Override
        public void onSuccess() {
            Logger.debugTag(TAG, "IShareCompelete onSuccess: ");
            if (handler != null) {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onFailure(String msg) {
            StatisticManager2.sendEvent(200430, msg);
            Logger.debugTag(TAG, "IShareCompelete onFail: ");
            EditorState logic = ime.getInputLogic();
            // With no composing word the URL text is committed alone. Otherwise the composing text
            // is committed with the content after a space, so "hi" and "URL" become "hi URL".
            if (logic == null || !logic.isComposingWord()) {
                ime.getCurrentInputConnection().commitText(stickerItem.sendContent, 1);
            } else {
                String selectWord = logic.getComposingText();
                // When getComposingText() is null, getTypedWord() is used instead. The result is joined to the content with
                // a space.
                if (selectWord == null) {
                    selectWord = logic.getTypedWord();
                }
                selectWord = selectWord + " " + stickerItem.sendContent;
                ime.getCurrentInputConnection().commitText(selectWord, 1);
            }

            if (handler != null) {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Receives the result of the download queued in onClick; only success and failure act, and the
     * other callbacks do nothing.
     */
    public class DownloadCallback implements NetworkUtils.DownloadListener {
        private PredictionInfo stickerItem;
        public DownloadCallback(PredictionInfo stickerItem) {
            this.stickerItem = stickerItem;
        }

        @Override
        public void onStart(NetworkUtils.DownloadTask task) {

        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double progress) {

        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            // The downloaded file at task.path is sent the same way onClick sends an existing
            // file, and the task's URL is passed as the gif source.
            if (TextUtils.equals("gif", stickerItem.stickerType)) {
                GifSendUtils.sendGif(task.path, task.url, ime.getInputSettings(), new ShareCallback(stickerItem), "sticker");
            } else {
                ime.getInputSettings().shareStickerFile(task.path, new ShareCallback(stickerItem), "sticker");
            }
            StatisticManager2.onEvent(100439);
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            // A failed download is logged and the popup is dismissed, which re-enables predictions.
            Logger.debugTag(TAG, "Download onFailed: ");
            // Posting to the anchor view queues the dismissal on the thread that owns the popup's
            // view hierarchy.
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    dismissPopup(true);
                }
            });
        }

        /**
         * A canceled download leaves the popup open and predictions disabled.
         */
        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {

        }
    }

}
