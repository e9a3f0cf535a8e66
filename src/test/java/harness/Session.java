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

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.inputview.InputViewSwitcher;

import app2.GLViewManager;
import glkeyboard.BaseKeyboardView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;


/**
 * The start: the app under Robolectric, driven by commands one a line (see README). The
 * Application comes from the manifest; the input-method service is started on a text field.
 */
public class Session {
    static final String IME = "com.baidu.simeji.SimejiIME";

    final PrintStream out;
    final Context app = RuntimeEnvironment.getApplication();
    /** The open activity: the top of the activities the start opened (see Device). */
    ActivityController<? extends Activity> activity;
    final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** Screens of other apps or of the system the app opened, top first: they lie over the open activity. */
    final Deque<Outside> outside = new ArrayDeque<>();
    /**
     * The start's session: the device runs on its own after each command (services, activities the
     * app starts, events printed, the field's selection reported); quiet test sessions leave that
     * to the test.
     */
    public boolean live;
    Device device;
    public ServiceController<? extends InputMethodService> ime;
    public EditText field;
    /** The window the text fields and the keyboard's input view are laid out in. */
    ActivityController<Activity> host;
    LinearLayout column;
    public View inputView;

    ReplacementServer server;

    public Session(PrintStream out) {
        this.out = out;
        latest = this;
    }

    /** The latest session: its windows are printed as they come (idle). */
    static Session latest;

    /** A session whose output goes nowhere, for the tests. */
    public static Session quiet() {
        return new Session(new PrintStream(new ByteArrayOutputStream()));
    }

    /** Starts the replacement server on a free loopback port and points the app's URLs at it. */
    public void startServer() throws IOException {
        server = Device.server != null ? Device.server : newServer();
        out.println("server: " + server.getBaseUrl());
    }

