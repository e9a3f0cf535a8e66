/*
 * Sizes and places children by rules stored per child in LayoutParams. Horizontal rules are
 * resolved first, over children ordered so each anchor comes before the views that reference it,
 * giving each child a left and right edge; vertical rules then give top and bottom in the same
 * way, with children re-measured at their resolved width. Edges are kept in the params' left, top,
 * right and bottom fields, which later siblings read as anchors and onLayout applies unchanged.
 * When the layout's own size was not exact, a final sweep moves centred and right- or
 * bottom-aligned children against the resolved size.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import java.util.ArrayList;

/**
 * Places each child by rules relative to the parent or to siblings, as
 * android.widget.RelativeLayout does (with the same rule verbs).
 */
public class GLRelativeLayout extends GLViewGroup {

    /**
     * Verb values equal RelativeLayout's, which run from 0 (LEFT_OF) to 21 (ALIGN_PARENT_END), so
     * each verb is directly an index into the rules array; TRUE marks a rule that names no
     * sibling.
     */
    public static final int TRUE = RelativeLayout.TRUE;
    public static final int LEFT_OF = RelativeLayout.LEFT_OF;
    public static final int RIGHT_OF = RelativeLayout.RIGHT_OF;
    public static final int ABOVE = RelativeLayout.ABOVE;
    public static final int BELOW = RelativeLayout.BELOW;
    public static final int ALIGN_BASELINE = RelativeLayout.ALIGN_BASELINE;
    public static final int ALIGN_LEFT = RelativeLayout.ALIGN_LEFT;
    public static final int ALIGN_TOP = RelativeLayout.ALIGN_TOP;
    public static final int ALIGN_RIGHT = RelativeLayout.ALIGN_RIGHT;
    public static final int ALIGN_BOTTOM = RelativeLayout.ALIGN_BOTTOM;
    public static final int ALIGN_PARENT_LEFT = RelativeLayout.ALIGN_PARENT_LEFT;
    public static final int ALIGN_PARENT_TOP = RelativeLayout.ALIGN_PARENT_TOP;
    public static final int ALIGN_PARENT_RIGHT = RelativeLayout.ALIGN_PARENT_RIGHT;
    public static final int ALIGN_PARENT_BOTTOM = RelativeLayout.ALIGN_PARENT_BOTTOM;
    public static final int CENTER_IN_PARENT = RelativeLayout.CENTER_IN_PARENT;
    public static final int CENTER_HORIZONTAL = RelativeLayout.CENTER_HORIZONTAL;
    public static final int CENTER_VERTICAL = RelativeLayout.CENTER_VERTICAL;
    public static final int START_OF = RelativeLayout.START_OF;
    public static final int END_OF = RelativeLayout.END_OF;
    public static final int ALIGN_START = RelativeLayout.ALIGN_START;
    public static final int ALIGN_END = RelativeLayout.ALIGN_END;
    public static final int ALIGN_PARENT_START = RelativeLayout.ALIGN_PARENT_START;
    public static final int ALIGN_PARENT_END = RelativeLayout.ALIGN_PARENT_END;
    private static final int VERB_COUNT = 22;
    /**
     * Marks an edge that no rule has fixed yet.
     */
    private static final int NOT_SET = Integer.MIN_VALUE;

