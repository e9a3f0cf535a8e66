/*
 * Draws a row of rounded vertical bars centred in its bounds and animates them in one of three
 * modes chosen by setMode. setBounds lays out the columns. start() sets running, and run() keeps
 * invalidating and rescheduling itself through scheduleSelf, so draw() repaints on each tick. In
 * MODE_COLUMN, each updateAmplitude call turns an input level into per-column target heights and
 * queues a Particle tween for each changed column; drawColumns advances those tweens every frame
 * and applies them to the drawn heights. MODE_2 runs a peak back and forth across the bars, and
 * MODE_3 draws every bar at minimum height.
 */
package ui.pool;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.RandomUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

import app.util2.DisplayUtils;

public class WaveDrawable extends Drawable implements Runnable {
    /**
     * Scale for the quiet floor in updateAmplitude: levels under a tenth of it count as silence.
     */
    private static final float DEFAULT_AMPLITUDE_NORM_MAX = 1;

    /**
     * Tween durations in seconds, compared against Particle.elapsed: 0.3 s when a column shrinks
     * and 0.135 s when it grows.
     */
    private static final float ON_FINISHED_SHRINK = 0.3f;
    private static final float ON_FINISHED_GROW = 0.135f;

    /**
     * Added to every normalized spread value, so the outermost columns still get a small nonzero
     * chance and boost.
     */
    private static final float OFFSET = 0.05f;

    private static final int MODE_COLUMN = 1;
    private static final int MODE_2 = 2;
    private static final int MODE_3 = 3;
    private int mode = MODE_COLUMN;

    /**
     * Fraction of boundsHeight used in the amplitude scale that updateAmplitude passes to
     * computeAmplitudes.
     */
    private static final float RATIO = 0.8f;

    /**
     * Base width from setWidth; scaleSize compares it with columnWidth so that scaling happens
     * only once.
     */
    private int width;
    private int minHeight;
    private int columnGap;
    private int color = 0xff2f91fe;

    /**
     * Last size seen by setBounds; a change clears laidOut so that layout() rebuilds the columns.
     */
    private int boundsWidth;
    private int boundsHeight;
    private List<Column> columns;

    private int columnCount;
    private int columnWidth;

    /**
     * cycle counts completed MODE_2 sweeps, and its parity sets the direction; step is the sweep
     * position. stop() resets both.
     */
    private int cycle;
    private int step;

    /**
     * columnCount to the fourth power; dividing getSpread values by it makes them depend on
     * position relative to the row length.
     */
    private double normalizer;

    private Paint paint = new Paint();

    /**
     * Scratch arrays rebuilt on each update: active marks the columns picked this round, indexes
     * lists them, and amplitudes holds one height boost per listed entry.
     */
    private boolean[] active;
    private float[] amplitudes;
    private int[] indexes;

    private ParticlePool particlePool;

    private RectF rect;

    /**
     * Memo tables keyed by int: ncache serves getSpread and lcache serves getWeight.
     */
    private SparseArray<Double> lcache;
    private SparseArray<Double> ncache;

    private boolean laidOut;
    /**
     * Counts consecutive quiet updateAmplitude calls; it is used to skip the second and third
     * quiet call in a row.
     */
    private int idleCount;

    private boolean colorApplied = true;

    private boolean running;

    private WaveDrawable() {
        super();

        paint.setAntiAlias(true);
        paint.setColor(color);
        rect = new RectF();

        ncache = new SparseArray<>();
        lcache = new SparseArray<>();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    /**
     * Layout is rebuilt only when the width or height changes. A pure move keeps the columns,
     * because column positions are relative and the draw methods add the bounds' left and top.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        {
            int w = right - left;
            int h = bottom - top;
            if (w != boundsWidth || h != boundsHeight) {
                boundsWidth = w;
                boundsHeight = h;
                laidOut = false;
                layout();
            }
        }
    }

    /**
     * Fits as many whole column strides as the width allows and centres them in the leftover
     * space. For example, with columnWidth 6, columnGap 6 and a width of 305, there are 25 columns
     * starting at x 2. The particle pool and the column list are replaced, which drops any running
     * tweens.
     */
    private void layout() {
        if (laidOut) {
            return;
        }

        columnCount = boundsWidth / (columnWidth + columnGap);
        particlePool = new ParticlePool(columnCount + 1);
        normalizer = Math.pow(columnCount, 4);

        int curx = (boundsWidth - columnCount * (columnWidth + columnGap)) / 2;
        columns = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            Column column = new Column();
            column.left = curx;
            column.centerY = boundsHeight / 2;
            column.width = columnWidth;
            column.height = minHeight;
            column.particles = new ArrayList<>();
            columns.add(column);

            curx += columnWidth + columnGap; // 列间距
        }

        active = new boolean[columnCount];
        int l = columnCount;
        // amplitudes and indexes get at least 62 slots even when there are fewer columns;
        // computeAmplitudes writes every slot.
        if (l < 62) l = 62;
        amplitudes = new float[l];
        indexes = new int[l];

        laidOut = true;
    }

