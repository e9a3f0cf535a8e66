/*
 * Walks a layout XML with a pull parser, depth first. Each element is turned into a GLView by
 * reflection, gets layout params from the group it goes into, has its children read recursively,
 * and is added to that group only after its own subtree is finished. include pulls in another
 * layout resource at that point, merge adds its children straight to an existing group, and
 * requestFocus and tag elements are handled in place. Found constructors are cached for all
 * instances; from() builds a new inflater each call.
 */
package com.baidu.facemoji.glframework.viewsystem.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Builds a tree of GLViews from a layout XML resource, as android.view.LayoutInflater builds
 * Views: each element names a GLView class (by its full name, or by the short name of a widget
 * of the GL view system), attributes go to its (Context, AttributeSet) constructor and to the
 * layout params of its parent; merge, include and requestFocus are understood.
 */
public class LayoutInflater {

    private static final String TAG_MERGE = "merge";
    private static final String TAG_INCLUDE = "include";
    private static final String TAG_REQUEST_FOCUS = "requestFocus";
    /**
     * tag elements are read over and ignored.
     */
    private static final String TAG_TAG = "tag";
    private static final String VIEW_PACKAGE = "com.baidu.facemoji.glframework.viewsystem.view.";
    private static final String WIDGET_PACKAGE = "com.baidu.facemoji.glframework.viewsystem.widget.";
    /**
     * Keyed by the element name as written in the XML, shared by every inflater, and accessed only
     * while synchronized on itself.
     */
    private static final HashMap<String, Constructor<? extends GLView>> CONSTRUCTORS = new HashMap<>();
    /**
     * The id and visibility an include element may set on the layout it pulls in.
     */
    private static final int[] INCLUDE_ATTRS = GLView.sorted(android.R.attr.id, android.R.attr.visibility);

    private final Context mContext;

    protected LayoutInflater(Context context) {
        mContext = context;
    }

