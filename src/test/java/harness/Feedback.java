package harness;

import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a user hears and feels in the start without a view, printed after each command: the
 * system's key sounds (AudioManager.playSoundEffect, heard on the way to the audio service), a
 * skin's key sounds (its SoundPool's playbacks) and vibrations (the vibrator's, and a view's
 * haptic feedback).
 */
final class Feedback {
    private Feedback() {
    }

    private static final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private static final Map<SoundPool, Integer> played = new IdentityHashMap<>();
    private static boolean listening;
    private static Object lastVibration;

    /** The audio service the app's AudioManager calls, with its sound effects heard on the way. */
    static void listen() {
        if (listening) return;
        listening = true;
        try {
            java.lang.reflect.Method get = AudioManager.class.getDeclaredMethod("getService");
            get.setAccessible(true);
            Object service = get.invoke(null);
            Class<?> type = Class.forName("android.media.IAudioService");
            Object heardService = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
                if (m.getName().startsWith("playSoundEffect") && args != null && args.length > 0) {
                    // playSoundEffectVolume carries the volume asked for; the others play at the system's.
                    float v = m.getName().equals("playSoundEffectVolume") ? (Float) args[1] : -1;
                    heard.add("sound: " + effect((Integer) args[0]) + volume(v, v));
                }
                if (service == null) return defaultValue(m.getReturnType());
                try {
                    return m.invoke(service, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            });
            java.lang.reflect.Field f = AudioManager.class.getDeclaredField("sService");
            f.setAccessible(true);
            f.set(null, heardService);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        lastVibration = Reflect.staticField("org.robolectric.shadows.ShadowVibrator", "vibrationAttributesFromLastVibration");
    }

    private static Object defaultValue(Class<?> c) {
        if (c == boolean.class) return false;
        if (c == int.class || c == long.class || c == float.class || c == double.class || c == short.class || c == byte.class) {
            return 0;
        }
        return null;
    }

    /** The system's sound effect names (AudioManager.FX_*). */
    static String effect(int fx) {
        switch (fx) {
            case AudioManager.FX_KEY_CLICK: return "click";
            case AudioManager.FX_KEYPRESS_STANDARD: return "key";
            case AudioManager.FX_KEYPRESS_SPACEBAR: return "space key";
            case AudioManager.FX_KEYPRESS_DELETE: return "delete key";
            case AudioManager.FX_KEYPRESS_RETURN: return "return key";
            default: return "effect " + fx;
        }
    }

    /** The volume a sound plays at (0 to 1 a side; below 0 the system's sound effects volume): " at 50% volume". */
    static String volume(float left, float right) {
        if (left < 0) return " at the system's volume";
        String v = Math.round(left * 100) + "%" + (left == right ? "" : "/" + Math.round(right * 100) + "%");
        return " at " + v + " volume" + (left == 0 && right == 0 ? " (silent)" : "");
    }

    /** Vibrations since the last look: the vibrator's last one, a view's haptic feedback. */
    static void feel() {
        listen();
        Object last = Reflect.staticField("org.robolectric.shadows.ShadowVibrator", "vibrationAttributesFromLastVibration");
        if (last != null && last != lastVibration) {
            heard.add("vibration: " + Reflect.staticField("org.robolectric.shadows.ShadowVibrator", "milliseconds") + " ms");
        }
        lastVibration = last;
        for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) haptics(w);
    }

    private static void haptics(View v) {
        Object shadow = Shadow.extract(v);
        try {
            java.lang.reflect.Field f = field(shadow.getClass());
            f.setAccessible(true);
            int fed = f.getInt(shadow);
            if (fed != -1) {
                heard.add("vibration: haptic feedback " + fed);
                f.setInt(shadow, -1);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) haptics(((ViewGroup) v).getChildAt(i));
        }
    }

    private static java.lang.reflect.Field field(Class<?> c) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField("hapticFeedbackPerformed");
            } catch (NoSuchFieldException e) {
                // up to ShadowView
            }
        }
        throw new NoSuchFieldException("hapticFeedbackPerformed");
    }

    /** A skin's key sounds played since the last look (the SoundPool manager's pools' playbacks). */
    static void skinSounds() {
        Object manager = Reflect.staticField("app.sound.SoundPoolManager", "instance");
        if (manager == null) return;
        @SuppressWarnings("unchecked")
        Map<String, Integer> ids = (Map<String, Integer>) Reflect.declaredField(manager, "soundIds");
        for (String name : new String[] {"soundPool", "previewSoundPool"}) {
            SoundPool pool = (SoundPool) Reflect.declaredField(manager, name);
            if (pool == null) continue;
            @SuppressWarnings("unchecked")
            List<Object> playbacks = (List<Object>) Reflect.declaredField(Shadow.extract(pool), ShadowSoundPool.class, "playedSounds");
            List<Object> copy;
            synchronized (playbacks) {
                copy = new ArrayList<>(playbacks);
            }
            int seen = played.getOrDefault(pool, 0);
            for (int i = seen; i < copy.size(); i++) {
                int id = (Integer) Reflect.field(copy.get(i), "soundId");
                String sound = String.valueOf(id);
                if (ids != null) {
                    for (Map.Entry<String, Integer> e : ids.entrySet()) if (e.getValue() == id) sound = e.getKey();
                }
                heard.add("sound: skin's \"" + sound + "\"" + volume((Float) Reflect.field(copy.get(i), "leftVolume"),
                        (Float) Reflect.field(copy.get(i), "rightVolume")));
            }
            played.put(pool, copy.size());
        }
    }

    private static final Map<SoundPool, java.util.Set<Integer>> loaded = new IdentityHashMap<>();

    /**
     * The sound files and resources the SoundPool manager's pool was asked to load, loaded as a
     * phone's pool decodes them: its listener told (a file that isn't there fails). True where one was.
     */
    static boolean loadSounds() {
        Object manager = Reflect.staticField("app.sound.SoundPoolManager", "instance");
        SoundPool pool = manager == null ? null : (SoundPool) Reflect.declaredField(manager, "soundPool");
        if (pool == null) return false;
        ShadowSoundPool shadow = Shadow.extract(pool);
        android.util.SparseArray<?> paths = (android.util.SparseArray<?>) Reflect.declaredField(shadow, ShadowSoundPool.class, "idToPaths");
        android.util.SparseIntArray res = (android.util.SparseIntArray) Reflect.declaredField(shadow, ShadowSoundPool.class, "idToRes");
        java.util.Set<Integer> done = loaded.computeIfAbsent(pool, p -> new java.util.HashSet<>());
        boolean any = false;
        for (int i = 0; i < paths.size(); i++) {
            if (!done.add(paths.keyAt(i))) continue;
            String path = (String) paths.valueAt(i);
            shadow.notifyPathLoaded(path, new java.io.File(path).isFile());
            any = true;
        }
        for (int i = 0; i < res.size(); i++) {
            if (!done.add(res.keyAt(i))) continue;
            shadow.notifyResourceLoaded(res.valueAt(i), true);
            any = true;
        }
        return any;
    }

    /** Prints what was heard and felt since the last command, each with its count. */
    static void print(Session s) {
        feel();
        skinSounds();
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (heard) {
            for (String h : heard) counts.merge(h, 1, Integer::sum);
            heard.clear();
        }
        counts.forEach((h, n) -> s.out.println(h + (n > 1 ? " (" + n + " times)" : "")));
    }
}