    static ReplacementServer newServer() throws IOException {
        ReplacementServer server = ReplacementServer.start(0);
        DictionaryEndpoints.install(server);
        SkinEndpoints.install(server);
        ScreenEndpoints.install(server);
        GifEndpoints.install(server);
        StickerEndpoints.install(server);
        EggEndpoints.install(server);
        EmojiEndpoints.install(server);
        ApiUrls.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /**
     * Starts the input-method service (onCreate) and shows the keyboard on a text field (see
     * showOn). Where the service is not in the build yet, only the field is made.
     */
    @SuppressWarnings("unchecked")
    public void startIme() {
        if (live) Feedback.listen();
        startHost();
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

    /** The window of another app, with a text field focused. */
    public void startHost() {
        host = Robolectric.buildActivity(Activity.class).setup();
        // on the phone the field's window has the focus, so keys the keyboard sends reach it
        if (live) host.windowFocusChanged(true);
        column = new LinearLayout(host.get());
        column.setOrientation(LinearLayout.VERTICAL);
        host.get().setContentView(column);
        field = newField(InputType.TYPE_CLASS_TEXT);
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
        showOn(f, app.getPackageName());
    }

    /** As showOn, for a field of the app with this package. */
    public void showOn(EditText f, String packageName) {
        field = f;
        InputMethodService s = ime.get();
        startInput(f, packageName, false);
        s.showWindow(true);
        idle();
        inputView = (View) Reflect.declaredField(s, InputMethodService.class, "mInputView");
        keyboardShown = true;
        out.println("keyboard: shown on a field of type " + s.getCurrentInputEditorInfo().inputType);
        selStart = f.getSelectionStart();
        selEnd = f.getSelectionEnd();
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
        // the same field of the same app
        startInput(field, ime.get().getCurrentInputEditorInfo() == null ? app.getPackageName() : ime.get().getCurrentInputEditorInfo().packageName, true);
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
        keyboardShown = false;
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
            // The key shows the letter in the keyboard's case (shifted: A for a); a capital on the
            // unshifted keys takes the shift key first, as a finger does.
            if (!press(code) && !(live && (Character.isUpperCase(code) && press(-1) && press(code)
                    || press(Character.toUpperCase(code)) || press(Character.toLowerCase(code))))) {
                out.println("no key: " + new String(Character.toChars(code)));
                return;
            }
            if (live) {
                // A finger types some five keys a second (60 words a minute): 50 ms on the key, 150 between.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
                idle();
                reportSelection();
            }
        }
        out.println("typed " + text);
    }

    /** Touches the key with this code on the keyboard; false where the keyboard has no such key. */
    public boolean press(int code) {
        if (live && !Touches.keyboardVisible(this)) return false;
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
            float[] p = {at[0] + x, at[1] + y};
            View window = Touches.route(this, ime.get().getWindow().getWindow().getDecorView(), p);
            if (live) {
                // A finger rests on the key some 50 ms, the display drawing meanwhile.
                finger(window, p[0], p[1], 50, null);
                Feedback.feel();
            } else {
                touch(window, p[0], p[1]);
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void touch(View window, float x, float y) {
        if (window == null) return;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(down);
        idle();
        Feedback.feel();
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(up);
        idle();
        Feedback.feel();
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
            // A typed text keeps its trailing spaces ("type good " ends with the space key).
            line = line.strip().startsWith("type ") ? line.stripLeading() : line.strip();
            if (!line.isEmpty() && !line.startsWith("#")) {
                out.println("> " + line);
                command(line);
            }
        }
    }

    public void command(String line) {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? ("type".equals(parts[0]) ? parts[1] : parts[1].trim()) : "";
        try {
            switch (parts[0]) {
                case "activity": openActivity(arg); break;
                case "broadcast": broadcast(arg); break;
                case "tap": tap(arg); break;
                case "hold": hold(arg); break;
                case "drag": drag(arg); break;
                case "show": printWindows(false); break;
                case "field": out.println("field: " + (field == null ? "" : field.getText())); break;
                case "type": typeInto(arg); break;
                case "key": key(Integer.parseInt(arg)); break;
                case "hide": hide(); break;
                case "restart": restart(); break;
                case "newfield": newField(arg); break;
                case "keyboard": printWindows(true); break;
                case "wait": waitFor(Double.parseDouble(arg)); break;
                case "back": back(); break;
                case "enable": device().enable(); break;
                case "clip": device().clip(arg); break;
                case "say": device().say(arg); break;
                case "photo": device().photo(arg); break;
                case "grant": device().permission(arg, true); break;
                case "deny": device().permission(arg, false); break;
                case "notification": device().openNotification(arg.isEmpty() ? 1 : Integer.parseInt(arg)); break;
                case "server": device().printServer(); break;
                case "locale": Phone.locale(this, arg); break;
                case "network": Phone.network(this, arg); break;
                case "storage": Phone.storage(this, arg); break;
                case "battery": Phone.battery(this, arg); break;
                case "battery-saver": Phone.batterySaver(this, arg); break;
                case "tilt": Phone.tilt(this, arg); break;
                case "install": Phone.install(this, arg); break;
                case "uninstall": Phone.uninstall(this, arg); break;
                default: out.println("unknown command: " + parts[0]);
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
            for (Throwable c = e.getCause(); c != null; c = c.getCause()) out.println("  cause: " + c);
            // On a phone an exception out of the app's own code on the main thread is an uncaught crash.
            Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
            boolean fromApp = false;
            for (Throwable c = e; c != null; c = c.getCause()) {
                fromApp |= java.util.Arrays.toString(c.getStackTrace()).contains("com.baidu.");
            }
            if (live && crashHandler != null && fromApp) {
                crashHandler.uncaughtException(Thread.currentThread(), e);
                out.println("crash reports: " + com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().getRecordedExceptions().size());
            }
        }
        if (live) {
            followFocus();
            reportSelection();
            device().settle();
            Feedback.print(this);
        }
    }

    /** The field's window moved its focus to another text box (an editor's next action): the input-method manager starts input there. */
    void followFocus() {
        if (field == null || ime == null || !keyboardShown || !Touches.keyboardVisible(this)) return;
        View focus = field.getRootView().findFocus();
        if (focus instanceof EditText && focus != field) showOn((EditText) focus);
    }

    Device device() {
        if (device == null) device = new Device(this);
        return device;
    }

    /** Lets the clock run on this many seconds, as the phone waits: what comes due runs in its turn. */
    public void waitFor(double seconds) {
        long total = (long) (seconds * 1000);
        long step = Math.max(100, total / 300);
        for (long done = 0; done < total; done += step) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, total - done)));
            if (live) device().settle();
            sleep(5);
        }
        out.println("waited " + seconds + " s");
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void broadcast(String arg) {
        Intent intent = Phone.bundleExtras(Device.intent(arg));
        // A receiver named by its class gets it whatever its filter (an add-on app's explicit broadcast).
        if (Phone.receiver(app, intent.getAction()) != null) intent.setComponent(Phone.receiver(app, intent.getAction())).setAction(null);
        if (intent.getComponent() == null && intent.getPackage() == null) intent.setPackage(app.getPackageName());
        Phone.storageState(intent);
        app.sendBroadcast(intent);
        idle();
        out.println("sent " + Device.describe(intent));
    }

    void openActivity(String arg) throws RuntimeException {
        Intent intent = Device.intent(arg);
        String name = intent.getAction();
        String cls = name.startsWith(".") ? "com.baidu.simeji" + name : name;
        intent.setAction(null);
        intent.setComponent(new ComponentName(app.getPackageName(), cls));
        try {
            Class.forName(cls);
            open(intent);
        } catch (ClassNotFoundException e) {
            out.println("activity: " + cls + " is not in the build yet");
        }
    }

