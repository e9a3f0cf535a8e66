package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import com.baidu.simeji.dpreference.PreferenceProvider;
import harness.LocalServer;
import server.ReplacementServer;

/** Job 3: feedback is posted, with what the user wrote and how to reach them, to the feedback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackSenderTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void feedbackReachesTheServer() throws Exception {
        ReplacementServer server = local.startWithNetwork();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PreferenceProvider.class, PreferenceProvider.AUTHORITY);

        String answer = FeedbackSender.submitFeedback(app, "the space key is too small", "me@example.com");

        assertEquals("{\"errno\":0}", answer);
        List<ReplacementServer.Request> posts = server.received("/feedback/submit");
        assertEquals(1, posts.size());
        String body = java.net.URLDecoder.decode(posts.get(0).bodyText(), "UTF-8");
        assertTrue(body, body.contains("content=the space key is too small"));
        assertTrue(body, body.contains("contact=me@example.com"));
    }
}
