/*
 * Opens the web search screen under Robolectric against a local replacement server and checks
 * three paths. Typed text brings the server's word suggestions into the list. Presets fetched on
 * one open show on the next. A results page starting to load writes its query back into the input
 * box. Each test starts the rule's server and stores the privacy agreement before building the
 * activity; the first two also start the network client and wait for the list's adapter type to
 * change before counting or reading rows.
 */
package com.baidu.simeji.minovik.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import harness.LocalServer;
import harness.Views;
import app.cache.PrefStringUtils;
import prefs.UserPreference;
import searchsuggest.PreSearchAdapter;
import searchsuggest.WordInputAdapter;
import server.ScreenEndpoints;

@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {
    /**
     * The rule owns the replacement server: start() returns it so endpoints can be installed, and
     * local.server later gives the requests it received.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void typedTextShowsTheServersSuggestions() throws Exception {
        ScreenEndpoints.install(local.start());
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        // The network client the Application's main process builds on a worker at start.
        LocalServer.startNetwork();
        WebSearchActivity activity = Robolectric.buildActivity(WebSearchActivity.class).setup().get();
        RecyclerView words = activity.findViewById(R.id.rcv_words_show);

        ((EditText) activity.findViewById(R.id.et_input)).setText("weat");
        // The list's adapter is replaced by a WordInputAdapter once suggestions for "weat" come
        // back, so the adapter's type is the signal to wait on before counting items.
        Views.waitFor(() -> words.getAdapter() instanceof WordInputAdapter);

        // weather, weather today, weather tomorrow
        assertEquals(3, words.getAdapter().getItemCount());
    }

    /** The server's presets, fetched with the common parameters when the screen opens, show on the next open. */
    @Test
    public void theServersPresetsShowOnTheNextOpen() throws Exception {
        local.start();
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        LocalServer.startNetwork();
        Robolectric.buildActivity(WebSearchActivity.class).setup();
        // The first open fetches the presets and stores the reply under
        // sug_cfg_websearch_pre_json; only after that preference is written can a second open show
        // them.
        Views.waitFor(() -> PrefStringUtils.getString("sug_cfg_websearch_pre_json", null) != null);

        WebSearchActivity activity = Robolectric.buildActivity(WebSearchActivity.class).setup().get();
        RecyclerView words = activity.findViewById(R.id.rcv_words_show);
        Views.waitFor(() -> words.getAdapter() instanceof PreSearchAdapter);
        // A RecyclerView binds no rows until it is measured and laid out, so it is sized by hand
        // to 1080 by 1920 before the preset text is searched for.
        words.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        words.layout(0, 0, 1080, 1920);

        assertNotNull(Views.findText(words, "Cricket score"));
        // The first request to the preset path must carry device=android, one of the common
        // parameters.
        assertEquals("android", local.server.received("/search/web_preset").get(0).param("device"));
    }

    /** A results page whose query holds a percent sign puts that query, as it is, into the box. */
    @Test
    public void aResultsPageWithAPercentSignPutsItsQueryInTheBox() throws Exception {
        local.start();
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSearchActivity.class)
                .putExtra("com.simeji.keyboard.EXTRA_SEARCH_WORD", "sale");
        WebSearchActivity activity = Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
        Views.waitFor(() -> activity.findViewById(R.id.wv_website_show) != null);
        WebView web = activity.findViewById(R.id.wv_website_show);

        // Robolectric loads no page, so onPageStarted is called on the WebView's client directly.
        // In the query, q=100%25+off decodes to "100% off", with %25 as the percent sign and '+'
        // as a space; the box must show it decoded once, not left encoded or decoded twice.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web,
                "http://search.provider-two.example/s?seg=keyboard_us&q=100%25+off", null);

        assertEquals("100% off", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
    }
}