    /** Opens the activity the intent names over the open one, as the system starts it. */
    @SuppressWarnings("unchecked")
    void open(Intent intent) {
        String cls = intent.getComponent().getClassName();
        PhoneSystem.inFront(app, true);
        boolean over = !outside.isEmpty();
        Class<? extends Activity> c;
        try {
            c = (Class<? extends Activity>) Class.forName(cls);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean reused = activity != null && activity.get().getClass() == c
                && ((intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0
                || Device.launchMode(app, intent.getComponent()) != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE);
        if (over && reused) {
            // The app's own open activity comes to the front, over the outside screens.
            out.println("outside left behind: " + outside.peek().what);
            outside.clear();
            keyboardUnderOutside = null;
        }
        if (reused) {
            if (over) activity.restart();
            activity.newIntent(intent);
            if (over) activity.resume().windowFocusChanged(true);
            out.println("activity: " + cls + " (new intent)");
            return;
        }
        if (live && ime != null && activities.isEmpty()) {
            hostField = field;
            if (keyboardShown) {
                hide();
                keyboardHiddenByActivity = true;
            }
        }
        if (activity != null && !over && !finishedInCreate) {
            activity.windowFocusChanged(false).pause().stop();
        }
        finishedInCreate = false;
        ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).create();
        if (next.get().isFinishing()) {
            // Finished in onCreate: on a phone it never starts nor shows and leaves at once; what it
            // started comes next, else the one under comes back (Device.settle, cameBack).
            next.destroy();
            out.println("activity finished in onCreate, not shown: " + cls);
            finishedInCreate = !over;
            idle();
            return;
        }
        activity = next.start().postCreate(null).resume().visible().topActivityResumed(true);
        activities.push(activity);
        if (over) {
            // The app's new activity lies over the outside screens; they come back when it closes.
            overOutside.put(activity, new ArrayDeque<>(outside));
            out.println("activity over outside: " + outside.peek().what);
            outside.clear();
        }
        out.println("activity: " + cls);
        activity.windowFocusChanged(true);
        idle();
    }

    /** An activity opened finished in onCreate: the one under it (or the field) is still stopped, as open left it. */
    boolean finishedInCreate;
    /** The outside screens each activity opened over them lies on, top first. */
    final java.util.Map<ActivityController<? extends Activity>, Deque<Outside>> overOutside = new java.util.IdentityHashMap<>();

    /** Nothing opened after an activity finished in onCreate: the open one (or the keyboard on its field) comes back. */
    void cameBack() {
        if (activity != null && activity.get().isFinishing()) {
            closed();
        } else if (activity != null) {
            finishedInCreate = false;
            activity.restart().resume().windowFocusChanged(true);
            out.println("activity: " + activity.get().getClass().getName() + " (back)");
        } else if (keyboardHiddenByActivity) {
            finishedInCreate = false;
            keyboardHiddenByActivity = false;
            showOn(hostField);
        }
        finishedInCreate = false;
    }

    /** Activities finished while under another leave the stack at once (their result to the one under them). */
    boolean closeFinishedUnder() {
        boolean closed = false;
        List<ActivityController<? extends Activity>> stack = new ArrayList<>(activities);
        for (int i = 1; i < stack.size(); i++) {
            ActivityController<? extends Activity> a = stack.get(i);
            if (!a.get().isFinishing()) continue;
            activities.remove(a);
            a.destroy();
            out.println("activity closed: " + a.get().getClass().getName() + " (finished under " + stack.get(i - 1).get().getClass().getName() + ")");
            // The outside screens it lay on now lie under the one over it.
            Deque<Outside> under = overOutside.remove(a);
            if (under != null) overOutside.computeIfAbsent(stack.get(i - 1), k -> new ArrayDeque<>()).addAll(under);
            Intent request = device().requests.remove(a.get());
            if (request != null && i + 1 < stack.size()) {
                Shadows.shadowOf(stack.get(i + 1).get()).receiveResult(request, Shadows.shadowOf(a.get()).getResultCode(), Shadows.shadowOf(a.get()).getResultIntent());
            }
            closed = true;
        }
        return closed;
    }

    boolean keyboardHiddenByActivity;
    /** The field of the other app, under the activities the start opened. */
    EditText hostField;
    /** The keyboard shows (showOn) and is not hidden since (hide). */
    boolean keyboardShown;

    /** The open activity ended (finish): it goes, its result goes to the one under it, which comes back. */
    void closed() {
        ActivityController<? extends Activity> top = activities.pop();
        Activity done = top.get();
        if (outside.isEmpty() && !finishedInCreate) {
            // One the permission dialog paused and that finished on its answer is paused already.
            if ((Boolean) Reflect.declaredField(done, Activity.class, "mResumed")) top.pause();
            top.stop();
        }
        finishedInCreate = false;
        top.destroy();
        out.println("activity closed: " + done.getClass().getName());
        Deque<Outside> under = overOutside.remove(top);
        if (under != null) {
            outside.addAll(under);
            out.println("outside: " + under.peek().what + " (back)");
        }
        activity = activities.peek();
        if (activity != null && activity.get().isFinishing()) {
            return;
        }
        if (activity != null) {
            int code = Shadows.shadowOf(done).getResultCode();
            Intent data = Shadows.shadowOf(done).getResultIntent();
            Intent request = device().requests.remove(done);
            if (request != null) {
                try {
                    Shadows.shadowOf(activity.get()).receiveResult(request, code, data);
                } catch (RuntimeException e) {
                    out.println("result not delivered: " + e);
                }
            }
            // Under an outside screen it stays stopped until that closes.
            if (outside.isEmpty()) {
                activity.restart().resume().windowFocusChanged(true);
                out.println("activity: " + activity.get().getClass().getName() + " (back)");
            }
        } else if (!outside.isEmpty()) {
            if (keyboardHiddenByActivity) keyboardUnderOutside = hostField;
            keyboardHiddenByActivity = false;
        } else if (keyboardHiddenByActivity || (keyboardShown && field != hostField)) {
            // Back in the app of the field the keyboard was on.
            keyboardHiddenByActivity = false;
            showOn(hostField);
        }
        idle();
    }

    /** The back key: the open activity (or the keyboard, where no activity is open) hears it. */
    void back() {
        if (!outside.isEmpty()) {
            out.println("back (outside: " + outside.peek().what + ")");
            closeOutside(Activity.RESULT_CANCELED, null);
            return;
        }
        List<View> top = windows(activity == null);
        top.removeIf(w -> !shown(w));
        if (top.isEmpty()) {
            out.println("back: nothing shows");
            return;
        }
        View w = top.get(0);
        // The key goes to the focused window (a non-focusable popup gets none); the keyboard shown hears it first.
        View focused = Touches.focused(this);
        if (live && Touches.keyboardVisible(this) && (focused == null || !windows(true).contains(focused))) {
            hide();
            return;
        }
        if (live && focused != null && top.contains(focused)) w = focused;
        if (ime != null && w == ime.get().getWindow().getWindow().getDecorView()) {
            hide();
            return;
        }
        // The key goes to the top window: a dialog or popup closes, else the activity hears it.
        long t = SystemClock.uptimeMillis();
        w.dispatchKeyEvent(new android.view.KeyEvent(t, t, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 0));
        w.dispatchKeyEvent(new android.view.KeyEvent(t, t + 50, android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK, 0));
        idle();
        out.println("back (" + Device.title(w) + ")");
    }

    /** A screen of another app or of the system, over the app: the intent that opened it and the activity that asked for its result. */
    static final class Outside {
        final Intent intent;
        final String what;
        final Activity from;

        Outside(Intent intent, Activity from) {
            this.intent = intent;
            String d = Device.describe(intent);
            this.what = d.length() > 200 ? d.substring(0, 200) + "…" : d;
            this.from = from;
        }
    }

    /** The field the keyboard showed on when an outside screen came over it, and the package of its app. */
    EditText keyboardUnderOutside;
    String packageUnderOutside;

    /**
     * The app started an activity of another app or of the system: it lies on top, the open
     * activity loses focus, pauses and stops (and the keyboard hides), as on a phone.
     */
    void leave(Intent intent, boolean forResult) {
        if (outside.isEmpty()) {
            // The app is no longer in front before its activity stops.
            PhoneSystem.inFront(app, false);
            if (activity != null && !finishedInCreate) activity.windowFocusChanged(false).pause().stop();
            finishedInCreate = false;
            if (live && ime != null && keyboardShown) {
                keyboardUnderOutside = field;
                packageUnderOutside = ime.get().getCurrentInputEditorInfo().packageName;
                hide();
            }
        }
        Outside o = new Outside(intent, forResult && activity != null ? activity.get() : null);
        outside.push(o);
        out.println("outside: " + o.what + (activity == null ? "" : " (over " + activity.get().getClass().getName() + ", stopped)"));
        idle();
    }

    /**
     * The outside screen on top closes (back, or the user done there): its result goes to the
     * activity that asked, and the last one gone, the app's activity comes back (restart, resume,
     * focus) with the keyboard where it showed.
     */
    void closeOutside(int resultCode, Intent data) {
        Outside o = outside.pop();
        out.println("outside closed: " + o.what);
        boolean last = outside.isEmpty();
        if (last && activity != null) PhoneSystem.inFront(app, true);
        if (last && activity != null) activity.restart();
        if (o.from != null && !o.from.isDestroyed()) {
            try {
                Shadows.shadowOf(o.from).receiveResult(o.intent, resultCode, data);
            } catch (RuntimeException e) {
                out.println("result not delivered: " + e);
            }
        }
        if (!last) return;
        if (activity != null) {
            activity.resume().windowFocusChanged(true);
            out.println("activity: " + activity.get().getClass().getName() + " (back)");
        }
        EditText f = keyboardUnderOutside;
        keyboardUnderOutside = null;
        if (f != null && f.getRootView() == (activity == null ? host.get().getWindow().getDecorView() : root())) {
            showOn(f, packageUnderOutside == null ? app.getPackageName() : packageUnderOutside);
        }
        idle();
    }

    /** "newfield TYPE [PACKAGE]": the keyboard on a new field, of the app with PACKAGE (installed, taking shares). */
    void newField(String arg) {
        String[] a = arg.split("\\s+");
        EditText f = newField(inputType(a[0]));
        if ("chat".equals(a[0])) {
            f.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
            // Messenger's message field: no autocorrect flag, and the done action.
            if (a.length > 1 && "com.facebook.orca".equals(a[1])) {
                f.setInputType(f.getInputType() & ~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                f.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            }
        }
        if (a.length > 1) {
            installChatApp(a[1]);
            showOn(f, a[1]);
        } else {
            showOn(f);
        }
    }

    /** "number", "phone", "email", "password", "url", "multiline", "chat" or (else) plain text. */
    static int inputType(String name) {
        switch (name.trim()) {
            case "number": return InputType.TYPE_CLASS_NUMBER;
            case "phone": return InputType.TYPE_CLASS_PHONE;
            case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "password": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "url": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case "multiline": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            // A messaging app's message field (sentences capitalised, corrected, many lines; send action).
            case "chat": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    View root() {
        return activity == null ? null : activity.get().getWindow().getDecorView();
    }

    /** Types into the open activity's focused text box (shown on through the keyboard), else into the field. */
    void typeInto(String text) {
        // The field the keyboard is on in the open activity (one tapped) stays; else its focused text box.
        if (live && activity != null && outside.isEmpty() && (field == null || field.getRootView() != root())) {
            View focus = activity.get().getCurrentFocus();
            if (!(focus instanceof EditText)) {
                focus = Views.find(root(), v -> v instanceof EditText && v.isShown() && v.isEnabled());
                if (focus != null) focus.requestFocus();
            }
            if (focus instanceof EditText && focus != field) {
                showOn((EditText) focus);
            }
        }
        if (live && (ime == null || !keyboardShown || !Touches.keyboardVisible(this))) {
            out.println("keyboard: not shown");
            return;
        }
        type(text);
    }

    /** The field tells the service its new selection (and composing span), as the framework does after an edit. */
    int selStart = -1, selEnd = -1;

    void reportSelection() {
        if (field == null || ime == null) return;
        int start = field.getSelectionStart(), end = field.getSelectionEnd();
        if (start == selStart && end == selEnd) return;
        android.text.Editable text = field.getText();
        int cs = android.view.inputmethod.BaseInputConnection.getComposingSpanStart(text);
        int ce = android.view.inputmethod.BaseInputConnection.getComposingSpanEnd(text);
        ime.get().onUpdateSelection(selStart, selEnd, start, end, cs, ce);
        selStart = start;
        selEnd = end;
        idle();
    }

    // ------------------------------------------------------------------ the windows and their views

    /** The windows shown, top first: the keyboard's (its own and those over it) or the open activity's. */
    List<View> windows(boolean keyboard) {
        List<View> all = new ArrayList<>(android.view.WindowManagerGlobal.getInstance().getWindowViews());
        List<Object> mine = new ArrayList<>();
        if (keyboard) {
            if (ime != null) {
                View decor = ime.get().getWindow().getWindow().getDecorView();
                mine.add(decor.getWindowToken());
                mine.add(ime.get().getWindow().getWindow().getAttributes().token);
            }
        } else if (activity != null) {
            mine.add(activity.get().getWindow().getDecorView().getWindowToken());
            mine.add(activity.get().getWindow().getAttributes().token);
        }
        List<Object> others = new ArrayList<>();
        for (ActivityController<? extends Activity> a : activities) {
            if (keyboard || a != activity) others.add(a.get().getWindow().getAttributes().token);
        }
        if (host != null) others.add(host.get().getWindow().getAttributes().token);
        List<View> result = new ArrayList<>();
        boolean grew = true;
        while (grew) {
            grew = false;
            for (View w : all) {
                if (result.contains(w)) continue;
                Object token = w.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        ? ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).token : null;
                boolean own = mine.contains(w.getWindowToken()) || (token != null && mine.contains(token));
                // A window of no activity (an app-context overlay) goes with the keyboard.
                if (!own && keyboard && token == null) own = !others.contains(w.getWindowToken());
                if (own) {
                    result.add(w);
                    mine.add(w.getWindowToken());
                    grew = true;
                }
            }
        }
        java.util.Collections.reverse(result);
        for (View w : new ArrayList<>(result)) {
            View parent = Touches.under(w) ? Touches.parent(w, Touches.params(w)) : null;
            if (parent != null && result.contains(parent)) {
                result.remove(w);
                result.add(result.indexOf(parent) + 1, w);
            }
        }
        // As the window manager stacks them: the activity's own window under its dialogs, whichever was added first.
        if (!keyboard && activity != null && result.remove(activity.get().getWindow().getDecorView())) result.add(activity.get().getWindow().getDecorView());
        return result;
    }

    void printWindows(boolean keyboard) {
        if (!keyboard) {
            for (Outside o : outside) out.println("outside: " + o.what);
        }
        List<View> windows = windows(keyboard);
        if (windows.isEmpty()) out.println(keyboard ? "(no keyboard)" : "(no activity open)");
        for (View w : windows) {
            android.graphics.Rect f = Touches.frame(this, w);
            out.println("window " + Device.title(w) + " on the screen at " + f.left + "," + f.top + " " + f.width() + "x" + f.height() + (shown(w) ? "" : " (hidden)")
                    + (w == Touches.imeWindow(this) && shown(w) ? ", touchable from y " + Touches.touchable(this).getBounds().top : ""));
            print(w, 1);
        }
        if (keyboard && live) device().frames.printLayers();
    }

    /** The window shows: the keyboard's own while its input view shows. */
    boolean shown(View window) {
        if (ime != null && window == ime.get().getWindow().getWindow().getDecorView()
                && (!keyboardShown || !ime.get().isInputViewShown())) {
            return false;
        }
        return window.isShown();
    }

    /** Taps, as a finger, the Nth shown view whose id name, text, tag, hint or class is WHAT ("tap WHAT [N]"). */
    void tap(String arg) {
        Object v = find(arg);
        if (v == null) return;
        float[] p = centre(v);
        float[] q = p.clone();
        View window = Touches.windowOf(Links.view(v));
        View to = Touches.route(this, window, q);
        // Described where the finger found it (a tap may close its window).
        String found = describeAny(v);
        finger(to, q[0], q[1], 60, null);
        // A list row's click comes once its pressed state has shown (AbsListView), as on a phone.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
        Object in = Links.view(v);
        boolean empty = in instanceof GLView ? ((GLView) in).getWidth() == 0 || ((GLView) in).getHeight() == 0
                : ((View) in).getWidth() == 0 || ((View) in).getHeight() == 0;
        boolean outside = p[0] < 0 || p[1] < 0 || p[0] >= window.getWidth() || p[1] >= window.getHeight();
        out.println("tapped " + found + (empty ? " (no size: a finger can't reach it)" : "")
                + (to == null ? Touches.dialogTakes(this, false) ? "" : " (off the screen: a finger can't reach it)" : outside ? " (outside its window: a finger can't reach it)" : ""));
        // A text box of the keyboard's own windows (its search boxes) gets no keyboard: the keyboard types into it itself.
        if (live && to == window && v instanceof EditText && (v != field || !Touches.keyboardVisible(this)) && ime != null
                && !windows(true).contains(window)) {
            ((EditText) v).requestFocus();
            showOn((EditText) v);
        }
    }

    /** "drag WHAT DX DY": a finger put on the view's centre, moved by DX, DY pixels and lifted. */
    void drag(String arg) {
        String[] a = arg.split("\\s+");
        Object v = find(a[0]);
        if (v == null || a.length < 3) return;
        float[] p = centre(v);
        View window = Touches.route(this, Touches.windowOf(Links.view(v)), p);
        float dx = Float.parseFloat(a[1]), dy = Float.parseFloat(a[2]);
        finger(window, p[0], p[1], 60, () -> new float[] {p[0] + dx, p[1] + dy});
        // The view settles (a list or wheel snaps) as the clock runs on.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        out.println("dragged " + describeAny(v) + " by " + a[1] + "," + a[2]);
    }

    /** The Nth ("WHAT N") shown view, GL or Android, matching WHAT in the keyboard's then the activity's windows. */
    Object find(String arg) {
        String what = arg;
        int n = 1;
        int sp = arg.lastIndexOf(' ');
        if (sp > 0 && arg.substring(sp + 1).matches("\\d+")) {
            what = arg.substring(0, sp);
            n = Integer.parseInt(arg.substring(sp + 1));
        }
        List<Object> found = new ArrayList<>();
        for (boolean keyboard : new boolean[] {true, false}) {
            // An outside screen on top takes the finger off the app's activity.
            if (!keyboard && !outside.isEmpty()) continue;
            for (View w : windows(keyboard)) {
                if (shown(w)) collect(w, what, found);
            }
        }
        // With no activity of the app's open, the field's app lies under the keyboard: its text boxes too.
        if (activity == null && outside.isEmpty() && host != null && shown(host.get().getWindow().getDecorView())) {
            collect(host.get().getWindow().getDecorView(), what, found);
        }
        if (found.size() < n) {
            out.println("no view: " + what + (n > 1 ? " " + n : "") + " (" + found.size() + " found)"
                    + (outside.isEmpty() ? "" : " (under outside: " + outside.peek().what + ")"));
            return null;
        }
        return found.get(n - 1);
    }

    void collect(View v, String what, List<Object> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (matches(what, idName(v), v instanceof TextView ? ((TextView) v).getText() : null, v.getTag(), v.getContentDescription())
                || (v instanceof TextView && ((TextView) v).getHint() != null && what.contentEquals(((TextView) v).getHint()))
                || what.equals(name(v.getClass()))) {
            found.add(v);
        }
        Links.collect(v, what, found);
        GLView gl = glRoot(v);
        if (gl != null) collectGL(gl, what, found);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), what, found);
        }
    }

