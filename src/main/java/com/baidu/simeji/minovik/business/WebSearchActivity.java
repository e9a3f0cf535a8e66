/*
 * Runs an in-app web search screen opened from the keyboard. It holds a text field whose edits
 * request suggestion lists, a word list, and a WebView inflated on first use that loads the chosen
 * word through a URL template. All screen changes go through one Handler keyed by integer codes: 1
 * pre-search list, 2 typed-text list, 3 start search, 5/6/7 progress, 8 reload page and 9 no-data
 * page. Suggestion and WebView callbacks post to that Handler rather than touching views. A
 * SingleSelector has the list, web, reload and no-data containers registered and switches among
 * them with select calls.
 */
package com.baidu.simeji.minovik.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

import app.util2.DisplayUtils;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import app.launch.InputViewLauncher;
import prefs.UserPreference;
import searchsuggest.PreSearchAdapter;
import searchsuggest.WordInputAdapter;
import app.search.SingleSelector;
import app.search.SingleSelectorImpl;
import suggest.WebSuggestionManager;
import search.suggest.SearchHistoryEntry;
import search.suggest.SearchSugItem;
import search.suggest.SearchSugResponse;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the suggestion listener so the manager built in initPresenters reports back through
 * onSuggestions. Both list adapters receive this activity as their click listener, so their row
 * taps arrive in onClick together with the screen's own buttons.
 */
public class WebSearchActivity extends Activity implements WebSuggestionManager.WebSuggestionListener, View.OnClickListener {

    /*
     * web search list.
     */
    private RecyclerView wordsList;

    /*
     * search edit text.
     */
    private EditText inputEdit;

    /**
     * clear edit text content.
     */
    private View clearButton;

    /*
     * show load web progress.
     */
    private ProgressBar progressBar;

    /*
     * web view container.
     */
    private ViewGroup websiteContainer;

    /*
     * web view show web by search word or url.
     */
    private WebView webView;

    /*
     * no data container.
     */
    private ViewGroup dataNullContainer;

    /*
     * reload container.
     */
    private ViewGroup reloadContainer;

    /*
     * dispatches list, page loading and progress updates.
     */
    private Handler messageHandler;

    /*
     * delayed query of the input content.
     */
    private Runnable searchRunnable;

    /**
     * suggestion manager.
     */
    private WebSuggestionManager searchManager;

    /*
     * pre-search list adapter.
     */
    private PreSearchAdapter suggestAdapter;

    /*
     * list adapter for the typed text.
     */
    private WordInputAdapter historyAdapter;

    /*
     * control container view switch.
     */
    private SingleSelector viewSwitcher;

    /*
     * base search url template.
     */
    private String searchUrlTemplate;

    /*
     * url whose loading updates the search input.
     */
    private String matchUrl;

    /*
     * used in statistic manager.
     */
    private Set<String> searchedWords;

    /*
     * used in statistic manager.
     */
    private Set<String> loadedPages;

    /*
     * entry type.
     */
    private int entryType;

    /*
     * used in statistic manager.
     */
    private int baseUrlIndex;

    /**
     * if the keyboard is visible.
     */
    private boolean keyboardVisible;

    /**
     * the first focus gain of the input is skipped.
     */
    private boolean inputFocused = true;

    /**
     * set when the page is left on purpose, so onStop does not finish it.
     */
    private boolean exitRequested = false;

    /**
     * Parses the text as HTML before showing it, so entities such as &amp; display as & and tags
     * are not shown raw. The cursor is hidden because the text came from a search, not from
     * typing. A null field or text is ignored. Setting text fires the field's TextWatcher, which
     * queries suggestions again.
     */
    private static void setTextAsHtml(EditText textView, String text) {
        if (textView == null || text == null) {
            return;
        }
        textView.setText(Html.fromHtml(text));
        textView.setCursorVisible(false);
    }

