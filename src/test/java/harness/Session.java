package harness;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.text.InputType;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import app3.ApiUrls;
import server.DictionaryEndpoints;
import server.EggEndpoints;
import server.EmojiEndpoints;
import server.GifEndpoints;
import server.ReplacementServer;
import server.ScreenEndpoints;
import server.SkinEndpoints;
import server.StickerEndpoints;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
    public ServiceController<? extends InputMethodService> ime;
    public EditText field;
    /** The window the text fields and the keyboard's input view are laid out in. */
    ActivityController<Activity> host;
    LinearLayout column;
    public View inputView;

    ReplacementServer server;

    public Session(PrintStream out) {
        this.out = out;
    }

    /** A session whose output goes nowhere, for the tests. */
    public static Session quiet() {
        return new Session(new PrintStream(new ByteArrayOutputStream()));
    }

    /** Starts the replacement server on a free loopback port and points the app's URLs at it. */
    public void startServer() throws IOException {
        server = ReplacementServer.start(0);
        DictionaryEndpoints.install(server);
        SkinEndpoints.install(server);
        ScreenEndpoints.install(server);
        GifEndpoints.install(server);
        StickerEndpoints.install(server);
        EggEndpoints.install(server);
        EmojiEndpoints.install(server);
        ApiUrls.setBaseUrl(server.getBaseUrl());
        out.println("server: " + server.getBaseUrl());
    }

    /**
     * Starts the input-method service (onCreate) and shows the keyboard on a text field (see
     * showOn). Where the service is not in the build yet, only the field is made.
     */
    @SuppressWarnings("unchecked")
    public void startIme() {
        host = Robolectric.buildActivity(Activity.class).setup();
        column = new LinearLayout(host.get());
        column.setOrientation(LinearLayout.VERTICAL);
        host.get().setContentView(column);
        field = newField(InputType.TYPE_CLASS_TEXT);
        try {
            Class<? extends InputMethodService> cls =
                    (Class<? extends InputMethodService>) Class.forName(IME);
            ime = Robolectric.buildService(cls).create();
            // The system hands the IME window its token (InputMethodImpl.attachToken; its window
            // context part needs a display area Robolectric doesn't keep).
            Object window = ime.get().getWindow();
            Reflect.callDeclared(window, window.getClass(), "setToken", new Class<?>[] {IBinder.class}, new Binder());
            out.println("ime: started " + IME);
            showOn(field);
        } catch (ClassNotFoundException e) {
            out.println("ime: " + IME + " is not in the build yet");
        }
    }

    /** A new text field of the given input type, added to the window and focused. */
    public EditText newField(int inputType) {
        EditText f = new EditText(host.get());
        f.setInputType(inputType);
        column.addView(f, 0);
        f.requestFocus();
        idle();
        return f;
    }

    /**
     * Starts input on the field and shows the keyboard on it, as the framework does when a field
     * takes focus: doStartInput with the field's connection (onStartInput, and onStartInputView
     * where the window shows), then showWindow (the first time onCreateInputView into the IME's
     * own window, onStartInputView, onWindowShown and the window's show), laid out on the looper.
     */
    public void showOn(EditText f) {
        field = f;
        InputMethodService s = ime.get();
        startInput(f, false);
        s.showWindow(true);
        idle();
        inputView = (View) Reflect.declaredField(s, InputMethodService.class, "mInputView");
        out.println("keyboard: shown on a field of type " + s.getCurrentInputEditorInfo().inputType);
    }

    /** The framework's own start of input: it keeps the field's connection and calls onStartInput. */
    void startInput(EditText f, boolean restarting) {
        startInput(f, app.getPackageName(), restarting);
    }

    private EditorInfo startInput(EditText f, String packageName, boolean restarting) {
        EditorInfo info = new EditorInfo();
        InputConnection ic = f.onCreateInputConnection(info);
        info.packageName = packageName;
        info.fieldId = f.getId();
        Reflect.callDeclared(ime.get(), InputMethodService.class, "doStartInput",
                new Class<?>[] {InputConnection.class, EditorInfo.class, boolean.class}, ic, info, restarting);
        return info;
    }

    /** Starts input again on the field, now as the app with this package (a chat app's field). */
    public void startInputFrom(String packageName) {
        ime.get().onStartInputView(startInput(field, packageName, true), true);
        idle();
    }

    /** Installs an app whose activity takes shared images (ACTION_SEND, image/*). */
    public static void installChatApp(String packageName) {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    /**
     * Restarts input on the same field (restarting true), as when the editor restarts input: the
     * framework calls onStartInput and, with the window shown, onStartInputView.
     */
    public void restart() {
        startInput(field, true);
        idle();
        out.println("keyboard: restarted");
    }

    /**
     * Sends a key code: by touching its key where the keyboard shows one, else (toolbar codes) as
     * the candidate bar does, a press and a release through the service's action listener.
     */
    public void sendCode(int code) {
        if (press(code)) {
            return;
        }
        Object listener = Reflect.call(ime.get(), "getInputSettings");
        Reflect.call(listener, "onCodeInput", code, -1, -1, false);
        Reflect.call(listener, "onReleaseKey", code, false);
        idle();
    }

    /**
     * Hides the keyboard as the framework does: hideWindow (onFinishInputView, onWindowHidden),
     * then the end of input on the field (onFinishInput).
     */
    public void hide() {
        InputMethodService s = ime.get();
        s.hideWindow();
        Reflect.callDeclared(s, InputMethodService.class, "doFinishInput", new Class<?>[0]);
        idle();
        out.println("keyboard: hidden");
    }

    /**
     * Types the text by touching, for each character, the key of the laid-out keyboard view that
     * sends it: a press and a release at the key's centre, dispatched to the window.
     */
    public void type(String text) {
        for (int i = 0; i < text.length(); ) {
            int code = text.codePointAt(i);
            i += Character.charCount(code);
            if (!press(code)) {
                out.println("no key: " + new String(Character.toChars(code)));
                return;
            }
        }
        out.println("typed " + text);
    }

    /** Touches the key with this code on the keyboard; false where the keyboard has no such key. */
    public boolean press(int code) {
        try {
            Object keyboardView = call(switcher(), "getMainKeyboardView");
            Object state = keyboardView == null ? null : call(switcher(), "getCurrentKeyboard");
            Object key = state == null ? null : state.getClass().getMethod("getKey", int.class).invoke(state, code);
            if (key == null) {
                return false;
            }
            // The key's centre in the keyboard view, then the keyboard view's place in the GL
            // window, then the GL surface's place in the Android window.
            float x = (Integer) call(key, "getX") + (Integer) call(key, "getWidth") / 2f;
            float y = (Integer) call(key, "getY") + (Integer) call(key, "getHeight") / 2f;
            Class<?> glView = Class.forName("com.baidu.facemoji.glframework.viewsystem.view.GLView");
            for (Object v = keyboardView; glView.isInstance(v); v = call(v, "getParent")) {
                x += (Integer) call(v, "getLeft") - (Integer) call(v, "getScrollX");
                y += (Integer) call(v, "getTop") - (Integer) call(v, "getScrollY");
            }
            Object manager = Class.forName("app2.GLViewManager").getMethod("getInstance").invoke(null);
            View surface = (View) call(manager, "getSurfaceView");
            int[] at = new int[2];
            surface.getLocationInWindow(at);
            touch(ime.get().getWindow().getWindow().getDecorView(), at[0] + x, at[1] + y);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void touch(View window, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(down);
        idle();
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(up);
        idle();
        down.recycle();
        up.recycle();
    }

    static Object switcher() throws ReflectiveOperationException {
        return Class.forName("com.baidu.simeji.inputview.InputViewSwitcher").getMethod("getInstance").invoke(null);
    }

    static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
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
                case "type": type(arg); break;
                case "key": sendCode(Integer.parseInt(arg.trim())); out.println("sent " + arg.trim()); break;
                case "hide": hide(); break;
                case "restart": restart(); break;
                case "newfield": showOn(newField(inputType(arg))); break;
                case "keyboard": print(inputView, 0); break;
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

    /** "number", "phone", "email", "password" or (else) plain text. */
    static int inputType(String name) {
        switch (name.trim()) {
            case "number": return InputType.TYPE_CLASS_NUMBER;
            case "phone": return InputType.TYPE_CLASS_PHONE;
            case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "password": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default: return InputType.TYPE_CLASS_TEXT;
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
