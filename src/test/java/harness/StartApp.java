package harness;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The README's start command: runs a {@link Session} under Robolectric on standard input, with
 * real graphics, on a phone set up before the Application starts (StartApplication). With
 * START_PROCESS set (push, skin) the Application runs as that process and no keyboard is shown.
 */
@RunWith(StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApplication.class, shadows = {PhoneInputMethod.class, PhoneWindows.class, PhoneFolders.class, PhoneWebView.class, PhoneSoundPool.class}, qualifiers = "w360dp-h780dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Session session = new Session(System.out);
        session.live = true;
        PhoneInputMethod.session = session;
        Workers.on = true;
        session.startServer();
        String process = System.getenv("START_PROCESS");
        if (process == null || process.isEmpty()) {
            session.startIme();
        } else {
            session.startHost();
            System.out.println("process: " + process);
        }
        session.device().settle();
        session.run(new BufferedReader(new InputStreamReader(System.in)));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
