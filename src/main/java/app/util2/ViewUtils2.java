/*
 * Helpers for attaching, detaching and sizing views in the GL view system. Every attach path first
 * detaches the view from its current parent through removeFromParent, and animateAndRemove waits
 * until its animator stops before detaching.
 */
package app.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewTreeObserver;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;

public class ViewUtils2 {

    public static void setSingleView(final GLViewGroup viewGroup, final GLView view) {
        setSingleViewWithParams(viewGroup, view, null);
    }

    /**
     * Leaves viewGroup with view as its only child. Null arguments are ignored, and if view is
     * already the sole child nothing is removed or re-added.
     */
    public static void setSingleViewWithParams(final GLViewGroup viewGroup, final GLView view, final GLViewGroup.LayoutParams layoutParams) {
        if (viewGroup == null || view == null) {
            return;
        }
        if (viewGroup.getChildCount() == 1 && viewGroup.getChildAt(0) == view) {
            return;
        }
        viewGroup.removeAllViews();
        removeFromParent(view);
        if (layoutParams != null) {
            viewGroup.addView(view, layoutParams);
        } else {
            viewGroup.addView(view);
        }
    }

    /**
     * Shrinks the text size once, after layout, until the text fits on one line within the content
     * width.
     */
    public static void autoFitText(final GLTextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new GLViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = textView.getMeasuredWidth();
                // A negative width keeps the listener registered for the next layout; any other
                // width removes it, and a width of 0 leaves the size unchanged.
                if (width < 0) {
                    return;
                }
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Paint textPaint = new Paint(textView.getPaint());
                String text = textView.getText().toString();
                float size = textView.getTextSize();
                if (width > 0) {
                    width -= textView.getPaddingLeft() + textView.getPaddingRight();
                    textPaint.setTextSize(size);
                    // Steps down 2 px at a time and stops at or below 2 px. For example, 40 px
                    // text that measures 150 px in a 100 px width is retried at 38, 36 and so on
                    // until it fits.
                    while (size > 2 && textPaint.measureText(text) > width) {
                        size -= 2;
                        textPaint.setTextSize(size);
                    }

                    // The size is in pixels here and is converted with DisplayUtils.pxToSp before
                    // it is applied.
                    size = DisplayUtils.pxToSp(textView.getContext(), size);
                    textView.setTextSize(size);
                }
            }
        });
    }

    public static void removeFromParent(@Nullable GLView view) {
        if (view != null && view.getParent() instanceof GLViewGroup) {
            ((GLViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Starts animator on view and detaches view from its parent when the animation ends or is
     * cancelled. The listener removes itself in either case, so it does not stay attached to the
     * animator.
     */
    public static void animateAndRemove(final GLView view, Animator animator) {
        animator.setTarget(view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animation.removeListener(this);

                removeFromParent(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.removeListener(this);

                removeFromParent(view);
            }
        });

        animator.start();
    }

    public static void removeView2(final GLView view) {
        removeFromParent(view);
    }

    /**
     * Detaches newView from any previous parent, adds it with lp and then starts animator on it;
     * the existing children of viewGroup stay in place.
     */
    public static void replaceWithAnimation(GLViewGroup viewGroup, GLView newView,
                                            Animator animator, GLViewGroup.LayoutParams lp) {

        removeFromParent(newView);
        animator.setTarget(newView);
        viewGroup.addView(newView, lp);

        animator.start();
    }

    /**
     * Does the same as replaceWithAnimation but without an animator.
     */
    public static void replaceView(GLViewGroup viewGroup, GLView newView,
                                   GLViewGroup.LayoutParams lp) {

        removeFromParent(newView);
        viewGroup.addView(newView, lp);
    }
}