    /**
     * Returns without launching when the bundle is null or lacks the entry-type extra, whose
     * default is -1. Only entry type 2 with the preference switch set to "on" (the default) opens
     * an external browser through a VIEW intent. Every other case starts this activity with the
     * bundle's extras. NEW_TASK is added because the caller's context need not be an Activity.
     */
    public static void openSearch(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int entryType = bundle.getInt("com.simeji.keyboard.EXTRA_SEARCH_ENTRY_TYPE", -1);
        if (entryType == -1) {
            return;
        }
        boolean googleSearchOpen = false;
        if (entryType == 2) {
            String switchStatus = UserPreference.getString(App.requireInstance(), "key_web_search_page_google_switch", "on");
            googleSearchOpen = switchStatus.equals("on");
        }

        if (googleSearchOpen) {
            String word = bundle.getString("com.simeji.keyboard.EXTRA_SEARCH_WORD");
            if (!TextUtils.isEmpty(word)) {
                // Encodes the word for a query string, so "red shoes" becomes "red+shoes". An
                // empty word skips encoding.
                word = URLEncoder.encode(word);
            }
            String template = UserPreference.getString(App.requireInstance(), "key_web_search_page_google_url", "https://www.google.com/search?q=%s");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A null or empty word fills %s with an empty string, so the default template ends in
            // "q=" with no query.
            intent.setData(Uri.parse(String.format(template, word == null ? "" : word)));
            // resolveActivity returns null when no installed app handles the VIEW intent. In that
            // case a toast is shown instead of launching.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                InputViewLauncher.launch(context, intent);
            } else {
                Toast.makeText(context, R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(context, WebSearchActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            InputViewLauncher.launch(context, intent);
        }

    }

    /**
     * Builds one Runnable on first use and keeps returning that same instance. This is what lets
     * removeCallbacks cancel a pending run. When it runs, it reads the field's current text,
     * untrimmed, and sends it to the manager. Empty text is skipped.
     */
    private Runnable createSearchRunnable() {
        if (searchRunnable == null) {
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    if (inputEdit != null) {
                        String keyword = inputEdit.getText().toString();
                        if (!TextUtils.isEmpty(keyword)) {
                            searchManager.updateQuery(keyword);
                        }
                    }
                }
            };
        }

        return searchRunnable;
    }

    /**
     * Fills the template's %s with the URL-encoded word. For example, a template ending
     * "?q=%s&c=0" with "red shoes" gives "?q=red+shoes&c=0". String.format ignores extra
     * arguments, so a template without %s loads unchanged.
     */
    private String buildSearchUrl(String baseUrl, String word) {
        return String.format(baseUrl, URLEncoder.encode(word));
    }

    /**
     * Reads the word and entry type from the intent; the type defaults to 1 when absent. It then
     * picks the template and match URL, and either starts a search for the given word or requests
     * the pre-search list. A null intent skips all of this and leaves searchUrlTemplate null, so
     * loadSearchUrl does nothing afterwards.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            String word = intent.getStringExtra("com.simeji.keyboard.EXTRA_SEARCH_WORD");
            entryType = intent.getIntExtra("com.simeji.keyboard.EXTRA_SEARCH_ENTRY_TYPE", 1);

            //get url template
            String baseUrls = UserPreference.getString(App.requireInstance(), "key_web_search_base_url", "");
            // This index picks the same position in both preference arrays. It is also reported in
            // the statistics event sent from onDestroy.
            baseUrlIndex = UserPreference.getInt(App.requireInstance(), "key_web_search_base_url_array_idx", 0);

            String matchUrls = UserPreference.getString(App.requireInstance(), "key_web_search_match_url", "");
            // Both preferences hold JSON arrays of strings. The stored index is used only when the
            // two arrays have the same length and the index is below it. For example, with three
            // templates, three match URLs and index 1, the second entry of each is used. With
            // index 3, or arrays of lengths 3 and 2, the built-in defaults apply.
            if (!TextUtils.isEmpty(baseUrls)) {
                try {
                    JSONArray array = new JSONArray(baseUrls);
                    // An empty match-URL preference makes this constructor throw JSONException, so
                    // the defaults below are used even when templates exist.
                    JSONArray arrayMatch = new JSONArray(matchUrls);
                    int len = array.length();
                    if (len == arrayMatch.length() && len > baseUrlIndex) {
                        searchUrlTemplate = array.optString(baseUrlIndex);
                        matchUrl = arrayMatch.optString(baseUrlIndex);
                    } else {
                        searchUrlTemplate = "https://search.provider-one.example/?q=%s&c=0&p=1&cha=1.2&si=0";
                        matchUrl = "http://search.provider-two.example/s?seg=keyboard_us";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    searchUrlTemplate = "https://search.provider-one.example/?q=%s&c=0&p=1&cha=1.2&si=0";
                    matchUrl = "http://search.provider-two.example/s?seg=keyboard_us";
                }
            } else {
                searchUrlTemplate = "https://search.provider-one.example/?q=%s&c=0&p=1&cha=1.2&si=0";
                matchUrl = "http://search.provider-two.example/s?seg=keyboard_us";
            }

            // A word passed in the intent is searched straight away through message 3. The return
            // skips the pre-search request. The message is queued, so it is handled after onCreate
            // finishes. Putting the word in the field also fires the TextWatcher, which asks for
            // typed-text suggestions.
            if (!TextUtils.isEmpty(word)) {
                // The keyboard is hidden because a page opens directly instead of the word list.
                InputMethodUtils.hideKeyboard(this, inputEdit);
                Message message = messageHandler.obtainMessage();
                message.what = 3;
                message.obj = word;
                messageHandler.sendMessage(message);
                setTextAsHtml(inputEdit, word);
                return;
            }
         }

        // Reached for a null intent or an empty word. An empty screen then asks for the pre-search
        // list.
        showHistoryIfNoSuggest();
    }

    /**
     * init presenters.
     */
    private void initPresenters() {
        searchManager = new WebSuggestionManager();
        searchManager.setListener(this);
        // Must exist before initViews runs, because initViews registers the word list with the
        // selector.
        viewSwitcher = new SingleSelectorImpl();
    }

