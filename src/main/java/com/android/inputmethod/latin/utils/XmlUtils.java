package com.android.inputmethod.latin.utils;

import android.content.res.TypedArray;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Checks for the keyboard XML readers: required and unknown attributes, unexpected tags. Each
 * failure throws with the parser's position.
 */
public final class XmlUtils {
    private XmlUtils() {
    }

    public static class ParseException extends XmlPullParserException {
        public ParseException(String msg, XmlPullParser parser) {
            super(msg + " at " + parser.getPositionDescription());
        }
    }

    public static final class UnexpectedStartTagException extends ParseException {
        public UnexpectedStartTagException(XmlPullParser parser, String tag, String parentTag) {
            super("Unexpected start tag <" + tag + "> in <" + parentTag + ">", parser);
        }
    }

    public static final class UnexpectedEndTagException extends ParseException {
        public UnexpectedEndTagException(XmlPullParser parser, String tag, String parentTag) {
            super("Unexpected end tag </" + tag + "> in <" + parentTag + ">", parser);
        }
    }

    /** Throws when the attribute is missing from the element. */
    public static void requireAttribute(TypedArray attrs, int index, String name, String tag,
                                        XmlPullParser parser) throws XmlPullParserException {
        if (!attrs.hasValue(index)) {
            throw new ParseException("No " + name + " attribute found in <" + tag + "/>", parser);
        }
    }

    /**
     * Throws when the element has attributes in no namespace; the element's own attributes are
     * in the app's namespace, or when it is not empty: the readers call it last, so it also reads
     * past the element's own end tag.
     */
    public static void checkNoUnknownAttributes(String tag, XmlPullParser parser) throws XmlPullParserException, java.io.IOException {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            final String namespace = parser.getAttributeNamespace(i);
            if (namespace == null || namespace.isEmpty()) {
                throw new ParseException("Unknown attribute " + parser.getAttributeName(i) + " in <" + tag + "/>", parser);
            }
        }
        if (parser.next() != XmlPullParser.END_TAG || !tag.equals(parser.getName())) {
            throw new ParseException("<" + tag + "/> must be empty", parser);
        }
    }
}