    void collectGL(GLView v, String what, List<Object> found) {
        if (v.getVisibility() != GLView.VISIBLE) return;
        if (matches(what, idName(v.getId()), v instanceof GLTextViewExt ? ((GLTextViewExt) v).getText() : null, v.getTag(), v.getContentDescription())
                || what.equals(name(v.getClass()))) {
            found.add(v);
        }
        if (v instanceof GLViewGroup) {
            GLViewGroup g = (GLViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectGL(g.getChildAt(i), what, found);
        }
    }

    static boolean matches(String what, String id, CharSequence text, Object tag, CharSequence description) {
        return what.equals(id) || (text != null && what.contentEquals(text))
                || what.equals(tagText(tag))
                || (description != null && what.contentEquals(description));
    }

    /** The GL tree drawn on this view, where it is the GL surface. */
    static GLView glRoot(View v) {
        GLViewManager manager = GLViewManager.getInstance();
        return manager != null && v == manager.getSurfaceView() ? manager.getViewRoot().getView() : null;
    }

    /** The centre of the view in its window. */
    static float[] centre(Object v) {
        if (v instanceof Links.Link) return ((Links.Link) v).point();
        int[] at = new int[2];
        if (v instanceof GLView) {
            ((GLView) v).getLocationInWindow(at);
            return new float[] {at[0] + ((GLView) v).getWidth() / 2f, at[1] + ((GLView) v).getHeight() / 2f};
        }
        ((View) v).getLocationInWindow(at);
        return new float[] {at[0] + ((View) v).getWidth() / 2f, at[1] + ((View) v).getHeight() / 2f};
    }

    /**
     * A finger on the window at (x, y): down, held this long as the clock runs, then (where
     * {@code to} is given, after sliding there) lifted.
     */
    void finger(View window, float x, float y, long holdMillis, java.util.function.Supplier<float[]> to) {
        if (window == null) return;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(down);
        down.recycle();
        idle();
        Feedback.feel();
        // The display draws on while the finger is down (a scene's script sees the touch in its frames).
        if (live) device().frames.settle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        if (to != null) {
            float[] p = to.get();
            if (p == null) {
                MotionEvent cancel = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
                window.dispatchTouchEvent(cancel);
                cancel.recycle();
                idle();
                return;
            }
            x = p[0];
            y = p[1];
            int height = window.getHeight();
            MotionEvent move = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
            window.dispatchTouchEvent(move);
            move.recycle();
            idle();
            // The keyboard's window lies on the screen's bottom: grown, a finger standing still is lower in it.
            if (ime != null && window == ime.get().getWindow().getWindow().getDecorView()) y += window.getHeight() - height;
        }
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    /**
     * "hold KEY [PICK]": a finger held on the keyboard's key (its label, or its code) past the long
     * press: prints its preview and its more keys, then slides to the more key PICK (where given) and lifts.
     */
    void hold(String arg) {
        String[] a = arg.split("\\s+");
        Object state = InputViewSwitcher.getInstance().getCurrentKeyboard();
        Key key = keyFor(InputViewSwitcher.getInstance().getCurrentKeyboard(), a[0]);
        BaseKeyboardView main = InputViewSwitcher.getInstance().getMainKeyboardView();
        if (state == null || key == null || main == null || !main.isShown() || !Touches.keyboardVisible(this)) {
            holdView(a);
            return;
        }
        int[] at = new int[2];
        main.getLocationInWindow(at);
        float x = at[0] + key.getX() + key.getWidth() / 2f, y = at[1] + key.getY() + key.getHeight() / 2f;
        View window = main.getHostView().getRootView();
        if (Touches.route(this, window, new float[] {x, y}, false) != window) {
            holdView(a);
            return;
        }
        boolean[] picked = {false};
        finger(window, x, y, 100, () -> {
            out.println("preview: " + texts(Views.findGL(InputViewSwitcher.getInstance().getMainKeyboardView().getRootView(),
                    v -> v instanceof keypreview.KeyPreviewView && v.isShown())));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
            MoreKeysKeyboardView panel = (MoreKeysKeyboardView) Views.findGL(main.getRootView(),
                    v -> v instanceof MoreKeysKeyboardView && ((MoreKeysKeyboardView) v).isShowing() && v.isShown());
            out.println("more keys: " + (panel == null ? "(none)" : labels(panel)));
            if (a.length < 2 || panel == null) {
                if (a.length > 1) out.println("no more key: " + a[1]);
                return a.length < 2 ? new float[] {x, y} : null;
            }
            Key pick = keyFor(panel.getKeyboard(), a[1]);
            if (pick == null) {
                out.println("no more key: " + a[1]);
                return null;
            }
            picked[0] = true;
            int[] p = new int[2];
            panel.getLocationInWindow(p);
            return new float[] {p[0] + panel.getPaddingLeft() + pick.getX() + pick.getWidth() / 2f,
                    p[1] + panel.getPaddingTop() + pick.getY() + pick.getHeight() / 2f};
        });
        out.println("held " + a[0] + (picked[0] ? ", picked " + a[1] : ""));
        if (live) reportSelection();
    }

    /** "key CODE": a hidden keyboard's keys can't be pressed; else the key is touched (or the code sent as the candidate bar does). */
    void key(int code) {
        if (live && !Touches.keyboardVisible(this)) {
            out.println("keyboard: not shown");
            return;
        }
        View decor = ime == null ? null : ime.get().getWindow().getWindow().getDecorView();
        // A code the keys don't show comes from the candidate bar, on the keyboard's top: a window over it takes the touch.
        int[] top = new int[2];
        if (InputViewSwitcher.getInstance().getKeyboardFrame() != null) InputViewSwitcher.getInstance().getKeyboardFrame().getLocationInWindow(top);
        float[] bar = {decor == null ? 0 : decor.getWidth() / 2f, top[1] + 1};
        View over = live && decor != null && !hasKey(code) ? Touches.route(this, decor, bar) : decor;
        if (over == null) return;
        if (over != decor) {
            finger(over, bar[0], bar[1], 60, null);
            out.println("touched " + Device.title(over));
            return;
        }
        sendCode(code);
        out.println("sent " + code);
    }

    static boolean hasKey(int code) {
        Object state = InputViewSwitcher.getInstance().getCurrentKeyboard();
        return state != null && InputViewSwitcher.getInstance().getCurrentKeyboard().getKey(code) != null;
    }

    /**
     * "hold WHAT [PICK]" on a view found as tap finds it: a finger held at its centre past the
     * long press and lifted; windows it opened are printed with their choices, then PICK (where
     * given) is tapped in them.
     */
    void holdView(String[] a) {
        Object v = find(a[0]);
        if (v == null) return;
        List<View> before = new ArrayList<>(android.view.WindowManagerGlobal.getInstance().getWindowViews());
        float[] p = centre(v);
        View own = Touches.windowOf(Links.view(v));
        boolean outside = p[0] < 0 || p[1] < 0 || p[0] >= own.getWidth() || p[1] >= own.getHeight();
        View window = Touches.route(this, own, p);
        finger(window, p[0], p[1], android.view.ViewConfiguration.getLongPressTimeout() + 100, null);
        out.println("held " + describeAny(v) + (window == null ? Touches.dialogTakes(this, false) ? "" : " (off the screen: a finger can't reach it)"
                : outside ? " (outside its window: a finger can't reach it)" : ""));
        for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!before.contains(w) && w.isShown()) out.println("opened " + Device.title(w) + ": " + Touches.choices(w));
        }
        if (a.length > 1) tap(a[1]);
    }

