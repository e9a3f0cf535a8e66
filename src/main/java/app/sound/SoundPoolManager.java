/*
 * Loads keyboard-skin sounds into an Android SoundPool and plays a "preview" sound once it has
 * loaded. Loads asked for before a pool exists are queued as LoadTask entries; initSoundPool
 * builds the pool on a new thread and then posts message 4626 to the main-looper handler, which
 * drains the queue by calling the load methods again. Loads and plays run on two single-thread
 * executors. soundIds maps a sound name to its sample id, loadedIds marks ids whose load
 * completed, and a sound plays only when both hold it. release and unloadAll tear this state down.
 */
package app.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.RequiresApi;

import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.ResourceUtils;

import prefs.SkinPreference;
import prefs.UserPreference;

@RequiresApi(api = Build.VERSION_CODES.FROYO)
public final class SoundPoolManager implements SoundPool.OnLoadCompleteListener {
    /**
     * True from the start of a pool build until the drain message runs; it stops initSoundPool
     * from starting a second build while more loads are queued.
     */
    private volatile boolean initializing;
    private boolean musicEnabled;
    /**
     * Loads asked for while soundPool is null, drained first in, first out by processLoadTasks.
     */
    private LinkedList<LoadTask> pendingTasks;
    /**
     * Read through getVolume; playSound falls back to it when given a negative volume.
     */
    private int volume;

    private ExecutorService playExecutor;
    private ExecutorService loadExecutor;
    /**
     * Name to sample id, added only when load returns a nonzero id.
     */
    private Map<String, Integer> soundIds;
    /**
     * Sample id to load status, added only by onLoadComplete on success, so a key here means the
     * sample can be played.
     */
    private Map<Integer, Integer> loadedIds;

    /**
     * After a build both fields hold the same pool: load methods and playSound treat a non-null
     * soundPool as ready, while loads and unloads go through previewSoundPool.
     */
    private SoundPool soundPool;
    private SoundPool previewSoundPool;
    private static volatile SoundPoolManager instance;
    private SoundHandler handler;

    /**
     * Sample id of the most recent successful load; unloadAll compares it with 200 to choose
     * between unloading and a full release.
     */
    private int lastLoadedId;
    /**
     * True during release and unloadAll, so playSound skips playing while the maps are being
     * cleared.
     */
    private volatile boolean releasing;

    /**
     * On the main looper: getInstance may first run on the theme's worker thread.
     */
    private static class SoundHandler extends Handler {
        /**
         * Once the manager is collected, handleMessage does nothing.
         */
        WeakReference<SoundPoolManager> owner;

