/*
 * Holds display settings for one item as a snapshot: values go into the nested Builder through
 * chained setters, and build() hands the builder to a private constructor that copies every field
 * across. Publicly the outer class offers only getters, so a built instance keeps the values it
 * had at build time. Fields never given a value keep Java defaults: 0 for ints, false for booleans
 * and null for strings, bitmaps and the boxed count. No setter checks its input, so ranges and
 * nulls are left to callers.
 */
package app.display;

import android.graphics.Bitmap;

public class DisplayConfig {
    /**
     * Stays false unless setVisible(true) is called, so a config built without it reports
     * isVisible() as false.
     */
    private boolean visible;
    /**
     * Boxed so that null can mean no count was set, unlike 0; getCount() passes that null straight
     * through.
     */
    private Integer count;
    private String tag;
    /**
     * Bitmap fields hold the same object the caller passed to the builder, so changes made to that
     * bitmap later show through here.
     */
    private Bitmap icon;
    private String action;

    private int mode;
    private int alignment;
    private int width;
    private int gravity;
    private int height;
    private int offsetX;
    private Bitmap image;
    private String caption;
    private int marginBottom;
    private int marginTop;
    private String label;
    private int maxLines;
    private int padding;

    private String iconUrl;
    private String linkUrl;
    private String thumbUrl;
    private String subtitle;
    private boolean checked;
    private boolean selected;
    private boolean clickable;
    private String badge;

    private int priority;
    private int sortOrder;
    private int spacing;

    private int style;
    private int radius;
    private int textSize;
    private int lineSpacing;

    private String hint;
    private String footer;
    private int rank;

    private boolean dismissible;


    /**
     * Int getters return 0 for any value the builder never set; for example, a config built with
     * only setWidth(100) reports width 100, height 0 and mode 0.
     */
    public int getMode() { return mode;}

    public int getAlignment() { return alignment;}

    public int getWidth() { return width;}

    public int getGravity() { return gravity;}

    public int getHeight() { return height;}

    public int getOffsetX() { return offsetX;}

    public boolean isChecked() { return checked;}

    public boolean isSelected() { return selected;}

    public boolean isClickable() { return clickable;}

    public boolean isVisible() { return visible;}

    public boolean isDismissible() { return dismissible;}

    /**
     * Reachable only through Builder.build(); copies each builder field by value or by reference,
     * so later setter calls on the same builder do not reach this instance. A new field needs its
     * own assignment here, or it stays at its default in every built config.
     */
    private DisplayConfig(Builder builder) {
        label = builder.label;
        subtitle = builder.subtitle;
        tag = builder.tag;
        caption = builder.caption;
        hint = builder.hint;
        footer = builder.footer;
        badge = builder.badge;

        iconUrl = builder.iconUrl;
        thumbUrl = builder.thumbUrl;
        linkUrl = builder.linkUrl;

        action = builder.action;

        icon = builder.icon;
        image = builder.image;

        count = builder.count;

        width = builder.width;
        height = builder.height;
        offsetX = builder.offsetX;

        rank = builder.rank;
        spacing = builder.spacing;
        padding = builder.padding;
        marginTop = builder.marginTop;
        marginBottom = builder.marginBottom;

        selected = builder.selected;
        visible = builder.visible;
        clickable = builder.clickable;
        checked = builder.checked;
        dismissible = builder.dismissible;

        textSize = builder.textSize;
        lineSpacing = builder.lineSpacing;
        radius = builder.radius;
        maxLines = builder.maxLines;

        gravity = builder.gravity;
        alignment = builder.alignment;
        mode = builder.mode;
        style = builder.style;
        sortOrder = builder.sortOrder;
        priority = builder.priority;
    }

    /**
     * Collects values one setter at a time; every setter stores its argument unchecked and returns
     * this, so calls chain, as in new Builder().setLabel(text).setWidth(100).build().
     */
    public static class Builder {
        private boolean visible;
        private Integer count;
        private String tag;
        private Bitmap icon;
        private String action;

        private int mode;
        private int alignment;
        private int width;
        private int gravity;
        private int height;
        private int offsetX;
        private Bitmap image;
        private String caption;
        private int marginBottom;
        private int marginTop;
        private String label;
        private int maxLines;
        private int padding;

        private String iconUrl;
        // Has no setter; always passed on as null.
        private String linkUrl;
        private String thumbUrl;
        private String subtitle;
        private boolean checked;
        private boolean selected;
        private boolean clickable;
        private String badge;

        private int priority;
        private int sortOrder;
        private int spacing;

        private int style;
        private int radius;
        private int textSize;
        private int lineSpacing;

        private String hint;
        private String footer;
        private int rank;

        private boolean dismissible;

        /**
         * Stores the reference only; the bitmap is not copied, so the caller and every config
         * built afterwards share the same object.
         */
        public Builder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setMarginBottom(int marginBottom) {
            this.marginBottom = marginBottom;
            return this;
        }

        /**
         * May be called more than once; each call makes a separate instance from the builder's
         * current values, so one builder can act as a template: set shared values, build, change
         * one setter, build again.
         */
        public DisplayConfig build() {
            return new DisplayConfig(this);
        }

        public Builder setMarginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder setBadge(String badge) {
            this.badge = badge;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Builder setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setLineSpacing(int lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setFooter(String footer) {
            this.footer = footer;
            return this;
        }

        public Builder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        public Builder setDismissible(boolean dismissible) {
            this.dismissible = dismissible;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Passing null resets count to unset, which getCount() then returns as null.
         */
        public Builder setCount(Integer count) {
            this.count = count;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * Mode, alignment, gravity and style are plain ints with no range check; what each number
         * means is up to the code that reads them.
         */
        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setAlignment(int alignment) {
            this.alignment = alignment;
            return this;
        }

        /**
         * Any int is accepted, including zero and negatives; setHeight and setOffsetX behave the
         * same way.
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

    }

    /**
     * Returns the stored reference rather than a copy, so changes to this bitmap affect everyone
     * holding it.
     */
    public Bitmap getImage() {
        return image;
    }

    public String getCaption() {
        return caption;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public String getLabel() {
        return label;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public int getPadding() {
        return padding;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBadge() {
        return badge;
    }

    public int getPriority() {
        return priority;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getStyle() {
        return style;
    }

    public String getHint() {
        return hint;
    }

    public String getFooter() {
        return footer;
    }

    public int getRadius() {
        return radius;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getRank() {
        return rank;
    }

    /**
     * May return null when setCount was never called or was given null; unboxing that into an int
     * throws NullPointerException.
     */
    public Integer getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }

}