    public static LayoutInflater from(Context context) {
        return new LayoutInflater(context);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Attaches to root whenever a root is given.
     */
    public GLView inflate(int resource, GLViewGroup root) {
        return inflate(resource, root, root != null);
    }

    /**
     * The resource parser is closed even when inflation throws.
     */
    public GLView inflate(int resource, GLViewGroup root, boolean attachToRoot) {
        XmlResourceParser parser = mContext.getResources().getLayout(resource);
        try {
            return inflate(parser, root, attachToRoot);
        } finally {
            parser.close();
        }
    }

    /**
     * Returns root when the new tree is attached to it, otherwise the newly built top view.
     */
    public GLView inflate(XmlPullParser parser, GLViewGroup root, boolean attachToRoot) {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        // Starts as root and is replaced by the new view when there is no root or it is not
        // attached: a null root returns the created view.
        GLView result = root;
        try {
            int type;
            // Advances to the first element; END_DOCUMENT also stops, so a document without
            // elements ends the loop and throws below.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root element
            }
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }
            String name = parser.getName();
            if (TAG_MERGE.equals(name)) {
                if (root == null || !attachToRoot) {
                    throw new InflateException("<merge /> can be used only with a valid GLViewGroup root"
                            + " and attachToRoot=true");
                }
                // Merge children go straight into root, and finishInflate is false because root
                // was not built here.
                rInflate(parser, root, attrs, false);
            } else {
                GLView temp = createViewFromTag(name, attrs);
                GLViewGroup.LayoutParams params = null;
                if (root != null) {
                    // Params come from root even when attaching, because addView below uses them.
                    params = root.generateLayoutParams(attrs);
                    if (!attachToRoot) {
                        temp.setLayoutParams(params);
                    }
                }
                if (temp instanceof GLViewGroup) {
                    rInflate(parser, (GLViewGroup) temp, attrs, true);
                } else {
                    // A leaf still has its nested elements read past, so the parser ends on its
                    // end tag; only requestFocus inside it has an effect.
                    skipChildren(parser, temp);
                    temp.onFinishInflate();
                }
                if (root != null && attachToRoot) {
                    root.addView(temp, params);
                }
                if (root == null || !attachToRoot) {
                    result = temp;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse and IO errors are rethrown as InflateException keeping the original cause.
            InflateException ie = new InflateException(e.getMessage());
            ie.initCause(e);
            throw ie;
        }
        return result;
    }

    /** Inflates the children of parent, up to its end tag. */
    private void rInflate(XmlPullParser parser, GLViewGroup parent, AttributeSet attrs, boolean finishInflate)
            throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        int type;
        // Ends at the END_TAG at the parent's own depth; deeper end tags belong to children. With
        // the parent at depth 1, its children start at depth 2 and the loop stops at the depth-1
        // end tag.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (TAG_REQUEST_FOCUS.equals(name)) {
                // Gives focus to the group holding the element, then skips the element's body.
                parent.requestFocus();
                consume(parser);
            } else if (TAG_TAG.equals(name)) {
                consume(parser);
            } else if (TAG_INCLUDE.equals(name)) {
                parseInclude(parser, parent, attrs);
            } else if (TAG_MERGE.equals(name)) {
                throw new InflateException("<merge /> must be the root element");
            } else {
                // attrs follows the parser, so here it holds this child's attributes, and the
                // parent turns them into its layout params.
                final GLView view = createViewFromTag(name, attrs);
                final GLViewGroup.LayoutParams params = parent.generateLayoutParams(attrs);
                if (view instanceof GLViewGroup) {
                    rInflate(parser, (GLViewGroup) view, attrs, true);
                } else {
                    skipChildren(parser, view);
                    view.onFinishInflate();
                }
                parent.addView(view, params);
            }
        }
        // The group's onFinishInflate runs after all its children are added; it is false for
        // merge, whose target group was built elsewhere.
        if (finishInflate) {
            parent.onFinishInflate();
        }
    }

    private void skipChildren(XmlPullParser parser, GLView view) throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG && TAG_REQUEST_FOCUS.equals(parser.getName())) {
                // A requestFocus nested anywhere inside a leaf gives focus to that leaf.
                view.requestFocus();
            }
        }
    }

    /**
     * Reads over the current element and everything in it, leaving the parser on its end tag.
     */
    private static void consume(XmlPullParser parser) throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            // skip
        }
    }

    private void parseInclude(XmlPullParser parser, GLViewGroup parent, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        // Read as a plain layout attribute with no namespace, not android:layout.
        int layout = attrs.getAttributeResourceValue(null, "layout", 0);
        if (layout == 0) {
            throw new InflateException("You must specify a valid layout reference in <include />");
        }
        Resources res = mContext.getResources();
        TypedArray a = mContext.obtainStyledAttributes(attrs, INCLUDE_ATTRS);
        int id = a.getResourceId(GLView.index(INCLUDE_ATTRS, android.R.attr.id), GLView.NO_ID);
        // Gives -1 when absent; 0, 1 and 2 are mapped below to VISIBLE, INVISIBLE and GONE.
        int visibility = a.getInt(GLView.index(INCLUDE_ATTRS, android.R.attr.visibility), -1);
        a.recycle();
        boolean hasWidth = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width") != null;
        // Include params are used only if the include element sets android:layout_width; otherwise
        // the included root's own attributes give its params.
        GLViewGroup.LayoutParams includeParams = hasWidth ? parent.generateLayoutParams(attrs) : null;
        // A separate parser for the included layout, closed in the finally block.
        XmlResourceParser childParser = res.getLayout(layout);
        try {
            AttributeSet childAttrs = Xml.asAttributeSet(childParser);
            int type;
            while ((type = childParser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root element
            }
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(childParser.getPositionDescription() + ": No start tag found!");
            }
            String childName = childParser.getName();
            if (TAG_MERGE.equals(childName)) {
                // A merge root adds its children straight into parent, so the id, visibility and
                // params of the include do not apply.
                rInflate(childParser, parent, childAttrs, false);
            } else {
                GLView view = createViewFromTag(childName, childAttrs);
                GLViewGroup.LayoutParams params = includeParams != null ? includeParams : parent.generateLayoutParams(childAttrs);
                if (view instanceof GLViewGroup) {
                    rInflate(childParser, (GLViewGroup) view, childAttrs, true);
                } else {
                    skipChildren(childParser, view);
                    view.onFinishInflate();
                }
                // The include's id and visibility are applied after the view is built, so they
                // override what the included layout set.
                if (id != GLView.NO_ID) {
                    view.setId(id);
                }
                if (visibility == 0) {
                    view.setVisibility(GLView.VISIBLE);
                } else if (visibility == 1) {
                    view.setVisibility(GLView.INVISIBLE);
                } else if (visibility == 2) {
                    view.setVisibility(GLView.GONE);
                }
                parent.addView(view, params);
            }
        } finally {
            childParser.close();
        }
        // Reads past the rest of the include element, so the outer loop resumes after it.
        consume(parser);
    }

    /** Creates the GLView an element names, through its (Context, AttributeSet) constructor. */
    protected GLView createViewFromTag(String name, AttributeSet attrs) {
        if ("view".equals(name)) {
            // A view element takes its class name from its class attribute.
            name = attrs.getAttributeValue(null, "class");
        }
        try {
            Constructor<? extends GLView> constructor;
            // The cache lookup and reflective search run under the lock, while the instance is
            // created outside it.
            synchronized (CONSTRUCTORS) {
                constructor = CONSTRUCTORS.get(name);
                if (constructor == null) {
                    Class<? extends GLView> clazz = findViewClass(name);
                    constructor = clazz.getConstructor(Context.class, AttributeSet.class);
                    constructor.setAccessible(true);
                    CONSTRUCTORS.put(name, constructor);
                }
            }
            return constructor.newInstance(mContext, attrs);
        } catch (Exception e) {
            InflateException ie = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class " + name);
            // For an InvocationTargetException, the cause recorded is the exception thrown by the
            // constructor itself.
            ie.initCause(e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e);
            throw ie;
        }
    }

    private Class<? extends GLView> findViewClass(String name) throws ClassNotFoundException {
        ClassLoader loader = mContext.getClassLoader();
        // A name with a dot is a full class name and is loaded as is; Class.forName with false
        // does not initialise the class.
        if (name.indexOf('.') >= 0) {
            return Class.forName(name, false, loader).asSubclass(GLView.class);
        }
        // A short name means the GL widget of that name: "FrameLayout" is GLFrameLayout.
        String glName = name.startsWith("GL") ? name : "GL" + name;
        try {
            return Class.forName(WIDGET_PACKAGE + glName, false, loader).asSubclass(GLView.class);
        } catch (ClassNotFoundException e) {
            // Falls back to the view package, so GLViewStub is found here after the widget package
            // lookup fails.
            return Class.forName(VIEW_PACKAGE + glName, false, loader).asSubclass(GLView.class);
        }
    }
}