        SoundHandler(SoundPoolManager manager) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SoundPoolManager manager  = owner.get();
            if (manager != null) {
                switch (message.what) {
                    // The one message code used: posted by initSoundPool and removed by release
                    // and unloadAll.
                    case 4626:
                        manager.processLoadTasks();
                        break;
                }
            }
        }
    }

    /**
     * Type 1 loads a raw resource by context and name, 2 a file path, 3 an asset path; path tasks
     * leave context null and raw tasks leave path null.
     */
    private static class LoadTask {
        String path;
        Context context;
        String soundName;
        int type;

        LoadTask(int type, Context context, String name) {
            this.type = type;
            this.context = context;
            this.soundName = name;
        }

        LoadTask(int type, String path, String name) {
            this.type = type;
            this.path = path;
            this.soundName = name;
        }
    }

    private SoundPoolManager() {
        this.soundIds = new ConcurrentHashMap<>();
        this.loadedIds = new ConcurrentHashMap<>();
        this.playExecutor = Executors.newSingleThreadExecutor();
        this.loadExecutor = Executors.newSingleThreadExecutor();
        this.lastLoadedId = 0;
        this.releasing = false;
        this.initializing = false;
        this.pendingTasks = new LinkedList<>();
        this.handler = new SoundHandler(this);
        // With a null theme the instanceof test is false, so the switch key depends only on the
        // theme type.
        updateVolumeAndSwitch(null);
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    public static SoundPoolManager getInstance() {
        if (instance == null) {
            synchronized (SoundPoolManager.class) {
                if (instance == null) {
                    instance = new SoundPoolManager();
                }
            }
        }
        return instance;
    }

    private void processLoadTasks() {
        // Cleared first, so a load that again finds no pool can start a new build instead of being
        // blocked.
        this.initializing = false;
        while (this.pendingTasks != null && this.pendingTasks.peek() != null) {
            Logger.debugTag("PreViewAudioManager", "handleLoadSoundTasks");
            LoadTask task = this.pendingTasks.poll();
            // Each call now sees soundPool set and hands its work to loadExecutor; tasks of any
            // other type are polled and dropped.
            if (task.type == 1) {
                loadRawSound(task.context, task.soundName);
            } else if (task.type == 2) {
                loadSoundFromPath(task.path, task.soundName);
            } else if (task.type == 3) {
                loadSoundFromAssets(task.path, task.soundName);
            }
        }
    }

    private void loadPreviewFromPath(String path) {
        // E.g. "assets/skins/a" loads asset "skins/a/res/raw/preview.ogg", while "/x/skin" loads
        // file "/x/skin/res/raw/preview.ogg".
        if (path.startsWith("assets")) {
            loadSoundFromAssets(path.replaceFirst("assets/", "") + "/res/raw/", "preview");
        } else {
            loadSoundFromPath(path + "/res/raw/", "preview");
        }
    }

    private void playSound(String soundType, int soundVolume) {
        if (this.soundIds == null) {
            return;
        }
        // Checked again on the play thread, because release may clear the maps after schedulePlay
        // queued this call.
        if (!this.releasing && this.soundIds.containsKey(soundType) && this.loadedIds.containsKey(this.soundIds.get(soundType))) {
            int id = this.soundIds.get(soundType);
            SoundPool pool = this.soundPool;
            if (id != -1 && pool != null) {
                // E.g. -1 uses the stored volume, 50, giving 0.5f; the preview default of 10 gives
                // 0.1f. Both channels get the same volume, with priority 1, no loop and normal
                // rate.
                soundVolume = soundVolume < 0 ? this.volume : soundVolume;
                float volume = soundVolume / 100.0f;
                pool.play(id, volume, volume, 1, 0, 1.0f);
            }
        }
    }

    private void updateVolumeAndSwitch(ThemeConfig theme) {
        this.volume = getVolume(App.requireInstance());
        // A built-in theme or theme type 1 reads the default-theme switch, any other theme the
        // general one; both default to false.
        if ((theme instanceof BuiltInTheme) || ThemeManager.getInstance().getThemeType() == 1) {
            this.musicEnabled = UserPreference.getBoolean(App.requireInstance(), "key_keyboard_default_theme_music_enable_switch", false);
        } else {
            this.musicEnabled = UserPreference.getBoolean(App.requireInstance(), "key_keyboard_music_enable_switch", false);
        }
    }

    public int getVolume(Context context) {
        // Theme type 1 reads the default-theme key, any other type the general key; both default
        // to 50.
        return ThemeManager.getInstance().getThemeType() == 1 ? UserPreference.getInt(context, "key_keyboard_default_theme_music_volume", 50) : UserPreference.getInt(context, "key_keyboard_music_volume", 50);
    }

    public void loadSoundFromAssets(final String resPath, final String soundName) {
        if (this.soundPool != null) {
            final String assetPath = resPath + soundName + ".ogg";
            // Checked here and again on loadExecutor: that executor is single-threaded, so a
            // duplicate request queued before the first load finished is dropped at the inner
            // check.
            if (!this.soundIds.containsKey(soundName)) {
                this.loadExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            if (!SoundPoolManager.this.soundIds.containsKey(soundName)) {
                                int id = 0;
                                // id stays 0 when no pool exists, and a zero id is not recorded,
                                // so the name can be loaded again later.
                                if (SoundPoolManager.this.previewSoundPool != null) {
                                    AssetFileDescriptor afd = App.requireInstance().getAssets().openFd(assetPath);
                                    try {
                                        id = SoundPoolManager.this.previewSoundPool.load(afd, 0);
                                    } finally {
                                        afd.close();
                                    }
                                }
                                if (id != 0) {
                                    SoundPoolManager.this.soundIds.put(soundName, id);
                                }
                                int audition_sound_volume = SkinPreference.getInt(App.requireInstance(), "key_custom_skin_preview_music_volume", 10);
                                // Plays only if onLoadComplete has already marked the id;
                                // otherwise onLoadComplete's own call starts the preview.
                                SoundPoolManager.this.schedulePlay("preview", true, audition_sound_volume);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // Queued, then a pool is built; the drain calls this method again with the same
            // arguments.
            this.pendingTasks.add(new LoadTask(3, resPath, soundName));
            initSoundPool();
        }
    }

    public void loadSoundFromPath(final String resPath, final String soundName) {
        if (this.soundPool != null) {
            final String soundPath = resPath + soundName + ".ogg";
            if (!this.soundIds.containsKey(soundName)) {
                this.loadExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            if (!SoundPoolManager.this.soundIds.containsKey(soundName)) {
                                int id = 0;
                                if (SoundPoolManager.this.previewSoundPool != null) {
                                    id = SoundPoolManager.this.previewSoundPool.load(soundPath, 0);
                                }
                                if (id != 0) {
                                    SoundPoolManager.this.soundIds.put(soundName, id);
                                }
                                int audition_sound_volume = SkinPreference.getInt(App.requireInstance(), "key_custom_skin_preview_music_volume", 10);
                                SoundPoolManager.this.schedulePlay("preview", true, audition_sound_volume);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            this.pendingTasks.add(new LoadTask(2, resPath, soundName));
            initSoundPool();
        }
    }

    public void loadRawSound(final Context context, final String key) {
        if (this.soundPool != null) {
            // The resource id is looked up on the calling thread; unlike the path loads, this one
            // schedules no preview play.
            final int resId = ResourceUtils.getIdentifier(context, "raw", key);
            if (!this.soundIds.containsKey(key)) {
                this.loadExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            if (!SoundPoolManager.this.soundIds.containsKey(key)) {
                                int id = 0;
                                if (SoundPoolManager.this.previewSoundPool != null) {
                                    id = SoundPoolManager.this.previewSoundPool.load(context, resId, 0);
                                }
                                if (id != 0) {
                                    SoundPoolManager.this.soundIds.put(key, id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            this.pendingTasks.add(new LoadTask(1, context, key));
            initSoundPool();
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 is success; a failed load never enters loadedIds, so its sample never plays.
        if (status == 0) {
            this.lastLoadedId = sampleId;
            this.loadedIds.put(sampleId, status);
            int audition_sound_volume = SkinPreference.getInt(App.requireInstance(), "key_custom_skin_preview_music_volume", 10);
            // Every successful load, raw sounds included, retries the preview; schedulePlay does
            // nothing unless "preview" itself has loaded.
            schedulePlay("preview", true, audition_sound_volume);
        }
    }

    public void schedulePlay(final String soundName, boolean playable, final int volume) {
        // Nothing is queued when playable is false or the name is null.
        if (this.soundIds != null && this.loadedIds != null && playable && soundName != null) {
            Integer integer = this.soundIds.get(soundName);
            // Skips queueing work that playSound would reject; playSound repeats the check on the
            // play thread.
            if (integer != null && this.soundIds.containsKey(soundName) && this.loadedIds.containsKey(integer)) {
                this.playExecutor.execute(new Runnable() {
                    public void run() {
                        SoundPoolManager.this.playSound(soundName, volume);
                    }
                });
            }
        }
    }


    public void loadPreviewSounds(String previewSkinPath) {
        loadPreviewFromPath(previewSkinPath);
    }

    public void release() {
        this.releasing = true;
        // soundPool is nulled first, so new loads queue for a rebuild instead of using the pool
        // being released.
        this.soundPool = null;
        this.initializing = false;
        this.lastLoadedId = 0;
        if (this.previewSoundPool != null) {
            // The listener is removed before the pool is released, so no completion callback
            // writes into the maps being cleared.
            this.previewSoundPool.setOnLoadCompleteListener(null);
            this.previewSoundPool.release();
            this.previewSoundPool = null;
        }
        this.loadedIds.clear();
        this.soundIds.clear();
        this.pendingTasks.clear();
        // A pending drain message is dropped so processLoadTasks does not run against the cleared
        // state.
        this.handler.removeMessages(4626);
        this.releasing = false;
    }

    public void unloadAll() {
        this.releasing = true;
        // E.g. lastLoadedId 150: each loaded sample is unloaded and the maps are cleared, but the
        // pool is kept; at 200 or more, release drops the pool and the next load queues a rebuild.
        if (this.lastLoadedId < 200) {
            Collection<Integer> values = this.soundIds.values();
            if (this.soundPool != null) {
                for (Integer intValue : values) {
                    int id = intValue.intValue();
                    // Only ids marked as loaded are unloaded; names whose load never completed are
                    // just dropped with the map.
                    if (this.loadedIds.containsKey(Integer.valueOf(id)) && this.previewSoundPool != null) {
                        this.previewSoundPool.unload(id);
                    }
                }
            }
            this.loadedIds.clear();
            this.soundIds.clear();
            this.pendingTasks.clear();
            this.handler.removeMessages(4626);
        } else {
            release();
        }
        this.releasing = false;
    }

    public void initSoundPool() {
        if (this.soundPool != null && !this.pendingTasks.isEmpty()) {
            // Loads queued as this pool's build finished (its replay had run) go to it: it stays.
            this.handler.sendEmptyMessage(4626);
        } else if (!this.initializing) {
            // The old pool and maps are dropped before a new pool is built, not the loads queued
            // for it.
            if (this.pendingTasks.isEmpty()) {
                release();
            }
            // Set before the thread starts, so calls made during the build only queue their loads.
            this.initializing = true;
            new Thread(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            AudioAttributes.Builder builder = new AudioAttributes.Builder();
                            // The older constructor also uses STREAM_SYSTEM and 10 streams.
                            builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                            builder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
                            SoundPoolManager.this.previewSoundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(builder.build()).build();
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    } else {
                        SoundPoolManager.this.previewSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
                    }
                    // soundPool is assigned only after previewSoundPool exists, which is what lets
                    // the load methods stop queueing.
                    SoundPoolManager.this.soundPool = SoundPoolManager.this.previewSoundPool;
                    SoundPoolManager.this.soundPool.setOnLoadCompleteListener(SoundPoolManager.this);
                    // The drain is posted to the main looper, so the queued loads are replayed
                    // there once the pool is ready.
                    SoundPoolManager.this.handler.sendEmptyMessage(4626);
                }
            }).start();
        }
    }
}