    /**
     * init views.
     */
    private void initViews() {
        wordsList = findViewById(R.id.rcv_words_show);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        wordsList.setLayoutManager(layoutManager);
        // The word list is the first container registered. The web, reload and no-data containers
        // are registered only when their ViewStubs are inflated.
        viewSwitcher.register(wordsList);
        findViewById(R.id.iv_close).setOnClickListener(this);
        inputEdit = findViewById(R.id.et_input);
        clearButton = findViewById(R.id.iv_clear_all);
        clearButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button follows the raw text, so "  " shows it. Querying, however, uses
                // trimmed text, so "  " is treated as empty.
                if (editable != null) {
                    String query = editable.toString();
                    if (clearButton != null) {
                        clearButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
                    }
                    query = query.trim();
                    // Empty text cancels any pending delayed query. If the pre-search adapter does
                    // not exist yet, it is requested. Otherwise message 1 puts the existing
                    // pre-search list back into the word list.
                    if (TextUtils.isEmpty(query)) {
                        if (searchRunnable != null) {
                            messageHandler.removeCallbacks(searchRunnable);
                        }
                        if (!showHistoryIfNoSuggest()) {
                            messageHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // Non-empty text is queried at once and again 150 ms after the last edit.
                        // Each edit removes the previous pending runnable, so fast typing leaves
                        // only one delayed re-query, which reads the untrimmed current text.
                        searchManager.updateQuery(query);
                        if (searchRunnable != null) {
                            messageHandler.removeCallbacks(searchRunnable);
                        }
                        messageHandler.postDelayed(createSearchRunnable(), 150);
                    }
                }
            }
        });
        inputEdit.setOnClickListener(this);
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts only on ACTION_DOWN, so the matching key-up does not start a second search.
                // Blank text returns false, leaving the Enter key to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                     String word = inputEdit.getText().toString();
                     if (word != null && TextUtils.isEmpty(word.trim())) {
                         return false;
                     }
                    // Queues message 3 with the untrimmed text. It hides the cursor and keyboard,
                    // and records the word with event 200506. Returning true consumes the Enter
                    // key.
                    Message message = messageHandler.obtainMessage();
                    message.what = 3;
                    message.obj = word;
                    inputEdit.setCursorVisible(false);
                    messageHandler.sendMessage(message);
                    InputMethodUtils.hideKeyboard(WebSearchActivity.this, inputEdit);
                    StatisticManager2.sendEvent(200506, word);
                    return true;
                }
                return false;
            }
        });
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // inputFocused starts true, so the first focus gain only clears it. Each later
                // gain shows the cursor and switches to the word list. It also stops any page load
                // and resets progress through message 7.
                if (hasFocus) {
                    if (!inputFocused) {
                        inputEdit.setCursorVisible(true);
                        viewSwitcher.select(wordsList);
                        if (webView != null) {
                            webView.stopLoading();
                            messageHandler.sendEmptyMessage(7);
                        }
                    } else {
                        inputFocused = false;
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the template or word is empty. The first call inflates the ViewStub; a
     * stub can be inflated only once, which is why the null check on websiteContainer guards it.
     * The same call sets up the progress bar (max 100), the WebView with JavaScript enabled, and
     * registers the container. Every call then selects the web container and loads the built URL.
     */
    private void loadSearchUrl(String word) {
        if (!TextUtils.isEmpty(searchUrlTemplate) && !TextUtils.isEmpty(word)) {
            if (websiteContainer == null) {
                ViewStub viewStub = findViewById(R.id.vs_website_controller);
                websiteContainer = (ViewGroup) viewStub.inflate();
                progressBar = websiteContainer.findViewById(R.id.pb_loading);
                progressBar.setMax(100);
                progressBar.setProgress(0);
                webView = websiteContainer.findViewById(R.id.wv_website_show);
                // The client drives the progress messages and keeps the search field matched to
                // result-page queries.
                webView.setWebViewClient(new WebPageClient());
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                viewSwitcher.register(websiteContainer);
            }
            viewSwitcher.select(websiteContainer);
            webView.loadUrl(buildSearchUrl(searchUrlTemplate, word));
        }
    }

    // requests the pre-search list while it has not been loaded yet.
    private boolean showHistoryIfNoSuggest() {
        // Returns true when it had to ask the manager for the pre-search list with an empty query.
        // Returns false when the adapter already exists; callers then send message 1 to show it.
        // The adapter is created only in onSuggestions, so repeated calls before a response send
        // the request again.
        if (suggestAdapter == null) {
            searchManager.updateQuery("");
            return true;
        }

        return false;
    }

    /**
     * After each layout pass, compares the root view's bottom with the bottom of the visible
     * window frame. A gap above 60 dp counts as an open keyboard. For example, at density 3 the
     * threshold is 180 px, so an 800 px gap sets keyboardVisible true and a 100 px gap sets it
     * false. The Rect is reused across passes.
     */
    public void setupKeyboardListener() {
        final View contentView = getWindow().findViewById(android.R.id.content);
        final View decorView = getWindow().getDecorView();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();
            private final int threshold = DisplayUtils.dpToPx(WebSearchActivity.this, 60.0F);

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(r);
                int heightDiff = contentView.getRootView().getBottom() - r.bottom;
                keyboardVisible = (heightDiff > threshold);
            }
        });

        // Entry type 2 opens the keyboard after 500 ms. The task is posted on messageHandler, so
        // onDestroy's removeCallbacksAndMessages cancels it if the screen closes first.
        if (entryType == 2) {
            // show keyboard delayed.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodUtils.showKeyboard(WebSearchActivity.this);
                }
            }, 500);
        }
    }

    @Override
    public void onSuggestions(SearchSugResponse response, String query) {
        if (response != null) {
            List<SearchHistoryEntry> list = response.getItems();
            if (list != null && list.size() > 0) {
                if (TextUtils.isEmpty(query)) {// pre-search list
                    if (TextUtils.isEmpty(inputEdit.getText().toString()) && suggestAdapter == null) {
                        suggestAdapter = new PreSearchAdapter(this, this);
                        suggestAdapter.setItems(response.getItems());
                        messageHandler.sendEmptyMessage(1);
                    }
                } else {// words for the typed text
                    if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                        Message message = messageHandler.obtainMessage();
                        message.what = 2;
                        message.obj = response.getItems();
                        messageHandler.sendMessage(message);
                    }
                }
            } else if (TextUtils.isEmpty(query) && TextUtils.isEmpty(inputEdit.getText().toString())) {
                messageHandler.sendEmptyMessage(9);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            if (websiteContainer.getVisibility() == View.GONE) {
                // Switch to web search page.
                viewSwitcher.select(websiteContainer);
                return;
            }

            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        exitRequested = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_word :
            case R.id.tv_word_input:
                Object object = view.getTag();
                // Rows without a SearchSugItem tag are ignored. The display text is searched
                // through message 3 and also placed in the field as HTML. The click is tracked
                // with trackClick(2).
                if (object != null && object instanceof SearchSugItem) {
                    SearchSugItem searchSugItem = (SearchSugItem) object;
                    String word = searchSugItem.getDisplayText();
                    InputMethodUtils.hideKeyboard(WebSearchActivity.this, inputEdit);
                    Message message = messageHandler.obtainMessage();
                    message.what = 3;
                    message.obj = word;
                    messageHandler.sendMessage(message);
                    setTextAsHtml(inputEdit, word);
                    searchSugItem.trackClick(2);
                }
                break;
            case R.id.et_input:
                inputEdit.setCursorVisible(true);
                // A tap on the field switches to the word list only when the reload or no-data
                // page is not selected and one of the adapters has items. It also stops any page
                // load and resets progress.
                if (viewSwitcher.getSelected() != reloadContainer && viewSwitcher.getSelected() != dataNullContainer) {
                    // show the word list if it has data.
                    if (!(suggestAdapter == null || suggestAdapter.getItemCount() <= 0)
                            || !(historyAdapter == null || historyAdapter.getItemCount() <= 0)) {
                        viewSwitcher.select(wordsList);
                        if (webView != null) {
                            webView.stopLoading();
                            messageHandler.sendEmptyMessage(7);
                        }
                    }
                }
                break;
            case R.id.iv_clear_all:
                StatisticManager2.onEvent(100657);
                // Clearing the text runs the TextWatcher's empty branch, which brings back the
                // pre-search list. The keyboard is opened only when the layout listener reports it
                // hidden.
                inputEdit.requestFocus();
                inputEdit.setCursorVisible(true);
                inputEdit.setText("");
                // open keyboard.
                if (!keyboardVisible) {
                    InputMethodUtils.showKeyboard(this);
                }
                break;
            case R.id.iv_ad_reload:
                StatisticManager2.onEvent(100658);
                // Returns to the word list and requests the pre-search list again if it was never
                // loaded.
                viewSwitcher.select(wordsList);
                showHistoryIfNoSuggest();
                break;
            case R.id.iv_close:
                StatisticManager2.onEvent(100656);
                finish();
                // Set right after finish(). onStop runs later, so it still sees the flag and does
                // not call finish again.
                exitRequested = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views must exist before the Handler's cases use them.
        // readIntentExtras needs both messageHandler and inputEdit. setupKeyboardListener needs
        // entryType, which readIntentExtras sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_search);
        initPresenters();
        initViews();
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 3: {// start search
                        String word = (String) message.obj;
                        loadSearchUrl(word);
                    }
                    break;
                    // Cancels pending progress ticks, fills the bar to 100, then resets it to 0
                    // after 500 ms through message 7.
                    case 6:// page load finished
                        if (progressBar != null) {
                            messageHandler.removeMessages(5);
                            progressBar.setProgress(100);
                            messageHandler.sendEmptyMessageDelayed(7, 500);
                        }
                        break;
                    // Each tick adds 5 and schedules the next one 500 ms later while the result
                    // stays below 100. Starting from 0, the bar reaches 95 after 19 ticks, about 9
                    // s, and stays there until the page finishes.
                    case 5:// page loading progress
                        if (progressBar != null) {
                            int progress = progressBar.getProgress();
                            progress = progress + 5;
                            if (progress < 100) {
                                progressBar.setProgress(progress);
                                messageHandler.sendEmptyMessageDelayed(5, 500);
                            }
                        }
                        break;
                    case 7:// reset progress
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        break;
                    // Creates the typed-text adapter once and attaches it if the list holds
                    // another adapter. A selected web page stays in front. The list is brought
                    // forward only from the no-data or reload page.
                    case 2:// list for the typed text
                        if (historyAdapter == null) {
                            historyAdapter = new WordInputAdapter(WebSearchActivity.this, WebSearchActivity.this);
                        }
                        if (wordsList != null) {
                            historyAdapter.setWords((List) message.obj);
                            if (historyAdapter != wordsList.getAdapter()) {
                                wordsList.setAdapter(historyAdapter);
                            }
                            StatisticManager2.onEvent(100704);
                            historyAdapter.notifyDataSetChanged();
                            wordsList.setBackgroundColor(getResources().getColor(R.color.web_input_search_list_bg));
                            if (viewSwitcher.getSelected() == dataNullContainer
                                    || viewSwitcher.getSelected() == reloadContainer) {
                                viewSwitcher.select(wordsList);
                            }
                        }
                        break;
                    case 1:// pre-search list
                        // Swaps back only when the pre-search adapter is not already attached. In
                        // that case it resets the manager and records event 100702 once per swap.
                        if (wordsList != null && suggestAdapter != null) {
                            if (suggestAdapter != wordsList.getAdapter()) {
                                searchManager.reset();
                                wordsList.setAdapter(suggestAdapter);
                                wordsList.setBackgroundColor(getResources().getColor(R.color.web_pre_search_list_bg));
                                StatisticManager2.onEvent(100702);
                            }
                        }
                        break;
                    case 8:// reload page
                        // Inflates the reload page once, hooks its reload button to onClick and
                        // registers it before selecting it.
                        if (reloadContainer == null) {
                            ViewStub viewStub = findViewById(R.id.vs_reload_data);
                            reloadContainer = (ViewGroup) viewStub.inflate();
                            reloadContainer.findViewById(R.id.iv_ad_reload).setOnClickListener(WebSearchActivity.this);
                            viewSwitcher.register(reloadContainer);
                        }

                        viewSwitcher.select(reloadContainer);
                        break;
                    case 9:// no data page
                        // Inflates the no-data page once, registers it, then selects it.
                        if (dataNullContainer == null) {
                            ViewStub viewStub = findViewById(R.id.vs_data_null);
                            dataNullContainer = (ViewGroup) viewStub.inflate();
                            viewSwitcher.register(dataNullContainer);
                        }
                        viewSwitcher.select(dataNullContainer);
                        break;
                    default:
                        break;
                }
                // Every code, including unknown ones, is reported as handled.
                return true;
            }
        });

        readIntentExtras(getIntent());
        setupKeyboardListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatisticManager2.sendEvent(200507, entryType + "|" + baseUrlIndex + "|" + (searchedWords == null ? 0 : searchedWords.size()) + "|" + (loadedPages == null ? 0 : loadedPages.size()));
        InputMethodUtils.hideKeyboard(WebSearchActivity.this, inputEdit);
        messageHandler.removeCallbacksAndMessages(null);
        viewSwitcher.clear();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        if (searchedWords != null) {
            searchedWords.clear();
        }
        if (loadedPages != null) {
            loadedPages.clear();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!exitRequested) {
            finish();
        }
    }

    /**
     * Runs on WebView callbacks and only posts messages or edits the field.
     */
    private class WebPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadedPages == null) {
                loadedPages = new HashSet<>();
            }

            // The set keeps each finished URL once, so reloading a page does not raise the count
            // sent in onDestroy.
            loadedPages.add(url);

            messageHandler.sendEmptyMessage(6);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Removes any pending tick before sending a new one, so only one progress chain runs.
            // It continues from the bar's current value.
            messageHandler.removeMessages(5);
            messageHandler.sendEmptyMessage(5);
            // Only URLs containing matchUrl as a substring count. Their "q" parameter is recorded
            // once in searchedWords. If it differs from the field text, it is copied into the
            // field; for example, following a related-search link on a result page shows the new
            // query. That copy also fires the TextWatcher.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(matchUrl) && url.contains(matchUrl)) {//if match target url, update input content.
                Uri uri = Uri.parse(url);
                String word = uri.getQueryParameter("q");// "q=%s", query content.
                if (!TextUtils.isEmpty(word)) {
                    if (searchedWords == null) {
                        searchedWords = new HashSet<>();
                    }

                    searchedWords.add(word);

                    if (!word.equals(inputEdit.getText().toString())) {// if text not equals to url's query content. update search input.
                        setTextAsHtml(inputEdit, word);
                    }
                }
            }
        }
    }
}