    static Key keyFor(app.keyboard.action.KeyboardState keyboard, String label) {
        if (keyboard == null) return null;
        for (Key k : keyboard.getKeys()) {
            if (label.equals(k.getLabel())) return k;
        }
        if (label.matches("-?\\d+") && label.length() > 1) return keyboard.getKey(Integer.parseInt(label));
        return label.codePointCount(0, label.length()) == 1 ? keyboard.getKey(label.codePointAt(0)) : null;
    }

    static String labels(BaseKeyboardView v) {
        StringBuilder b = new StringBuilder();
        if (v.getKeyboard() != null) {
            for (Key k : v.getKeyboard().getKeys()) {
                b.append(b.length() == 0 ? "" : " ").append(k.getLabel() != null ? k.getLabel() : String.valueOf(k.getCode()));
                // The symbol hint the keyboard draws in the key's corner (the symbol hints switch).
                if (k.getHintLabel() != null && k.getCode() != Key.CODE_SPACE && v.getKeyboard().viewState.isNoSettingsKey) {
                    b.append('[').append(k.getHintLabel()).append(']');
                }
            }
        }
        return b.toString();
    }

    static String texts(GLView v) {
        return v instanceof GLTextViewExt ? String.valueOf(((GLTextViewExt) v).getText()) : "(none)";
    }

