/*
 * Records rectangles for overlap tests, copying each input into a RectF taken from a pool shared
 * by all instances. Because of the copy, callers may reuse their own objects afterwards. rects
 * holds the main regions, and overlapRects holds the first rectangle of each pair passed to
 * addRectPair. clear empties both lists, returns every copy to the pool and resets the mode.
 */
package view.rect;

import android.graphics.RectF;

import java.util.ArrayList;

import app.gl3.ObjectPool;

/**
 * 维护已登记的矩形区域
 */
public class RectRegistry {

    // 模式
    public static final int MODE_EXACT = 1;

    static class RectPool extends ObjectPool<RectF> {

        @Override
        public RectF create() {
            return new RectF();
        }
    }

    /**
     * The pool is static, so all registries share it, and this class adds no synchronization
     * around it.
     */
    private static RectPool pool = new RectPool();

    private int mode = MODE_EXACT;

    // 区域索引
    private ArrayList<RectF> rects = new ArrayList<>();

    // 重叠区域索引
    private ArrayList<RectF> overlapRects = new ArrayList<>();

    public ArrayList<RectF> getRects() {
        return rects;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Copies the rectangle so that later changes to the caller's object do not alter the
     * registered region.
     */
    public void addRect(RectF rectF) {
        RectF copied = pool.acquire();
        copied.set(rectF);
        rects.add(copied);
    }

    /**
     * The first rectangle goes to overlapRects and the second to rects.
     */
    public void addRectPair(RectF rectF1, RectF rectF2) {
        RectF copied = pool.acquire();
        copied.set(rectF1);
        overlapRects.add(copied);
        copied = pool.acquire();
        copied.set(rectF2);
        rects.add(copied);
    }

    public int getMode() {
        return mode;
    }

    /**
     * 判断两个区域与已登记区域的重叠情况
     */
    public int findCollision(RectF rect1, RectF rect2) {
        // Returns 2 when rect2 hits a main region and 1 when rect1 does. Regions are checked in
        // order, so an earlier region hitting rect1 returns 1 before a later region hitting rect2
        // is seen. If no main region is hit, the result is 1 when rect2 hits an overlap region and
        // 0 otherwise. RectF.intersects is strict, so rectangles that only touch edges do not
        // count.
        int c = 0;
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            if (rect.intersects(rect2.left, rect2.top, rect2.right, rect2.bottom)) {
                return 2;
            } else if (rect.intersects(rect1.left, rect1.top, rect1.right, rect1.bottom)) {
                return 1;
            }
        }
        for (int i = 0; i < overlapRects.size(); i++) {
            RectF rect = overlapRects.get(i);
            if (rect.intersects(rect2.left, rect2.top, rect2.right, rect2.bottom)) {
                c = 1;
                break;
            }
        }
        return c;
    }

    /**
     * 判断一个区域是否与任何已登记区域相交
     */
    public boolean intersectsAny(RectF rectF) {
        boolean intersects = false;
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            if (rect.intersects(rectF.left, rectF.top,
                    rectF.right, rectF.bottom)) {
                intersects = true;
                break;
            }
        }
        return intersects;
    }

    /**
     * 清空索引
     */
    public void clear() {
        mode = MODE_EXACT;

        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            // Each rectangle is emptied before it goes back to the pool, so a rectangle acquired
            // later carries no old bounds.
            rect.setEmpty();
            pool.release(rect);
        }
        rects.clear();

        for (int i = 0; i < overlapRects.size(); i++) {
            RectF rect = overlapRects.get(i);
            rect.setEmpty();
            pool.release(rect);
        }
        overlapRects.clear();
    }
}