    /** Relative layout params: margins and the rules. */
    public static class LayoutParams extends MarginLayoutParams {
        private static final int[] ATTRS = sorted(android.R.attr.layout_toLeftOf, android.R.attr.layout_toRightOf,
                android.R.attr.layout_above, android.R.attr.layout_below, android.R.attr.layout_alignBaseline,
                android.R.attr.layout_alignLeft, android.R.attr.layout_alignTop, android.R.attr.layout_alignRight,
                android.R.attr.layout_alignBottom, android.R.attr.layout_alignParentLeft,
                android.R.attr.layout_alignParentTop, android.R.attr.layout_alignParentRight,
                android.R.attr.layout_alignParentBottom, android.R.attr.layout_centerInParent,
                android.R.attr.layout_centerHorizontal, android.R.attr.layout_centerVertical,
                android.R.attr.layout_toStartOf, android.R.attr.layout_toEndOf, android.R.attr.layout_alignStart,
                android.R.attr.layout_alignEnd, android.R.attr.layout_alignParentStart,
                android.R.attr.layout_alignParentEnd, android.R.attr.layout_alignWithParentIfMissing);
        /**
         * Listed in verb order, so VERB_ATTRS[verb] is the attribute for that verb.
         */
        private static final int[] VERB_ATTRS = {android.R.attr.layout_toLeftOf, android.R.attr.layout_toRightOf,
                android.R.attr.layout_above, android.R.attr.layout_below, android.R.attr.layout_alignBaseline,
                android.R.attr.layout_alignLeft, android.R.attr.layout_alignTop, android.R.attr.layout_alignRight,
                android.R.attr.layout_alignBottom, android.R.attr.layout_alignParentLeft,
                android.R.attr.layout_alignParentTop, android.R.attr.layout_alignParentRight,
                android.R.attr.layout_alignParentBottom, android.R.attr.layout_centerInParent,
                android.R.attr.layout_centerHorizontal, android.R.attr.layout_centerVertical,
                android.R.attr.layout_toStartOf, android.R.attr.layout_toEndOf, android.R.attr.layout_alignStart,
                android.R.attr.layout_alignEnd, android.R.attr.layout_alignParentStart,
                android.R.attr.layout_alignParentEnd};

        /**
         * One entry per verb: 0 for no rule, TRUE for a parent or centre rule, otherwise the id of
         * the sibling it names.
         */
        private final int[] rules = new int[VERB_COUNT];
        /**
         * When a rule's sibling is missing or gone, the matching padded parent edge stands in for
         * it.
         */
        public boolean alignWithParent;
        /**
         * The child's frame worked out in onMeasure, in this layout's coordinates; later siblings
         * read it as an anchor and onLayout applies it.
         */
        int left;
        int top;
        int right;
        int bottom;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            for (int verb = 0; verb < VERB_COUNT; verb++) {
                int i = index(ATTRS, VERB_ATTRS[verb]);
                // Parent and centre verbs (9 to 15, plus 20 and 21) are booleans stored as TRUE or
                // 0; the others hold a sibling id, 0 when absent.
                boolean isBoolean = verb >= ALIGN_PARENT_LEFT && verb <= CENTER_VERTICAL
                        || verb == ALIGN_PARENT_START || verb == ALIGN_PARENT_END;
                if (isBoolean) {
                    rules[verb] = a.getBoolean(i, false) ? TRUE : 0;
                } else {
                    rules[verb] = a.getResourceId(i, 0);
                }
            }
            alignWithParent = a.getBoolean(index(ATTRS, android.R.attr.layout_alignWithParentIfMissing), false);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(GLViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                System.arraycopy(((LayoutParams) source).rules, 0, rules, 0, VERB_COUNT);
                alignWithParent = ((LayoutParams) source).alignWithParent;
            }
        }

        /**
         * Verbs index rules directly, so a value outside 0 to 21 throws
         * ArrayIndexOutOfBoundsException.
         */
        public void addRule(int verb) {
            rules[verb] = TRUE;
        }

        public void addRule(int verb, int subject) {
            rules[verb] = subject;
        }

        public void removeRule(int verb) {
            rules[verb] = 0;
        }

        public int getRule(int verb) {
            return rules[verb];
        }

        /**
         * Returns the live array, so writes to it change this child's rules.
         */
        public int[] getRules() {
            return rules;
        }