    /**
     * Pending copies of this runnable are removed first, so repeated start() or run() calls never
     * leave two callbacks queued.
     */
    @Override
    public void run() {
        unscheduleSelf(this);
        if (!running) {
            return;
        }
        invalidateSelf();
        // MODE_2 ticks every 25 ms and MODE_COLUMN every 16 ms; MODE_3 is not rescheduled, so it
        // gets one invalidate per start().
        switch (mode) {
            case MODE_2:
                scheduleSelf(this, SystemClock.uptimeMillis() + 25);
                break;
            case MODE_COLUMN:
                scheduleSelf(this, SystemClock.uptimeMillis() + 16);
                break;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        // Clipping keeps bars near boundsHeight and the tall MODE_2 peak inside the bounds.
        canvas.clipRect(getBounds());

        switch (mode) {
            case MODE_COLUMN:
                drawColumns(canvas);
                break;
            case MODE_2:
                drawCycling(canvas);
                break;
            case MODE_3:
                drawSweep(canvas);
                break;
        }
        canvas.restore();
    }

    /**
     * Draws every column at minHeight, centred on its centerY; step advances by two and wraps to
     * 0, but it does not change what is drawn here.
     */
    private void drawSweep(Canvas canvas) {
        Rect b = getBounds();

        for (int i = 0; i < columnCount; i++) {
            Column col = columns.get(i);

            rect.left = col.left + b.left;
            rect.right = rect.left + columnWidth;
            rect.top = (col.centerY - minHeight / 2) + b.top;
            rect.bottom = rect.top + minHeight;
            canvas.drawRoundRect(rect, 5, 5, paint);
        }

        step += 2;
        if (step >= columnCount) {
            step = 0;
        }
    }

    /**
     * The bar at step is drawn five times minHeight, the bars at step-1 and step+1 three times,
     * and every other bar at minHeight. After the last column, cycle increments, and odd cycles
     * read columns from the right, so the peak runs left to right and then back. For example, with
     * 10 columns and step 4, the bars at positions 3 and 5 are 3x and the bar at position 4 is 5x.
     */
    private void drawCycling(Canvas canvas) {
        Rect b = getBounds();

        for (int i = 0; i < columnCount; i++) {
            Column col;
            if (cycle % 2 == 0) {
                col = columns.get(i);
            } else {
                col = columns.get(columnCount - 1 - i);
            }

            rect.left = col.left + b.left;
            rect.right = rect.left + columnWidth;
            if (i == step - 2) { // medium
                rect.top = (col.centerY - minHeight / 2) + b.top;
                rect.bottom = rect.top + minHeight;
            } else if (i == step - 1) { // tall
                rect.top = (col.centerY - minHeight * 3 / 2) + b.top;
                rect.bottom = rect.top + minHeight * 3;
            } else if (i == step) { // higher
                rect.top = (col.centerY - minHeight * 5 / 2) + b.top;
                rect.bottom = rect.top + minHeight * 5;
            } else if (i == step + 1) { // tall
                rect.top = (col.centerY - minHeight * 3 / 2) + b.top;
                rect.bottom = rect.top + minHeight * 3;
            } else { // medium
                rect.top = (col.centerY - minHeight / 2) + b.top;
                rect.bottom = rect.top + minHeight;
            }

            canvas.drawRoundRect(rect, 5, 5, paint);
        }

        step++;
        if (step >= columnCount) {
            cycle++;
            step = 0;
        }
    }

    /**
     * Time advances by a fixed 16 ms per call, whatever the real frame interval is, so tween speed
     * follows how often draw runs.
     */
    private void drawColumns(Canvas canvas) {
        Rect b = getBounds();

        for (int i = 0; i < columnCount; i++) {
            Column col = columns.get(i);
            List<Particle> particles = col.particles;

            // Sums this frame's height change from all of the column's particles; overlapping
            // tweens add together.
            float offset = 0f;
            for (int k = 0; k < particles.size(); k++) {
                Particle particle = particles.get(k);
                particle.elapsed += 16f / 1000;
                // An expired particle adds whatever part of its delta is not yet applied, so its
                // increments total exactly delta. k-- keeps the loop on the element that slid into
                // slot k after the remove.
                if (particle.elapsed > particle.duration) {
                    offset += (particle.delta - particle.lastOffset);
                    particlePool.release(particles.remove(k));
                    k--;
                } else {
                    // easeCosine returns the cumulative eased value, and subtracting lastOffset
                    // turns it into this frame's step. For example, with delta 40 and duration
                    // 0.135, the value at elapsed 0.0675 is 20, so if lastOffset was 12 this frame
                    // adds 8.
                    float value = (float) easeCosine(particle.elapsed, 0, particle.delta, particle.duration);
                    float t = value;
                    value -= particle.lastOffset;
                    particle.lastOffset = t;
                    offset += value;
                }
            }

            // The height is clamped to at least minHeight. A height above the bounds is set to
            // boundsHeight minus RandomUtils.nextBounded(8) dp, drawn again each time this
            // happens. The int cast truncates, so col.height can differ from the target
            // col.amplitude.
            if (offset != 0) {
                float v = col.height + offset;
                if (v < minHeight) {
                    v = minHeight;
                } else if (v > boundsHeight) {
                    int num = RandomUtils.nextBounded(8);
                    int padBottom = DisplayUtils.dpToPx(App.requireInstance(), num);
                    v = boundsHeight - padBottom;
                }
                col.height = (int) v;
            } else if (particles.size() == 0) {
                if (col.height < minHeight) {
                    col.height = minHeight;
                }
            }

            rect.left = col.left + b.left;
            rect.top = (col.centerY - col.height / 2) + b.top;
            rect.right = rect.left + columnWidth;
            rect.bottom = rect.top + col.height;
            canvas.drawRoundRect(rect, 5, 5, paint);
        }
    }

    /**
     * stop() resets step, cycle and pending callbacks, and the first tick then runs immediately.
     */
    public void start() {
        stop();
        running = true;
        run();
    }

    public void stop() {
        running = false;
        step = 0;
        cycle = 0;
        unscheduleSelf(this);
    }

    /**
     * Only MODE_COLUMN reacts. layout() returns at once when the columns are already laid out.
     */
    public void updateAmplitude(int amp) {
        if (mode != MODE_COLUMN) {
            return;
        }
        layout();

        if (!colorApplied) {
            colorApplied = true;
            paint.setColor(color);
        }

        // The input is quantized in steps of 12.5, divided by 8 and capped at 0.6. For example,
        // amp 50 gives 4/8 = 0.5 and a rate of 2.5, and any amp of 62.5 or more gives 0.6.
        float amplitude = (float) ((int) (amp / 12.5f) / 8.0);
        if (amplitude > 0.6f) {
            amplitude = 0.6f;
        }

        float half = columnCount / 2;
        float rate = 2.0f + amplitude;

        // After a louder call, the first quiet call animates with amplitude 0.1 and rate 0.05, the
        // next two return unchanged, and from the fourth on every quiet call animates, because
        // idleCount has passed 2.
        if (amplitude < DEFAULT_AMPLITUDE_NORM_MAX * 0.1f) {
            if (idleCount > 0 && idleCount < 3) {
                idleCount++;
                return;
            }
            idleCount++;
            amplitude = DEFAULT_AMPLITUDE_NORM_MAX * 0.1f;
            rate = DEFAULT_AMPLITUDE_NORM_MAX * 0.05f;
        } else {
            idleCount = 0;
        }

        computeActive(amplitude, half);

        // max is 20 times rate plus nextPositive() % 3; with a non-negative draw, rate 2.5 gives
        // 50 to 52 and the quiet rate 0.05 gives 1 to 3. This is why the entry count is clamped to
        // at least 1.
        final int max = (int) (20 * rate) + RandomUtils.nextPositive() % 3;
        int amplitudeRandomCount = max - 1;
        if (amplitudeRandomCount <= 0) amplitudeRandomCount = 1;

        // The height scale grows with the cube root of rate: rate 2.5 gives about 1.357 ×
        // boundsHeight × 0.8.
        computeAmplitudes(half, amplitudeRandomCount, (float) Math.pow(rate, 0.333f) * boundsHeight * RATIO);

        // Only the first min(entry count, active count) shuffled active columns receive a boost.
        int activeCount = collectActive();
        if (activeCount > 1) {
            shuffle(activeCount);
        }
        animateColumns(Math.min(amplitudeRandomCount, activeCount));
    }

    /**
     * Slots at or past last are set to zero. Each other slot gets (normalized spread + OFFSET) ×
     * rate × 10, with positions past half measured from columnCount. Slot j pairs with column
     * indexes[j] in animateColumns.
     */
    private void computeAmplitudes(float half, int last, double rate) {
        for (int i = 0; i < amplitudes.length; i++) {
            if (i >= last) {
                amplitudes[i] = 0;
            } else if (i < half) {
                amplitudes[i] = (float) ((getSpread(i) / normalizer + OFFSET) * rate * 10);
            } else {
                amplitudes[i] = (float) ((getSpread(i - columnCount) / normalizer + OFFSET) * rate * 10);
            }
        }
    }

    /**
     * Each column is decided on its own through RandomUtils.isInPercent, with a percentage that
     * rises toward the middle of the row: 18(i/N)^4 on the left, 18((N-i)/N)^4 on the right, plus
     * OFFSET, times amplitude × 100. For example, with N = 10 and amplitude 0.5, column 4 gets 25
     * and column 0 gets 2.
     */
    private void computeActive(float amplitude, float half) {
        for (int i = 0; i < columnCount; i++) {
            if (i < half) {
                boolean isIndexInPercentage = RandomUtils.isInPercent((int) ((getSpread(i) / normalizer + OFFSET) * amplitude * 100));
                active[i] = isIndexInPercentage;
            } else {
                boolean b = RandomUtils.isInPercent((int) ((getSpread(i - columnCount) / normalizer + OFFSET) * amplitude * 100));
                active[i] = b;
            }
        }
    }

    /**
     * Compacts the active column indices, in ascending order, to the front of indexes and returns
     * how many there are.
     */
    private int collectActive() {
        int count = 0;
        for (int i = 0; i < columnCount; i++) {
            if (active[i]) {
                indexes[count++] = i;
            }
        }
        return count;
    }

    /**
     * Performs min(30, len) random pair swaps over the first len entries, so long lists are only
     * partly mixed. A collision x == y is moved to the next slot, so each swap exchanges two
     * distinct entries. The caller ensures len > 1.
     */
    private void shuffle(int len) {
        int m = Math.min(30, len);
        for (int i = 0; i < m; i++) {
            int x = RandomUtils.nextPositive() % len;
            int y = RandomUtils.nextPositive() % len;
            if (x == y) {
                y = (y + 1) % len;
            }
            int t = indexes[x];
            indexes[x] = indexes[y];
            indexes[y] = t;
        }
    }

    /**
     * Each target is minHeight plus every boost, halved per column of distance and capped at
     * boundsHeight. For example, a boost of 40 on column 5 adds 40 to column 5, 20 to columns 4
     * and 6, and 10 to columns 3 and 7.
     */
    private void animateColumns(int animateCount) {
        for (int i = 0; i < columnCount; i++) {
            float height = minHeight;
            // 从下标 0 开始，不包含 animateCount
            for (int j = 0; j < animateCount; j++) {
                float amp = amplitudes[j];
                double norm = getWeight(Math.abs(indexes[j] - i));
                height = (float) (height + amp * norm);
            }
            height = Math.min(boundsHeight, height);

            Column col = columns.get(i);
            List<Particle> particles = col.particles;

            // A tween is queued only when the target moved by at least 1 px. Its delta is measured
            // from the previous target col.amplitude, not from col.height.
            if (Math.abs(height - col.amplitude) >= 1) {
                float duration = height < col.amplitude ? ON_FINISHED_SHRINK : ON_FINISHED_GROW;
                Particle particle = particlePool.acquire();
                particle.delta = height - col.amplitude;
                particle.duration = duration;
                particle.lastOffset = 0;
                particle.elapsed = 0;
                particles.add(particle);
            }
            col.amplitude = height;
        }
    }

    /**
     * Returns 18·i^4, memoized; negative keys from the mirrored half give the same value as their
     * absolute value.
     */
    private double getSpread(int i) {
        int idx = ncache.indexOfKey(i);
        if (idx >= 0) {
            return ncache.get(i);
        } else {
            double v = Math.pow(i, 4.0) * 18.0;
            ncache.put(i, v);
            return v;
        }
    }

    /**
     * Returns 0.5^dist, memoized, so the weight halves with each column of distance.
     */
    private double getWeight(int dist) {
        int idx = lcache.indexOfKey(dist);
        if (idx >= 0) {
            return lcache.get(dist);
        } else {
            double v = Math.pow(0.5d, dist);
            lcache.put(dist, v);
            return v;
        }
    }

    /**
     * Cosine ease-in-out: it gives startValue at elapsed 0, half the change at duration/2 and the
     * full change at duration.
     */
    private static double easeCosine(double elapsed, double startValue, double changeInValue, double duration) {
        return -changeInValue / 2.0 * (Math.cos(Math.PI * elapsed / duration) - 1.0) + startValue;
    }

    /**
     * Scaling applies only while columnWidth still equals width, so a second call has no effect,
     * and the int fields truncate. create() passes 1f, which leaves all sizes unchanged.
     */
    private void scaleSize(float scale) {
        if (width == columnWidth) {
            columnWidth *= scale;
            minHeight *= scale;
            columnGap *= scale;
        }
    }

    private void setWidth(int width) {
        this.width = width;
        this.columnWidth = width;
    }

    private void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
    }

