/*
 * Static helpers that load theme files either from the app's assets or from the file system,
 * chosen per call by fromAssets. loadDensityBitmap asks resolveDensityPath for an hdpi or xxhdpi
 * variant next to the requested file, sets decode densities so the image matches the screen, and
 * hands off to decodeBitmap, which retries with coarser sampling after running out of memory. The
 * other helpers open streams, test whether assets are present and read whole text files, printing
 * failures and returning null, false or the text read so far.
 */
package app.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BitmapLoader {

    public static Bitmap loadDensityBitmap(Context context, boolean fromAssets, String path,
            int targetDensity) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int densityDpi = dm.densityDpi;

        // correct path as per density
        String res = resolveDensityPath(path, densityDpi);
        // A variant found on disk is taken as already drawn for this screen, so both densities
        // become equal and no rescaling happens; e.g. on a 480 dpi device with targetDensity 320,
        // a found variant gives 480 to 480, while the original path is scaled 320 to 480 (1.5x).
        if (!res.equals(path)) {
            targetDensity = densityDpi;
            path = res;
        }

        opt.inDensity = targetDensity;
        opt.inTargetDensity = densityDpi;

        return decodeBitmap(path, context, fromAssets, opt);
    }

    /**
     * Loops until a bitmap appears or a stop condition is hit: a null decode, an I/O error, or a
     * sample size past 4. A null opt gets fresh options with sample size 1.
     */
    public static Bitmap decodeBitmap(String path, Context context, boolean fromAssets,
            BitmapFactory.Options opt) {
        Bitmap bitmap = null;
        if (opt == null) {
            opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
        }

        InputStream input = null;
        while (bitmap == null) {
            try {
                if (fromAssets) {
                    input = context.getAssets().open(path);
                    bitmap = BitmapFactory.decodeStream(input);
                } else {
                    bitmap = BitmapFactory.decodeFile(path, opt);
                }
                if (bitmap == null) {
                    break;
                }

            } catch (OutOfMemoryError E) {
                // Starting from 1, the attempts run at sample sizes 1, 2 and 4; the next doubling
                // to 8 ends the loop and null is returned. A sample size of 0 counts as 1, so it
                // becomes 2.
                opt.inSampleSize = Math.max(1, opt.inSampleSize) * 2;
                if (opt.inSampleSize > 4) {
                    break;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                break;
            } finally {

                if (input != null) {
                    try {
                        input.close();
                        input = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
        return bitmap;
    }

    /**
     * Inserts a density folder before the file name: at or below 240 dpi 'a/b/c.png' becomes
     * 'a/b/hdpi/c.png', at or above 480 dpi it becomes 'a/b/xxhdpi/c.png', and densities in
     * between keep the path. If the variant file does not exist, the input comes back unchanged,
     * so callers detect a variant by comparing with their input.
     */
    public static String resolveDensityPath(String path, int densityDpi) {
        String fpath = "";
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            fpath = path.substring(path.lastIndexOf("/") + 1);
            fpath = path.replace(fpath, "hdpi/" + fpath);
        } else if (densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            fpath = path.substring(path.lastIndexOf("/") + 1);
            fpath = path.replace(fpath, "xxhdpi/" + fpath);
        } else {
            fpath = path;
        }
        File file = new File(fpath);
        if (!file.exists()) {
            fpath = path;
        }
        return fpath;
    }

    public static InputStream openStream(String path, Context context, boolean fromAssets) {
        InputStream input = null;
        try {
            if (fromAssets && context != null) {
                input = context.getAssets().open(path);
            } else {
                input = new FileInputStream(path);
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return input;
    }

    /**
     * True whenever listing returns any array, even an empty one; false only when listing throws
     * or yields null.
     */
    public static boolean assetExists(Context context, String path) {
        boolean exists = false;
        try {
            String[] list = context.getAssets().list(path);
            if (list != null) {
                exists = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return exists;
    }

    /**
     * True only when the asset opens and its stream then closes without error.
     */
    public static boolean canOpenAsset(Context context, String path) {
        boolean exists = false;
        InputStream input = null;
        try {
            input = context.getAssets().open(path);
            if (input == null) {
                return exists;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return exists;
        }
        try {
            input.close();
            exists = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Lines are rejoined with '\n', so a final newline is always added and CR LF endings come back
     * as LF. On any failure the text read so far is returned, which is empty if nothing was read.
     */
    public static String readText(String path, Context context, boolean fromAssets) {
        InputStream input = null;
        BufferedReader readerBf = null;
        String data = "";
        try {
            if (fromAssets) {
                input = context.getAssets().open(path);
            } else {
                input = new FileInputStream(path);
            }

            readerBf = new BufferedReader(new InputStreamReader(input));
            String line;

            while ((line = readerBf.readLine()) != null) {
                data = data + line + "\n";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (readerBf != null) {
                    readerBf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
