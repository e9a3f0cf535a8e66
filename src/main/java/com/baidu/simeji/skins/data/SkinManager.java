package com.baidu.simeji.skins.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.DataSource;
import app.flow.Supplier;
import app.util2.WorkerThreadPool;
import broadcast.PackageChangeReceiver;
import prefs.UserPreference;
import skin.SkinItem;
import util.PackageQueryCache;

/**
 * The sticker packages on the device: installed sticker apps (a package whose meta-data names a
 * "sticker_dir") and sticker zips downloaded into the "sticker" folder. The list is kept as the
 * value of this data source and its ids are saved, so the keyboard knows them before a rescan.
 */
public class SkinManager extends DataSource<List<SkinItem>> {
    public static final String TAG = SkinManager.class.getName();

    /** Set once a scan has produced the list in this process. */
    public static volatile boolean loaded;

    private static final SkinManager INSTANCE = new SkinManager();
    private volatile List<SkinItem> skins = new ArrayList<>();

    private final PackageChangeReceiver.PackageListener listener = new PackageChangeReceiver.PackageListener() {
        @Override
        public void onPackageAdded(String packageName) {
            reload();
        }

        @Override
        public void onPackageFullyRemoved(String packageName) {
            reload();
        }

        @Override
        public void onPackageReplaced(String packageName) {
            reload();
        }
    };

    private SkinManager() {
        setLoader(new Supplier<List<SkinItem>>() {
            @Override
            public List<SkinItem> get() {
                return scan();
            }
        });
        setAsync(true);
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** The zip of a downloaded sticker package. */
    public static String resolveStickerZip(Context context, String id) {
        return ExternalStrageUtil.getSubDirectory(context, "sticker") + File.separator + id + ".zip";
    }

    public PackageChangeReceiver.PackageListener getListener() {
        return listener;
    }

    public List<SkinItem> getSkins() {
        return skins;
    }

    public List<SkinItem> getSkinItems() {
        return skins;
    }

    /** Rescans off the main thread. */
    public void reload() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refreshSkins();
            }
        });
    }

    /** Rescans on the calling thread. */
    public void refreshSkins() {
        List<SkinItem> list = scan();
        skins = list;
        loaded = true;
        setValue(list);
    }

    /** Saves the ids of the current list. */
    public void syncSkins() {
        StringBuilder ids = new StringBuilder();
        for (SkinItem item : skins) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(item.id);
        }
        UserPreference.putString(App.requireInstance(), "key_sticker_packages", ids.toString());
    }

    /** Scans and saves the list. */
    public void save() {
        refreshSkins();
        syncSkins();
    }

    private List<SkinItem> scan() {
        List<SkinItem> list = new ArrayList<>();
        Context context = App.requireInstance();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = PackageQueryCache.getInstalledPackages(pm);
        if (packages != null) {
            for (PackageInfo info : packages) {
                try {
                    ApplicationInfo app = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
                    if (app.metaData != null && !TextUtils.isEmpty(app.metaData.getString("sticker_dir"))) {
                        list.add(new SkinItem(info.packageName, true));
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        File[] zips = ExternalStrageUtil.getSubDirectory(context, "sticker").listFiles();
        if (zips != null) {
            for (File zip : zips) {
                if (zip.isFile() && zip.getName().endsWith(".zip")) {
                    list.add(new SkinItem(zip.getName().substring(0, zip.getName().length() - 4), false));
                }
            }
        }
        return list;
    }
}
