package harness;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;


/**
 * The start: the app under Robolectric, driven by commands one a line (see README). The
 * Application comes from the manifest; the input-method service is started on a text field.
 */
public class Session {
    static final String IME = "com.baidu.simeji.SimejiIME";

    final PrintStream out;
    final Context app = RuntimeEnvironment.getApplication();
    ActivityController<? extends Activity> activity;
    ServiceController<? extends InputMethodService> ime;
    EditText field;

    public Session(PrintStream out) {
        this.out = out;
    }

    /** Starts the input-method service on a text field, where the service is in the build. */
    @SuppressWarnings("unchecked")
    public void startIme() {
        field = new EditText(app);
        try {
            Class<? extends InputMethodService> cls =
                    (Class<? extends InputMethodService>) Class.forName(IME);
            ime = Robolectric.buildService(cls).create();
            EditorInfo info = new EditorInfo();
            info.inputType = field.getInputType();
            info.packageName = app.getPackageName();
            ime.get().onStartInput(info, false);
            out.println("ime: started " + IME);
        } catch (ClassNotFoundException e) {
            out.println("ime: " + IME + " is not in the build yet");
        }
    }

    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                command(line);
            }
        }
    }

    public void command(String line) {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        try {
            switch (parts[0]) {
                case "activity": openActivity(arg); break;
                case "broadcast": app.sendBroadcast(new Intent(arg).setPackage(app.getPackageName())); idle(); out.println("sent " + arg); break;
                case "tap": tap(arg); break;
                case "show": print(root(), 0); break;
                case "field": out.println("field: " + (field == null ? "" : field.getText())); break;
                default: out.println("unknown command: " + parts[0]);
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
    }

    void openActivity(String name) throws RuntimeException {
        String cls = name.startsWith(".") ? app.getPackageName() + name : name;
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), cls));
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            activity = Robolectric.buildActivity(c, intent).setup();
            out.println("activity: " + cls);
        } catch (ClassNotFoundException e) {
            out.println("activity: " + cls + " is not in the build yet");
        }
    }

    View root() {
        return activity == null ? null : activity.get().getWindow().getDecorView();
    }

    /** Taps the first shown view whose id name or text is {@code what}. */
    void tap(String what) {
        View v = find(root(), what);
        if (v == null) {
            out.println("no view: " + what);
            return;
        }
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        out.println("tapped " + describe(v));
    }

    View find(View v, String what) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (what.equals(idName(v)) || (v instanceof TextView && what.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what);
                if (f != null) return f;
            }
        }
        return null;
    }

    void print(View v, int depth) {
        if (v == null) {
            out.println("(nothing shows)");
            return;
        }
        out.println("  ".repeat(depth) + describe(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }

    String describe(View v) {
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) b.append(" #").append(id);
        if (v instanceof TextView) b.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) b.append(" (hidden)");
        return b.toString();
    }

    String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> lines(String text) {
        List<String> l = new ArrayList<>();
        for (String s : text.split("\n")) l.add(s);
        return l;
    }
}
