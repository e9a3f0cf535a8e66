/*
 * Exercises the GL view framework under Robolectric: measuring and layout of linear, relative and
 * frame layouts, a recycler view and a pager, touch dispatch and clicks, and an inflated layout
 * shown through GLViewManager's host view. Each test builds its views, measures them with EXACTLY
 * specs from exactly(), lays them out from the origin, and then checks positions, sizes, counts or
 * click tallies. event() makes single-pointer events stamped with the current uptime. Counters
 * live in one-element arrays so that lambdas and anonymous adapters can change them.
 */
package com.baidu.facemoji.glframework.viewsystem.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLBaseViewPager;
import com.baidu.facemoji.glframework.viewsystem.widget.GLButton;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLPagerAdapter;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app2.GLViewManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GLViewSystemTest {
    /**
     * Every view and inflation in these tests uses this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both set to now, with meta state 0, so each event stands
        // alone as its own gesture.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static int exactly(int size) {
        // An EXACTLY spec forces the size whatever the children ask for, so exactly(100) makes the
        // view exactly 100 wide or tall.
        return GLView.MeasureSpec.makeMeasureSpec(size, GLView.MeasureSpec.EXACTLY);
    }

    /** An app GL layout shown in the GL window's host view; a tap on its button runs the listener. */
    @Test
    public void inflatedLayoutInHostViewRunsClickListenerOnTap() {
        GLViewManager manager = GLViewManager.obtain(context, true);
        GLView page = LayoutInflater.from(context).inflate(R.layout.gl_layout_power_save, null);
        // The page is attached before the host is measured, so the host's layout pass sizes it: at
        // 1080 wide, page.getWidth() comes out 1080.
        manager.attachContent(page);
        GLButton button = page.findViewById(R.id.check);
        assertNotNull(button);
        button.setText("OK");
        // The host is an ordinary Android View; measuring and laying it out at 1080 by 600 is what
        // sizes the GL views inside.
        View host = manager.getRootLayout();
        host.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 1080, 600);

        assertEquals(1080, page.getWidth());
        // A one-element array, because a lambda cannot change a local int.
        final int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        // Touches go to the surface view rather than to the button, so the framework has to route
        // them to the button at its laid-out centre.
        View surface = manager.getSurfaceView();
        surface.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        // The press state is set on the down alone, but the click counts only on the up, and the
        // up also clears the press state.
        assertTrue(button.isPressed());
        surface.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        assertEquals(1, clicks[0]);
        assertFalse(button.isPressed());
    }

    /** Weighted children share the room the others leave, margins included. */
    @Test
    public void linearLayoutSharesSpareRoomByWeight() {
        GLLinearLayout column = new GLLinearLayout(context);
        column.setOrientation(GLLinearLayout.VERTICAL);
        GLView fixed = new GLView(context);
        // The fixed child uses 60 px plus margins of 10 and 20, which is 90 px in all.
        GLLinearLayout.LayoutParams fixedLp = new GLLinearLayout.LayoutParams(GLLinearLayout.LayoutParams.MATCH_PARENT, 60);
        fixedLp.setMargins(0, 10, 0, 20);
        column.addView(fixed, fixedLp);
        GLView one = new GLView(context);
        column.addView(one, new GLLinearLayout.LayoutParams(GLLinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        GLView two = new GLView(context);
        column.addView(two, new GLLinearLayout.LayoutParams(GLLinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
        // The 390 px column minus the fixed 90 px leaves 300 px for weights 1 and 2. So one is 100
        // tall starting at 90, and two is 200 tall running from 190 to 390.
        column.measure(exactly(100), exactly(390));
        column.layout(0, 0, 100, 390);
        // The fixed child's top is its top margin, 10.
        assertEquals(10, fixed.getTop());
        assertEquals(90, one.getTop());
        assertEquals(100, one.getHeight());
        assertEquals(200, two.getHeight());
        assertEquals(390, two.getBottom());
    }

    /** Rules against siblings and the parent's right edge place a child below and right-aligned. */
    @Test
    public void relativeLayoutPlacesChildByRules() {
        GLRelativeLayout layout = new GLRelativeLayout(context);
        GLView top = new GLView(context);
        top.setId(1);
        // Sibling id 1 is 40 tall at the top, which is the edge that BELOW refers to.
        layout.addView(top, new GLRelativeLayout.LayoutParams(50, 40));
        GLView below = new GLView(context);
        GLRelativeLayout.LayoutParams lp = new GLRelativeLayout.LayoutParams(30, 20);
        // BELOW 1 plus topMargin 5 puts the child at top 40 + 5 = 45. ALIGN_PARENT_RIGHT in a 200
        // wide parent gives right 200 and left 200 - 30 = 170.
        lp.addRule(GLRelativeLayout.BELOW, 1);
        lp.addRule(GLRelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = 5;
        layout.addView(below, lp);
        layout.measure(exactly(200), exactly(100));
        layout.layout(0, 0, 200, 100);
        assertEquals(45, below.getTop());
        assertEquals(170, below.getLeft());
        assertEquals(200, below.getRight());
    }

    /** A child aligned to a sibling's baseline has its text's baseline on the sibling's, whatever their text sizes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void relativeLayoutAlignsChildToSiblingBaseline() {
        // Native graphics mode gives real font metrics, so 60 px and 20 px text have different
        // baselines.
        GLRelativeLayout layout = new GLRelativeLayout(context);
        GLView top = new GLView(context);
        top.setId(1);
        layout.addView(top, new GLRelativeLayout.LayoutParams(50, 40));
        com.baidu.facemoji.glframework.viewsystem.widget.GLTextView big =
                new com.baidu.facemoji.glframework.viewsystem.widget.GLTextView(context);
        big.setId(2);
        big.setText("Big");
        // Sizes in px are used as they are, with no density scaling.
        big.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 60);
        GLRelativeLayout.LayoutParams bigLp = new GLRelativeLayout.LayoutParams(
                GLRelativeLayout.LayoutParams.WRAP_CONTENT, GLRelativeLayout.LayoutParams.WRAP_CONTENT);
        // big goes below the 40 px tall sibling, so its top is 40.
        bigLp.addRule(GLRelativeLayout.BELOW, 1);
        layout.addView(big, bigLp);
        com.baidu.facemoji.glframework.viewsystem.widget.GLTextView small =
                new com.baidu.facemoji.glframework.viewsystem.widget.GLTextView(context);
        small.setText("small");
        small.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20);
        GLRelativeLayout.LayoutParams smallLp = new GLRelativeLayout.LayoutParams(
                GLRelativeLayout.LayoutParams.WRAP_CONTENT, GLRelativeLayout.LayoutParams.WRAP_CONTENT);
        smallLp.addRule(GLRelativeLayout.RIGHT_OF, 2);
        // RIGHT_OF places small horizontally, and ALIGN_BASELINE sets its vertical position from
        // big's baseline.
        smallLp.addRule(GLRelativeLayout.ALIGN_BASELINE, 2);
        layout.addView(small, smallLp);
        layout.measure(exactly(400), exactly(300));
        layout.layout(0, 0, 400, 300);
        assertEquals(40, big.getTop());
        // small's baseline offset is smaller than big's, so equal tops could not give equal
        // baselines; the next check only passes if small was moved down.
        assertTrue(small.getBaseline() < big.getBaseline());
        // The baselines are compared in parent coordinates, each taken as the view's top plus its
        // baseline offset.
        assertEquals(big.getTop() + big.getBaseline(), small.getTop() + small.getBaseline());
    }

    /** A press that moves out of the view before the release is no click. */
    @Test
    public void pressDraggedOutOfViewIsNoClick() {
        GLFrameLayout frame = new GLFrameLayout(context);
        GLView child = new GLView(context);
        final int[] clicks = {0};
        child.setOnClickListener(v -> clicks[0]++);
        frame.addView(child, new GLFrameLayout.LayoutParams(100, 100));
        frame.measure(exactly(300), exactly(300));
        frame.layout(0, 0, 300, 300);
        // The down at 50,50 is inside the 100 by 100 child at the frame's origin. The move and up
        // at 250,250 are outside the child but still inside the 300 px frame.
        frame.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        frame.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 250));
        frame.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 250, 250));
        assertEquals(0, clicks[0]);
        // Dragging out also clears the child's pressed state.
        assertFalse(child.isPressed());
    }

    /** The list makes views only for the items in view and scrolls them, stopping at the end. */
    @Test
    public void recyclerViewBindsVisibleItemsAndScrollsToTheEnd() {
        GLRecyclerView list = new GLRecyclerView(context);
        list.setLayoutManager(new GLLinearLayoutManager(context));
        // Counts holder creations, so the last check can show that holders are reused rather than
        // made per item.
        final int[] created = {0};
        list.setAdapter(new GLRecyclerView.Adapter<GLRecyclerView.ViewHolder>() {
            @Override
            public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
                created[0]++;
                GLView item = new GLView(context);
                // Each item is 50 tall, so a 200 tall list holds 200 / 50 = 4 children after the
                // first layout.
                item.setLayoutParams(new GLRecyclerView.LayoutParams(GLRecyclerView.LayoutParams.MATCH_PARENT, 50));
                return new GLRecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemCount() {
                // 100 items, far more than fit in view.
                return 100;
            }
        });
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        assertEquals(4, list.getChildCount());
        // Scrolling by 120 moves items 0 and 1 (0 to 100) fully out of view. Item 2 spans 100 to
        // 150, so its top becomes 100 - 120 = -20 and it is the first visible item.
        list.scrollBy(0, 120);
        GLLinearLayoutManager manager = (GLLinearLayoutManager) list.getLayoutManager();
        assertEquals(2, manager.findFirstVisibleItemPosition());
        assertEquals(-20, list.getChildAt(0).getTop());
        // A huge scroll stops at the end: item 99 is completely visible and its bottom sits at the
        // list's 200 px bottom edge.
        list.scrollBy(0, 100000);
        assertEquals(99, manager.findLastCompletelyVisibleItemPosition());
        assertEquals(200, manager.findViewByPosition(99).getBottom());
        // Fewer than 10 holders for 100 items shows that views are recycled during scrolling.
        assertTrue(created[0] < 10);
    }

    /** An item changed with a payload and then removed leaves no payload behind: the holder's next item gets a full bind. */
    @Test
    public void recyclerViewDropsPayloadsOfRemovedItem() {
        GLRecyclerView list = new GLRecyclerView(context);
        list.setLayoutManager(new GLLinearLayoutManager(context));
        // A mutable list, because the test removes and adds items that the adapter reads through
        // getItemCount and onBindViewHolder.
        final java.util.List<String> items = new java.util.ArrayList<>(java.util.Arrays.asList("A", "B", "C"));
        GLRecyclerView.Adapter<GLRecyclerView.ViewHolder> adapter = new GLRecyclerView.Adapter<GLRecyclerView.ViewHolder>() {
            @Override
            public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
                GLView item = new GLView(context);
                item.setLayoutParams(new GLRecyclerView.LayoutParams(GLRecyclerView.LayoutParams.MATCH_PARENT, 50));
                return new GLRecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
                holder.itemView.setTag(items.get(position));
            }

            @Override
            public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position, java.util.List<Object> payloads) {
                // a payload updates only the part it names; the item shown stays
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, position);
                }
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        GLLinearLayoutManager manager = (GLLinearLayoutManager) list.getLayoutManager();
        // B changes with a payload, then goes: C moves up into B's place
        adapter.notifyItemChanged(1, "selected");
        items.remove(1);
        adapter.notifyItemRemoved(1);
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        // After the layout, position 1 must show C, which took B's place.
        assertEquals("C", manager.findViewByPosition(1).getTag());
        // C changes with a payload and goes, its holder to the pool; D comes in its place
        adapter.notifyItemChanged(1, "selected");
        items.remove(1);
        adapter.notifyItemRemoved(1);
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        // Appending gives ["A", "D"], so D is at index 1, matching notifyItemInserted(1).
        items.add("D");
        adapter.notifyItemInserted(1);
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        // The tag is "D" only after a full bind. A payload left over from C would skip that bind
        // and leave the holder's old tag.
        assertEquals("D", manager.findViewByPosition(1).getTag());
    }

    /** The pager keeps only the pages next to the current one, each laid one page width on. */
    @Test
    public void pagerMakesNeighbourPagesAndDropsFarOnes() {
        // A GLBaseViewPager is created by hand, and every page it creates is recorded in live.
        GLBaseViewPager pager = new GLBaseViewPager(context);
        final java.util.List<Integer> live = new java.util.ArrayList<>();
        pager.setAdapter(new GLPagerAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Object instantiateItem(GLViewGroup container, int position) {
                GLView page = new GLView(context);
                page.setTag(position);
                container.addView(page);
                live.add(position);
                return page;
            }

            @Override
            public void destroyItem(GLViewGroup container, int position, Object object) {
                container.removeView((GLView) object);
                // Integer.valueOf makes this List.remove(Object), which removes the value, rather
                // than remove(int), which removes by index.
                live.remove(Integer.valueOf(position));
            }

            @Override
            public boolean isViewFromObject(GLView view, Object object) {
                return view == object;
            }
        });
        // The current item is set before the first measure and layout, so that layout builds pages
        // around position 3.
        pager.setCurrentItem(3, false);
        pager.measure(exactly(100), exactly(50));
        pager.layout(0, 0, 100, 50);
        // With 5 pages and current item 3, only neighbours 2 and 4 are kept next to 3; pages 0 and
        // 1 are not live.
        assertEquals(3, live.size());
        assertTrue(live.containsAll(java.util.Arrays.asList(2, 3, 4)));
        // Pages are one page width (100 px) apart, so page 3 starts at left 300 and the pager
        // scrolls to 300 to show it.
        assertEquals(300, pager.getScrollX());
        assertEquals(300, pager.findViewWithTag(3).getLeft());
    }
}
