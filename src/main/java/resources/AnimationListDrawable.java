/*
 * Builds a frame-by-frame animation from an XML `animation-list` document whose frames are
 * resolved through `DrawableLoader`. `fromXml` walks the parser until it meets an `animation-list`
 * start tag. It hands that tag to `parseAnimationList`, which reads `oneshot` and then lets
 * `parseItems` add one frame per direct `item` child. The `path`, `assets` and `frameCallback`
 * fields exist to be forwarded to `DrawableLoader.resolveRef` for each frame. `assets` is only set
 * by `fromXml`, so an instance built with the constructor alone resolves frames with a null
 * `AssetManager`. Parse and I/O errors are printed, and the frames added before the failure are
 * kept in the returned drawable.
 */
package resources;

import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;

import app.util2.ValueParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnimationListDrawable extends AnimationDrawable {

	private final String path;
	private final OnBitmapListener frameCallback;
	private AssetManager assets;

    public AnimationListDrawable(String path, OnBitmapListener frameCallback) {
        super();

		this.path = path;
		this.frameCallback = frameCallback;
	}

	public static AnimationListDrawable fromXml(String path, AssetManager assets, XmlPullParser xml,
												OnBitmapListener frameCallback) {
		AnimationListDrawable result = new AnimationListDrawable(path, frameCallback);
		result.assets = assets;

        try {
            // The loop continues after an `animation-list` has been parsed, so a second such tag
            // in the same document would append its frames to the same drawable.
            for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml
                    .next()) {

                switch (eventType) {

					case XmlPullParser.START_TAG:
						if ("animation-list".equals(xml.getName())) {
							result.parseAnimationList(xml);
						}
						break;

					case XmlPullParser.END_TAG:
					default:
						break;
				}
			}
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

        return result;
	}

    private void parseAnimationList(XmlPullParser parser)
            throws IOException, XmlPullParserException {

        int attributes = parser.getAttributeCount();

        for (int i = 0; i < attributes; i += 1) {
            String name = parser.getAttributeName(i);
            switch (name) {
                case "android:oneshot":
                    String oneshot = parser.getAttributeValue(i);
                    // A missing or unparseable value gets `false` as the fallback given to
                    // `ValueParser`.
                    this.setOneShot(ValueParser.parseBoolean(oneshot, false));
                    break;
            }
        }

        this.parseItems(parser);
    }

    private void parseItems(XmlPullParser parser)
            throws IOException, XmlPullParserException {

        // Items are expected one level below the `animation-list` tag; for example, if that tag is
        // at depth 1, items are taken only at depth 2.
        int depth = parser.getDepth() + 1;
        int event;

        // The loop stops at the end of the document or at an end tag shallower than item level,
        // which is the closing `animation-list` tag.
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT &&
                (parser.getDepth() >= depth || event != XmlPullParser.END_TAG)) {
            // Non-start events, tags nested inside an item, and siblings not named `item` are
            // skipped.
            if (event != XmlPullParser.START_TAG || parser.getDepth() > depth ||
                    !parser.getName().equals("item")) {
                continue;
            }

            // Without a parseable `android:duration`, the frame is added with -1, which is also
            // the fallback handed to `ValueParser.parseInt`.
            int duration = -1;
            Drawable drawable = null;

            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String name = parser.getAttributeName(i);
                switch (name) {
                    case "android:drawable":
                        String drawableValue = parser.getAttributeValue(i);
                        if (!TextUtils.isEmpty(drawableValue)) {
                            drawable = DrawableLoader.resolveRef(path, drawableValue, assets, frameCallback);
                        }
                        break;
                    case "android:duration":
                        duration = ValueParser.parseInt(parser.getAttributeValue(i), duration);
                        break;
                }
            }

            // Items with no drawable, or whose reference resolves to null, add no frame.
            if (drawable != null) {
                addFrame(drawable, duration);
            }
        }
	}
}