    void print(View v, int depth) {
        if (v == null) {
            out.println("(nothing shows)");
            return;
        }
        out.println("  ".repeat(depth) + describe(v));
        if (v.getVisibility() != View.VISIBLE) return;
        GLView gl = glRoot(v);
        if (gl != null) printGL(gl, depth + 1);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }

    void printGL(GLView v, int depth) {
        out.println("  ".repeat(depth) + describe(v));
        if (v.getVisibility() != GLView.VISIBLE) return;
        if (v instanceof GLViewGroup) {
            GLViewGroup g = (GLViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printGL(g.getChildAt(i), depth + 1);
        }
    }

    String describeAny(Object v) {
        if (v instanceof Links.Link) return "link \"" + ((Links.Link) v).words() + "\" in " + describe(((Links.Link) v).text);
        return v instanceof GLView ? describe((GLView) v) : describe((View) v);
    }

    String describe(View v) {
        StringBuilder b = new StringBuilder(name(v.getClass()));
        String id = idName(v);
        if (id != null) b.append(" #").append(id);
        if (v instanceof TextView) b.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof TextView && ((TextView) v).getHint() != null) b.append(" hint=\"").append(((TextView) v).getHint()).append('"');
        if (v instanceof android.widget.Checkable) b.append(((android.widget.Checkable) v).isChecked() ? " (checked)" : " (unchecked)");
        if (v instanceof android.webkit.WebView) b.append(" url=").append(((android.webkit.WebView) v).getUrl());
        Links.describe(b, v);
        Images.describe(b, v);
        extras(b, v.getTag(), v.getContentDescription(), v.getVisibility(), v.isEnabled());
        return b.append(bounds(centre(v), v.getWidth(), v.getHeight())).toString();
    }

