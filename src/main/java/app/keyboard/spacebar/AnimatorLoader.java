/*
 * Turns JSON text into Android property animators. The three public loaders open a raw resource, a
 * file path or an asset and hand the stream to readAnimators, which reads it all into a string;
 * parseAnimators then builds one AnimatorSet per element of the top-level JSON array through
 * buildAnimatorSet. Each stream is closed in a finally block. A loader returns null when its input
 * is absent, can't be opened or is empty; otherwise it returns a list that may be shorter than the
 * array if parsing stops on a bad value.
 */
package app.keyboard.spacebar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.RawRes;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.util2.ErrorReporter;
import app.util2.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimatorLoader {

    /**
     * Each object in the "animators" array becomes one ObjectAnimator, and all of them play
     * together in the returned set; no target is set here. For example
     * {"name":"alpha","type":"float","from":"0","to":"1","duration":300} gives a float animator
     * from 0 to 1 over 300 ms with no delay or repeat, since optInt gives 0 for missing keys.
     */
    private static Animator buildAnimatorSet(JSONObject config) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        JSONArray array = config.optJSONArray("animators");
        int count = array == null ? 0 : array.length();
        for (int i = 0; i < count; i++) {
            ObjectAnimator anim = new ObjectAnimator();
            JSONObject obj = array.optJSONObject(i);
            String type = obj.optString("type");
            anim.setPropertyName(obj.optString("name"));
            // A type other than "int" or "float" leaves the animator without values.
            switch (type) {
                case "int":
                    anim.setIntValues(obj.optInt("from"), obj.optInt("to"));
                    break;
                case "float":
                    // Float values are parsed from strings, so a missing or non-numeric value
                    // throws NumberFormatException, which ends the whole parse in parseAnimators.
                    anim.setFloatValues(Float.valueOf(obj.optString("from")), Float.valueOf(obj.optString("to")));
                    break;
            }
            anim.setDuration(obj.optInt("duration"));
            anim.setStartDelay(obj.optInt("delay"));
            anim.setRepeatCount(obj.optInt("repeatCount"));
            String interpolatorName = obj.optString("interpolator");
            if (!TextUtils.isEmpty(interpolatorName)) {
                try {
                    // The name must be a loadable Interpolator class with a public no-argument
                    // constructor. A missing class, a failed construction or a failed cast falls
                    // back to DecelerateInterpolator, as does an empty name.
                    Class<?> interpolatorClass = Class.forName(interpolatorName);
                    anim.setInterpolator((Interpolator) interpolatorClass.newInstance());
                } catch (Exception e) {
                    anim.setInterpolator(new DecelerateInterpolator());
                }
            } else {
                anim.setInterpolator(new DecelerateInterpolator());
            }
            animators.add(anim);
        }
        set.playTogether(animators);
        return set;
    }

    public static List<Animator> loadAnimatorsFromRaw(Context context, @RawRes int rawId) {
        // A zero id or a null context returns null before any resource lookup.
        if (rawId == 0 || context == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(rawId);
            return readAnimators(inputStream);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static List<Animator> loadAnimatorsFromFile(String path) {
        if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            return readAnimators(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static List<Animator> loadAnimatorsFromAssets(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            return readAnimators(inputStream);
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static List<Animator> parseAnimators(String jsonStr) {
        List<Animator> animators = new ArrayList<>();
        // Both catch blocks pass the error to ErrorReporter and still return the list built so
        // far, so sets from earlier entries survive a later bad entry.
        try {
            JSONArray array = new JSONArray(jsonStr);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject config = array.optJSONObject(i);
                Animator anim = buildAnimatorSet(config);
                animators.add(anim);
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
        } catch (NumberFormatException e) {
            ErrorReporter.report(e);
        }
        return animators;
    }

    private static List<Animator> readAnimators(InputStream stream) {
        // The whole stream is read as text, and an empty result yields null rather than an empty
        // list.
        String jsonStr = FileUtils.readReader(new InputStreamReader(stream));
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return parseAnimators(jsonStr);
    }
}
