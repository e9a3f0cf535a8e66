/*
 * Fills the feedback form and sends it to a local replacement server with the network client
 * started. The two text fields are reached as the first two children of the send button's parent,
 * so the test relies on that layout order. The activity finishing marks the send as done, after
 * which exactly one post to the submit path must exist with both fields in its body.
 */
package com.baidu.simeji.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.facemoji.lite.indian.R;

import harness.LocalServer;
import harness.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.List;

import prefs.UserPreference;
import server.ReplacementServer;

/** Job 3: what the user writes in the feedback form, and how to reach them, reach the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void submittedFeedbackReachesTheServer() throws Exception {
        ReplacementServer server = local.startWithNetwork();
        // Past the privacy guide, which BaseActivity shows first otherwise.
        UserPreference.putBoolean(RuntimeEnvironment.getApplication(), "key_use_had_agree_privacy", true);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.send_feedback_btn).getParent();

        ((EditText) form.getChildAt(0)).setText("the space key is too small");
        ((EditText) form.getChildAt(1)).setText("me@example.com");
        activity.findViewById(R.id.send_feedback_btn).performClick();

        Views.waitFor(activity::isFinishing);
        List<ReplacementServer.Request> posts = server.received("/feedback/submit");
        assertEquals(1, posts.size());
        // The body is form-encoded, so it is decoded as UTF-8 first; left encoded, the spaces
        // would read as '+' and the '@' as %40.
        String body = URLDecoder.decode(posts.get(0).bodyText(), "UTF-8");
        assertTrue(body, body.contains("content=the space key is too small"));
        assertTrue(body, body.contains("contact=me@example.com"));
    }
}