    private void setGap(int gap) {
        this.columnGap = gap;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Column width, minimum height and gap all start at 2 dp; the color goes to both the field and
     * the paint.
     */
    public static WaveDrawable create(int color) {
        WaveDrawable drawable = new WaveDrawable();
        drawable.setWidth(DisplayUtils.dpToPx(App.requireInstance(), 2));
        drawable.setMinHeight(DisplayUtils.dpToPx(App.requireInstance(), 2));
        drawable.setGap(DisplayUtils.dpToPx(App.requireInstance(), 2));
        drawable.setColor(color);
        drawable.scaleSize(1f);
        return drawable;
    }

    @NonNull
    private static WaveDrawable fromTheme(ThemeConfig theme) {
        int color = theme.getColor("candidate", "highlight_color");
        return create(color);
    }

    public static WaveDrawable createStyle3(ThemeConfig theme) {
        return fromTheme(theme).setMode(MODE_3);
    }

    public static WaveDrawable createStyle2(ThemeConfig theme) {
        return fromTheme(theme).setMode(MODE_2);
    }

    public static WaveDrawable createStyle1(ThemeConfig theme) {
        return fromTheme(theme).setMode(MODE_COLUMN);
    }

    /**
     * Returns this so that the factory methods can chain; switching to MODE_2 restarts the sweep
     * at the first column.
     */
    public WaveDrawable setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_2) {
            step = 0;
        }
        return this;
    }

    /**
     * left is relative to the bounds, height is the drawn height, amplitude is the last target
     * from animateColumns, and particles holds the active tweens.
     */
    private final class Column {
        int left;
        int centerY;
        int width;
        int height;
        List<Particle> particles;
        float amplitude;
    }

    /**
     * One height tween: delta is the total change in px, duration and elapsed are in seconds, and
     * lastOffset is the eased amount already applied.
     */
    private class Particle extends PoolItem {
        float delta;
        float lastOffset;
        float duration;
        float elapsed;

        @Override
        public void onRecycle() {

        }
    }

    /**
     * Keeps at most columnCount + 1 finished particles for reuse; particles released beyond that
     * are not retained.
     */
    private class ParticlePool extends ObjectPool<Particle> {
        private int capacity;

        ParticlePool(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public int capacity() {
            return capacity;
        }

        @Override
        public Particle create() {
            return new Particle();
        }
    }
}