    /** Where the view lies in its window: its top-left corner and size. */
    static String bounds(float[] centre, int w, int h) {
        return " @" + Math.round(centre[0] - w / 2f) + "," + Math.round(centre[1] - h / 2f) + " " + w + "x" + h;
    }

    String describe(GLView v) {
        StringBuilder b = new StringBuilder(name(v.getClass()));
        String id = idName(v.getId());
        if (id != null) b.append(" #").append(id);
        if (v instanceof GLTextViewExt) b.append(" \"").append(((GLTextViewExt) v).getText()).append('"');
        Images.describe(b, v);
        extras(b, v.getTag(), v.getContentDescription(), v.getVisibility(), v.isEnabled());
        b.append(bounds(centre(v), v.getWidth(), v.getHeight()));
        if (v instanceof BaseKeyboardView) b.append(" keys: ").append(labels((BaseKeyboardView) v));
        return b.toString();
    }

    /** A tag's text: the tag where it is text, else the first text field of the tag object (an emoji tile's emoji). */
    static String tagText(Object tag) {
        if (tag == null || tag instanceof CharSequence) return tag == null ? null : tag.toString();
        if (tag.getClass().getName().startsWith("java.") || tag.getClass().getName().startsWith("android.")) return null;
        for (java.lang.reflect.Field f : tag.getClass().getDeclaredFields()) {
            if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                try {
                    f.setAccessible(true);
                    Object v = f.get(tag);
                    if (v != null && !v.toString().isEmpty()) return v.toString();
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    static void extras(StringBuilder b, Object tag, CharSequence description, int visibility, boolean enabled) {
        String t = tagText(tag);
        if (t != null) b.append(" tag=\"").append(t).append('"');
        if (description != null && description.length() > 0) b.append(" desc=\"").append(description).append('"');
        if (visibility != View.VISIBLE) b.append(visibility == View.GONE ? " (gone)" : " (hidden)");
        if (!enabled) b.append(" (disabled)");
    }

    static String name(Class<?> c) {
        while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
        return c.getSimpleName();
    }

    String idName(View v) {
        return idName(v.getId());
    }

    String idName(int id) {
        if (id == View.NO_ID || id == 0) return null;
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (Workers.on) Workers.finish();
        if (latest != null && latest.live && latest.device != null) latest.device.printWindows();
    }

    static List<String> lines(String text) {
        List<String> l = new ArrayList<>();
        for (String s : text.split("\n")) l.add(s);
        return l;
    }
}