        /** The rules with start/end verbs turned into left/right (left to right text). */
        int rule(int verb) {
            // An explicit left or right rule wins; the start or end one is used only when the left
            // or right entry is 0.
            switch (verb) {
                case LEFT_OF:
                    return rules[LEFT_OF] != 0 ? rules[LEFT_OF] : rules[START_OF];
                case RIGHT_OF:
                    return rules[RIGHT_OF] != 0 ? rules[RIGHT_OF] : rules[END_OF];
                case ALIGN_LEFT:
                    return rules[ALIGN_LEFT] != 0 ? rules[ALIGN_LEFT] : rules[ALIGN_START];
                case ALIGN_RIGHT:
                    return rules[ALIGN_RIGHT] != 0 ? rules[ALIGN_RIGHT] : rules[ALIGN_END];
                case ALIGN_PARENT_LEFT:
                    return rules[ALIGN_PARENT_LEFT] != 0 ? rules[ALIGN_PARENT_LEFT] : rules[ALIGN_PARENT_START];
                case ALIGN_PARENT_RIGHT:
                    return rules[ALIGN_PARENT_RIGHT] != 0 ? rules[ALIGN_PARENT_RIGHT] : rules[ALIGN_PARENT_END];
                default:
                    return rules[verb];
            }
        }
    }

    /**
     * Verbs whose anchors must be placed first in each pass; parent and centre rules name no
     * sibling, so they play no part in the ordering.
     */
    private static final int[] HORIZONTAL_ANCHORS = {LEFT_OF, RIGHT_OF, ALIGN_LEFT, ALIGN_RIGHT};
    private static final int[] VERTICAL_ANCHORS = {ABOVE, BELOW, ALIGN_TOP, ALIGN_BOTTOM, ALIGN_BASELINE};

    public GLRelativeLayout(Context context) {
        super(context);
    }

    public GLRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected GLViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(GLViewGroup.LayoutParams.WRAP_CONTENT, GLViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public GLViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected GLViewGroup.LayoutParams generateLayoutParams(GLViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(GLViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    private static LayoutParams params(GLView child) {
        return (LayoutParams) child.getLayoutParams();
    }

    /** The visible sibling a rule names; a gone one is skipped through its own rule of the same verb. */
    private GLView anchor(LayoutParams lp, int verb) {
        // Example: C below B, with B gone and itself below A, gives A; a missing id, or a gone
        // view whose own rule is 0 or TRUE, gives null.
        int id = lp.rule(verb);
        while (id != 0 && id != TRUE) {
            GLView v = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getId() == id) {
                    v = getChildAt(i);
                    break;
                }
            }
            if (v == null) {
                return null;
            }
            if (v.getVisibility() != GONE) {
                return v;
            }
            id = params(v).rule(verb);
        }
        return null;
    }

    /** The children in an order where every anchor comes before the views that name it. */
    private ArrayList<GLView> sortByDependencies(int[] verbs) {
        // Depth-first: each child's anchors are visited before it is appended, while visiting
        // holds the current path.
        ArrayList<GLView> sorted = new ArrayList<>(getChildCount());
        ArrayList<GLView> visiting = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            visit(getChildAt(i), verbs, sorted, visiting);
        }
        return sorted;
    }

    private void visit(GLView child, int[] verbs, ArrayList<GLView> sorted, ArrayList<GLView> visiting) {
        // Already placed through another child's anchor chain.
        if (sorted.contains(child)) {
            return;
        }
        // Meeting a view already on the path means a cycle, for example A left of B and B left of
        // A.
        if (visiting.contains(child)) {
            throw new IllegalStateException("Circular dependencies cannot exist in GLRelativeLayout");
        }
        visiting.add(child);
        LayoutParams lp = params(child);
        for (int verb : verbs) {
            GLView anchor = anchor(lp, verb);
            if (anchor != null) {
                visit(anchor, verbs, sorted, visiting);
            }
        }
        visiting.remove(child);
        sorted.add(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // -1 stands for an unspecified size; rules that need the far parent edge or centring are
        // then left for the final sweep.
        int myWidth = widthMode == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = heightMode == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(heightMeasureSpec);
        final boolean exactWidth = widthMode == MeasureSpec.EXACTLY;
        final boolean exactHeight = heightMode == MeasureSpec.EXACTLY;
        int width = exactWidth ? myWidth : 0;
        int height = exactHeight ? myHeight : 0;

        // Horizontal pass: rules give left and right, the child is measured with a width spec from
        // them and a height spec from its params alone, then unset edges are filled from its
        // measured width.
        for (GLView child : sortByDependencies(HORIZONTAL_ANCHORS)) {
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = params(child);
            applyHorizontalRules(lp, myWidth);
            child.measure(childSpec(lp.left, lp.right, lp.width, lp.leftMargin, lp.rightMargin,
                    getPaddingLeft(), getPaddingRight(), myWidth),
                    childSpec(NOT_SET, NOT_SET, lp.height, lp.topMargin, lp.bottomMargin,
                            getPaddingTop(), getPaddingBottom(), myHeight));
            positionHorizontal(child, lp, myWidth);
            if (!exactWidth) {
                width = Math.max(width, lp.right + lp.rightMargin);
            }
        }
        // Vertical pass: the child is measured again at exactly the width the horizontal pass
        // fixed, with a height spec from its vertical edges.
        for (GLView child : sortByDependencies(VERTICAL_ANCHORS)) {
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = params(child);
            // The baseline passed here comes from the horizontal-pass measurement.
            applyVerticalRules(lp, myHeight, child.getBaseline());
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.right - lp.left), MeasureSpec.EXACTLY),
                    childSpec(lp.top, lp.bottom, lp.height, lp.topMargin, lp.bottomMargin,
                            getPaddingTop(), getPaddingBottom(), myHeight));
            positionVertical(child, lp, myHeight);
            if (!exactHeight) {
                height = Math.max(height, lp.bottom + lp.bottomMargin);
            }
        }
        // Left padding already sits inside each child's left edge, so only the right padding is
        // added.
        if (!exactWidth) {
            width += getPaddingRight();
            width = Math.max(width, getSuggestedMinimumWidth());
            width = resolveSize(width, widthMeasureSpec);
        }
        if (!exactHeight) {
            height += getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            height = resolveSize(height, heightMeasureSpec);
        }
        // Children tied to the right, bottom or centre of a parent whose size was open until now.
        for (int i = 0; i < getChildCount(); i++) {
            // Centring and right or bottom parent alignment were either skipped (size -1) or done
            // against the spec's limit; they are redone against the resolved size, moving children
            // without re-measuring them.
            GLView child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = params(child);
            if (!exactWidth) {
                if (lp.rule(CENTER_IN_PARENT) != 0 || lp.rule(CENTER_HORIZONTAL) != 0) {
                    centerHorizontal(child, lp, width);
                } else if (lp.rule(ALIGN_PARENT_RIGHT) != 0 && lp.rule(ALIGN_PARENT_LEFT) == 0) {
                    // A child aligned to both parent edges keeps the span it was measured to.
                    lp.right = width - getPaddingRight() - lp.rightMargin;
                    lp.left = lp.right - child.getMeasuredWidth();
                }
            }
            if (!exactHeight) {
                if (lp.rule(CENTER_IN_PARENT) != 0 || lp.rule(CENTER_VERTICAL) != 0) {
                    centerVertical(child, lp, height);
                } else if (lp.rule(ALIGN_PARENT_BOTTOM) != 0 && lp.rule(ALIGN_PARENT_TOP) == 0) {
                    lp.bottom = height - getPaddingBottom() - lp.bottomMargin;
                    lp.top = lp.bottom - child.getMeasuredHeight();
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    private int childSpec(int start, int end, int childSize, int startMargin, int endMargin,
                          int startPadding, int endPadding, int mySize) {
        // Missing edges default to the padded, margin-inset parent edges; the far edge stays
        // NOT_SET when the parent size is unknown.
        int tempStart = start;
        int tempEnd = end;
        if (tempStart == NOT_SET) {
            tempStart = startPadding + startMargin;
        }
        if (tempEnd == NOT_SET) {
            tempEnd = mySize < 0 ? NOT_SET : mySize - endPadding - endMargin;
        }
        // With an unknown parent size, a fixed child size is used exactly and anything else is
        // measured unconstrained.
        if (mySize < 0 && tempEnd == NOT_SET) {
            if (start != NOT_SET && end != NOT_SET) {
                return MeasureSpec.makeMeasureSpec(Math.max(0, end - start), MeasureSpec.EXACTLY);
            }
            return childSize >= 0 ? MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // Example: width 400, padding 10 on each side, no margins or rules: wrap_content gives
        // AT_MOST 380, match_parent gives EXACTLY 380 and a fixed 50 gives EXACTLY 50.
        int maxAvailable = Math.max(0, tempEnd - tempStart);
        // Two edges set by rules override the child's own size.
        if (start != NOT_SET && end != NOT_SET) {
            return MeasureSpec.makeMeasureSpec(maxAvailable, MeasureSpec.EXACTLY);
        }
        if (childSize >= 0) {
            return MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        }
        if (childSize == GLViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(maxAvailable, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(maxAvailable, MeasureSpec.AT_MOST);
    }

    private void applyHorizontalRules(LayoutParams lp, int myWidth) {
        // Edges are reset on every measure; later rules in this method overwrite earlier ones, and
        // parent rules are applied last.
        lp.left = NOT_SET;
        lp.right = NOT_SET;
        // Each sibling rule uses its anchor's stored frame; with no visible anchor and
        // alignWithParent set, the padded parent edge is used instead, and right edges need a
        // known width.
        GLView anchor = anchor(lp, LEFT_OF);
        if (anchor != null) {
            // Example: an anchor at left 100 with left margin 8, and this child's right margin 4,
            // puts the right edge at 88.
            lp.right = params(anchor).left - (params(anchor).leftMargin + lp.rightMargin);
        } else if (lp.alignWithParent && lp.rule(LEFT_OF) != 0 && myWidth >= 0) {
            lp.right = myWidth - getPaddingRight() - lp.rightMargin;
        }
        anchor = anchor(lp, RIGHT_OF);
        if (anchor != null) {
            lp.left = params(anchor).right + (params(anchor).rightMargin + lp.leftMargin);
        } else if (lp.alignWithParent && lp.rule(RIGHT_OF) != 0) {
            lp.left = getPaddingLeft() + lp.leftMargin;
        }
        anchor = anchor(lp, ALIGN_LEFT);
        if (anchor != null) {
            lp.left = params(anchor).left + lp.leftMargin;
        } else if (lp.alignWithParent && lp.rule(ALIGN_LEFT) != 0) {
            lp.left = getPaddingLeft() + lp.leftMargin;
        }
        anchor = anchor(lp, ALIGN_RIGHT);
        if (anchor != null) {
            lp.right = params(anchor).right - lp.rightMargin;
        } else if (lp.alignWithParent && lp.rule(ALIGN_RIGHT) != 0 && myWidth >= 0) {
            lp.right = myWidth - getPaddingRight() - lp.rightMargin;
        }
        // Parent alignment overrides sibling rules; the right edge needs a known width, so with
        // width -1 it waits for the final sweep in onMeasure.
        if (lp.rule(ALIGN_PARENT_LEFT) != 0) {
            lp.left = getPaddingLeft() + lp.leftMargin;
        }
        if (lp.rule(ALIGN_PARENT_RIGHT) != 0 && myWidth >= 0) {
            lp.right = myWidth - getPaddingRight() - lp.rightMargin;
        }
    }

    private void applyVerticalRules(LayoutParams lp, int myHeight, int myBaseline) {
        lp.top = NOT_SET;
        lp.bottom = NOT_SET;
        // A baseline shared with a sibling overrides the other vertical rules.
        GLView anchor = anchor(lp, ALIGN_BASELINE);
        if (anchor != null && anchor.getBaseline() != -1) {
            // The baseline rule sets only the top and returns, skipping every other vertical rule:
            // anchor top 50 and baseline 20 with this child's baseline 12 give top 58, and a child
            // without a baseline counts as 0.
            lp.top = params(anchor).top + anchor.getBaseline() - (myBaseline != -1 ? myBaseline : 0);
            return;
        }
        anchor = anchor(lp, ABOVE);
        if (anchor != null) {
            lp.bottom = params(anchor).top - (params(anchor).topMargin + lp.bottomMargin);
        } else if (lp.alignWithParent && lp.rule(ABOVE) != 0 && myHeight >= 0) {
            lp.bottom = myHeight - getPaddingBottom() - lp.bottomMargin;
        }
        anchor = anchor(lp, BELOW);
        if (anchor != null) {
            lp.top = params(anchor).bottom + (params(anchor).bottomMargin + lp.topMargin);
        } else if (lp.alignWithParent && lp.rule(BELOW) != 0) {
            lp.top = getPaddingTop() + lp.topMargin;
        }
        anchor = anchor(lp, ALIGN_TOP);
        if (anchor != null) {
            lp.top = params(anchor).top + lp.topMargin;
        } else if (lp.alignWithParent && lp.rule(ALIGN_TOP) != 0) {
            lp.top = getPaddingTop() + lp.topMargin;
        }
        anchor = anchor(lp, ALIGN_BOTTOM);
        if (anchor != null) {
            lp.bottom = params(anchor).bottom - lp.bottomMargin;
        } else if (lp.alignWithParent && lp.rule(ALIGN_BOTTOM) != 0 && myHeight >= 0) {
            lp.bottom = myHeight - getPaddingBottom() - lp.bottomMargin;
        }
        if (lp.rule(ALIGN_PARENT_TOP) != 0) {
            lp.top = getPaddingTop() + lp.topMargin;
        }
        if (lp.rule(ALIGN_PARENT_BOTTOM) != 0 && myHeight >= 0) {
            lp.bottom = myHeight - getPaddingBottom() - lp.bottomMargin;
        }
    }

    private void positionHorizontal(GLView child, LayoutParams lp, int myWidth) {
        // Whichever single edge a rule fixed is extended by the measured size; with both set the
        // child was measured to that span and nothing changes.
        if (lp.left == NOT_SET && lp.right != NOT_SET) {
            lp.left = lp.right - child.getMeasuredWidth();
        } else if (lp.left != NOT_SET && lp.right == NOT_SET) {
            lp.right = lp.left + child.getMeasuredWidth();
        } else if (lp.left == NOT_SET) {
            // With no horizontal edge set, the child is centred if asked and the width is known,
            // otherwise placed at the padded start.
            if ((lp.rule(CENTER_IN_PARENT) != 0 || lp.rule(CENTER_HORIZONTAL) != 0) && myWidth >= 0) {
                centerHorizontal(child, lp, myWidth);
            } else {
                lp.left = getPaddingLeft() + lp.leftMargin;
                lp.right = lp.left + child.getMeasuredWidth();
            }
        }
    }

    private void positionVertical(GLView child, LayoutParams lp, int myHeight) {
        if (lp.top == NOT_SET && lp.bottom != NOT_SET) {
            lp.top = lp.bottom - child.getMeasuredHeight();
        } else if (lp.top != NOT_SET && lp.bottom == NOT_SET) {
            lp.bottom = lp.top + child.getMeasuredHeight();
        } else if (lp.top == NOT_SET) {
            if ((lp.rule(CENTER_IN_PARENT) != 0 || lp.rule(CENTER_VERTICAL) != 0) && myHeight >= 0) {
                centerVertical(child, lp, myHeight);
            } else {
                lp.top = getPaddingTop() + lp.topMargin;
                lp.bottom = lp.top + child.getMeasuredHeight();
            }
        }
    }

    private static void centerHorizontal(GLView child, LayoutParams lp, int myWidth) {
        int w = child.getMeasuredWidth();
        // Example: width 400 and a child 100 wide give left 150 and right 250.
        lp.left = (myWidth - w) / 2;
        lp.right = lp.left + w;
    }

    private static void centerVertical(GLView child, LayoutParams lp, int myHeight) {
        int h = child.getMeasuredHeight();
        lp.top = (myHeight - h) / 2;
        lp.bottom = lp.top + h;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Applies the frames onMeasure stored in each child's params; l, t, r and b are not used.
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = params(child);
                child.layout(lp.left, lp.top, lp.right, lp.bottom);
            }
        }
    }
}
