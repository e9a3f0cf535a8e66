/*
 * Loads keyboard animation settings from JSON text held in a file path, an app asset or a raw
 * resource. The text must be a JSON array, and each object becomes one AnimatorParams. That object
 * holds image choices, count, duration, repeat and delay, plus one AnimatorsBean per entry of its
 * animators array, describing a property to animate between two values. Numeric settings are kept
 * as RandomValue, so a setting written as a random range yields a fresh value each time getHigh is
 * read. Each public reading method returns null for an empty path or a zero raw id.
 */
package com.baidu.simeji.inputview.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.RawRes;

import com.baidu.simeji.annotations.NoProguard;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.SizeParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Animation Config loaded from files
 */
public final class AnimatorParams {

    /**
     * Image resource
     */
    @SuppressWarnings("WeakerAccess")
    public String image;
    /**
     * Image resources
     */
    @SuppressWarnings("WeakerAccess")
    public List<String> images;
    /**
     * Read from the root's "count" key, like duration and delay, as either a fixed value or a
     * random range.
     */
    @SuppressWarnings("WeakerAccess")
    public RandomValue<Integer> count;
    @SuppressWarnings("WeakerAccess")
    public RandomValue<Integer> duration;
    /**
     * Parsed strictly from the "repeat" key, so it is a single fixed number rather than a range.
     */
    @SuppressWarnings("WeakerAccess")
    public int repeat;
    @SuppressWarnings("WeakerAccess")
    public RandomValue<Integer> delay;
    /**
     * AnimatorBeans: to be animated properties
     */
    @SuppressWarnings("WeakerAccess")
    public List<AnimatorsBean> animators = new ArrayList<>();
    /**
     * Random index into the images
     */
    public RandomValue<Integer> imageIndex;

    /**
     * Returns the whole file as text, or null for an empty path or a missing file. The stream is
     * closed whether or not reading succeeds.
     */
    public static String readFileText(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        FileInputStream fis = null;
        String s = null;
        try {
            fis = new FileInputStream(file);
            s = readStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Same contract as readFileText, but it reads from the app's assets; any IOException,
     * including a missing asset, yields null.
     */
    public static String readAssetText(Context context, String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }
        InputStream open = null;
        String s = null;
        try {
            open = context.getAssets().open(assetPath);
            s = readStream(open);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    private static AnimatorParams parseAnimator(JSONObject root) {
        AnimatorParams animatorParams = new AnimatorParams();
        // The org.json opt getters return an empty string or null instead of throwing, so missing
        // keys do not abort parsing.
        JSONArray animators = root.optJSONArray("animators");
        animatorParams.duration = new RandomValue.RandomInt(root.optString("duration"));
        animatorParams.count = new RandomValue.RandomInt(root.optString("count"));
        animatorParams.image = root.optString("image");
        animatorParams.repeat = SizeParser.parseSizeStrict(root.optString("repeat"));
        animatorParams.delay = new RandomValue.RandomInt(root.optString("delay"));
        JSONArray images = root.optJSONArray("images");
        int length = images == null ? 0 : images.length();
        if (length > 0) {
            animatorParams.images = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                animatorParams.images.add(images.optString(i));
            }
            // The index range spans the image count, e.g. 3 images give random(0,3); getImage
            // guards against a draw equal to the list size.
            animatorParams.imageIndex = new RandomValue.RandomInt("random(0," + length + ")");
        }
        int animatorCount = animators == null ? 0 : animators.length();
        for (int i = 0; i < animatorCount; i++) {
            AnimatorsBean animatorsBean = new AnimatorsBean();
            JSONObject animator = animators.optJSONObject(i);
            animatorsBean.type = animator.optString("type");
            // Only "int" and "float" set name, from and to. Any other type leaves them null, while
            // the timing fields below are still filled.
            switch (animatorsBean.type) {
                case "int":
                    animatorsBean.name = animator.optString("name");
                    animatorsBean.from = new RandomValue.RandomInt(animator.optString("from"));
                    animatorsBean.to = new RandomValue.RandomInt(animator.optString("to"));
                    break;
                case "float":
                    animatorsBean.name = animator.optString("name");
                    animatorsBean.from = new RandomValue.RandomFloat(animator.optString("from"));
                    animatorsBean.to = new RandomValue.RandomFloat(animator.optString("to"));
                    break;
            }
            animatorsBean.duration = new RandomValue.RandomInt(animator.optString("duration"));
            animatorsBean.delay = new RandomValue.RandomInt(animator.optString("delay"));
            animatorsBean.repeatCount = new RandomValue.RandomInt(animator.optString("repeatCount"));
            animatorsBean.randomStart = animator.optInt("randomStart");
            animatorsBean.randomEnd = animator.optInt("randomEnd");
            String interpolator = animator.optString("interpolator");
            if (!TextUtils.isEmpty(interpolator)) {
                try {
                    // Only instantiate classes that really are interpolators
                    Class<?> interpolatorClass = Class.forName(interpolator, false, AnimatorParams.class.getClassLoader());
                    animatorsBean.interpolator = Interpolator.class.isAssignableFrom(interpolatorClass)
                            ? (Interpolator) interpolatorClass.newInstance() : new LinearInterpolator();
                } catch (Exception ignore) {
                    animatorsBean.interpolator = new LinearInterpolator();
                }
            } else {
                animatorsBean.interpolator = new LinearInterpolator();
            }
            animatorParams.animators.add(animatorsBean);
        }
        return animatorParams;
    }

    /**
     * A zero id or a null context returns null. The stream is closed in finally even when parsing
     * fails, and a failed resource lookup in openRawResource propagates to the caller.
     */
    public static List<AnimatorParams> loadAnimatorsFromRaw(Context context, @RawRes int rawId) {
        if (rawId == 0 || context == null) {
            return null;
        }
        InputStream openRawResource = null;
        try {
            openRawResource = context.getResources().openRawResource(rawId);
            return parseStream(openRawResource);
        } finally {
            if (openRawResource != null) {
                try {
                    openRawResource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for an empty path, a missing file or empty content; otherwise it returns the
     * parsed list.
     */
    public static List<AnimatorParams> loadAnimatorsFromFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        List<AnimatorParams> animatorParams = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            animatorParams = parseStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return animatorParams;
    }

    private static String readStream(InputStream stream) {
        return FileUtils.readReader(new InputStreamReader(stream));
    }

    /**
     * Malformed text is reported and gives an empty list, since the JSONArray constructor is the
     * only step here that can throw JSONException.
     */
    private static List<AnimatorParams> parseAnimatorList(String jsonText) {
        List<AnimatorParams> animatorParamsList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonText);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                animatorParamsList.add(AnimatorParams.parseAnimator(jsonArray.optJSONObject(i)));
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        return animatorParamsList;
    }

    private static List<AnimatorParams> parseStream(InputStream stream) {
        // The whole stream is read before parsing, and empty text gives null rather than an empty
        // list.
        String s = readStream(stream);
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return parseAnimatorList(s);
    }

    public String getImage() {
        // Without an images list, the single image field is returned.
        if (images == null || images.size() == 0) {
            return image;
        }
        // A fresh random index is drawn on each call. If it reaches the list size it falls back to
        // 0, e.g. size 3 and a draw of 3 give index 0.
        int idx = imageIndex == null ? 0 : imageIndex.getHigh();
        if (idx >= images.size()) {
            idx = 0;
        }
        return images.get(idx);
    }

    @Override
    public String toString() {
        return "AnimatorParams{" +
               "image='" + image + '\'' +
               ", images = " + images +
               ", count=" + count +
               ", duration=" + duration +
               ", reGenerate=" + repeat +
               ", delay=" + delay +
               ", animators=" + animators +
               '}';
    }

    /**
     * Property
     */
    @SuppressWarnings("WeakerAccess")
    @NoProguard
    public static class AnimatorsBean {

        /**
         * Type of property
         */
        public String type;
        /**
         * Name of property
         */
        public String name;
        /**
         * Property start value
         */
        public RandomValue from;
        /**
         * Property end value
         */
        public RandomValue to;
        /**
         * Duration of property animating
         */
        public RandomValue<Integer> duration;
        /**
         * Delay for property animating
         */
        public RandomValue<Integer> delay;
        /**
         * Interpolator for property animating
         */
        public Interpolator interpolator;
        /**
         * Repeat times for property animating
         */
        public RandomValue<Integer> repeatCount;
        /**
         * randomStart and randomEnd are plain ints read with optInt, so each is 0 when its key is
         * missing.
         */
        public int randomStart;
        public int randomEnd;
    }
}
