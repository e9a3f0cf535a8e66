/*
 * Drives a strip of category tabs backed by an array of CategoryItem. getItemViewType maps item
 * type 5 to a text cell (view type 0) and every other type to an image cell (view type 1).
 * onCreateViewHolder inflates the matching layout, attaches the shared click listener and applies
 * the fixed width, and onBindViewHolder fills the cell according to the item's type and the
 * current theme. Each bound cell carries its position as its tag. The selection is a single index,
 * -1 for none; setItems resets it and setSelectedPosition moves it, redrawing the affected cells.
 */
package app.category;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;
import com.glfressco.view.GLSimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;

import app.ui.color.TintedDrawableLite;
import app.util2.DisplayUtils;

import java.io.File;

public class CategoryAdapter2 extends GLRecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {

    private final Context context;
    /**
     * Null until setItems is called. getItemCount treats null as an empty list, but getItem and
     * getItemViewType index into the array directly.
     */
    private CategoryItem[] items;
    /**
     * Applied only in onCreateViewHolder, so cells that already exist keep the width they were
     * created with. A value of -1 keeps the layout's own width.
     */
    private int itemWidth;
    private GLView.OnClickListener clickListener;
    private int selectedPosition = -1;
    /**
     * Template background; each cell receives its own copy during binding.
     */
    private StateListDrawable selectedBackground;
    /**
     * When set, this color overrides the theme-derived color of the selection hint.
     */
    public Integer backgroundColor;
    /**
     * Used only when unselectedColor is also set; on a non-default theme the pair then takes
     * precedence over theme colors for tinted type 1 icons.
     */
    public Integer selectedColor;
    public Integer unselectedColor;

    public CategoryAdapter2(Context context) {
        super();
        this.context = context;
    }

    public CategoryItem getItem(int i) {
        return items[i];
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        final CategoryItem i = items[position];

        // The selected flag drives both the cell's state-dependent drawables and the visibility of
        // the hint bar.
        holder.itemView.setSelected(selectedPosition == position);
        holder.selectedHint.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        holder.itemView.setEnabled(i.enabled);
        ThemeManager manager = ThemeManager.getInstance();
        boolean defaultTheme = manager.isDefaultTheme();
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        // Hint color priority: the explicit backgroundColor, then a fixed color on the default
        // theme, then the selected-state color of the theme's tab_icon_color list. The selected
        // background is applied only on the theme path, not when backgroundColor is set.
        if (backgroundColor != null) {
            holder.selectedHint.setBackgroundColor(backgroundColor);
        } else if (themeConfig != null) {
            if (defaultTheme) {
                holder.selectedHint.setBackgroundColor(Color.parseColor("#FFB800"));
            } else {
                ColorStateList color = themeConfig.getConfigColorStateList("convenient", "tab_icon_color");
                if (color != null) {
                    // If the list has no selected entry, the fallback is 0, which is a fully
                    // transparent color.
                    holder.selectedHint.setBackgroundColor(color.getColorForState(new int[]{android.R.attr.state_selected}, 0));
                }
            }
            if (selectedBackground != null) {
                // A new drawable is created from the constant state because a single Drawable
                // instance cannot be the background of several views at once.
                holder.itemView.setBackground(selectedBackground.getConstantState().newDrawable());
            }
        }

        switch (i.type) {
            // Text cell. The parent's width is set to the measured label width plus 20dp of
            // padding. For example, a label measuring 100px on a device where 20dp equals 40px
            // gives a parent width of 140px.
            case 5:
                Paint paint = holder.textView.getPaint();
                if (paint != null) {
                    float textWidth = paint.measureText(i.filePath);
                    if (textWidth > 0) {
                        GLRelativeLayout parent = (GLRelativeLayout) holder.textView.getParent();
                        if (parent != null) {
                            parent.getLayoutParams().width = (int) (textWidth + DisplayUtils.dpToPx(context, 20));
                        }
                    }
                }
                holder.textView.setText(i.filePath);
                holder.textView.setTypeface(null, selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL);
                if (themeConfig != null) {
                    holder.textView.setTextColor(themeConfig.getConfigColor("convenient", "tab_icon_color"));
                }
                break;
            // Image cell loaded from the URI string held in filePath. The red-point view is handed
            // to the item so that clearRedPoint can invalidate it later.
            case 0:
                holder.imageView.setImageURI(Uri.parse(i.filePath));
                holder.newBadge.setVisibility(i.showBadge ? View.VISIBLE : View.GONE);
                i.setView(holder.redPoint);
                if (i.isAvailable(context))
                    holder.redPoint.setVisibility(View.VISIBLE);
                else
                    holder.redPoint.setVisibility(View.GONE);
                break;
            case 1:
                // Tint choice: the adapter's explicit selected/unselected pair first, then the
                // theme's tab_icon_color list. The icon is drawn untinted on the default theme or
                // when the item's tinted flag is false.
                final Drawable drawable = context.getResources().getDrawable(i.drawableRes);
                if (!defaultTheme && i.tinted && selectedColor != null && unselectedColor != null) {
                    ColorStateList color = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}}, new int[]{selectedColor, unselectedColor});
                    TintedDrawableLite tintedDrawable = new TintedDrawableLite(drawable, color);
                    holder.imageView.setImageDrawable(tintedDrawable);
                } else if (!defaultTheme && i.tinted && themeConfig != null) {
                    ColorStateList color = themeConfig.getConfigColorStateList("convenient", "tab_icon_color");
                    TintedDrawableLite tintedDrawable = new TintedDrawableLite(drawable, color);
                    holder.imageView.setImageDrawable(tintedDrawable);
                } else {
                    holder.imageView.setImageDrawable(drawable);
                }
                // Clears any background left on a recycled cell, for example from a type 2 item
                // that set one.
                holder.imageView.setBackgroundDrawable(null);
                i.setView(holder.redPoint);
                if (i.isAvailable(context)) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
                holder.newBadge.setVisibility(i.showBadge ? View.VISIBLE : View.GONE);
                // A positive imageRes replaces the badge image and pushes it 7dp down.
                if (i.imageRes > 0) {
                    holder.newBadge.setImageResource(i.imageRes);
                    holder.newBadge.setPadding(0, DisplayUtils.dpToPx(App.requireInstance(), 7), 0, 0);
                }
                break;
            // Animated or static image read from the local file at filePath through the Fresco
            // pipeline. Autoplay is off; the listener below starts animations itself once the
            // final image is set.
            case 2:
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                        .setBackground(context.getResources().getDrawable(R.drawable.background_webp_emoji_ranking))
                        .setPlaceholderImage(R.drawable.bg_emoji_ranking)
                        .setFadeDuration(0)
                        .build();
                BaseControllerListener listener = new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        if (animatable instanceof AnimatedDrawable2) {
                            // Stopping first makes a rebound animation start over instead of
                            // continuing from where it was.
                            if (animatable.isRunning()) {
                                animatable.stop();
                            }
                            animatable.start();
                        } else {
                            // A static result is wrapped in a tint taken from the current theme's
                            // tab_icon_color list.
                            Drawable drawable = holder.imageView.getDrawable();
                            ColorStateList color = ThemeManager.getInstance().getTheme().getConfigColorStateList("convenient", "tab_icon_color");
                            TintedDrawableLite tintedDrawable = new TintedDrawableLite(drawable, color);
                            holder.imageView.setImageDrawable(tintedDrawable);
                        }
                        // For this type the red point is updated only after the image has loaded.
                        i.setView(holder.redPoint);
                        if (i.isAvailable(context)) {
                            holder.redPoint.setVisibility(View.VISIBLE);
                        } else {
                            holder.redPoint.setVisibility(View.GONE);
                        }
                    }
                };
                Uri uri = Uri.fromFile(new File(i.filePath));
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(false)
                        .setOldController(holder.imageView.getController())
                        .setControllerListener(listener)
                        .build();
                holder.imageView.setHierarchy(hierarchy);
                holder.imageView.setBackgroundResource(R.drawable.background_webp_emoji_ranking);
                holder.imageView.setController(controller);
                holder.newBadge.setVisibility(View.GONE);
                break;
            // Uses the item's own drawable, tinted with the theme's tab_icon_color list when a
            // theme is present.
            case 3:
                Drawable itemDrawable = i.drawable;
                if (themeConfig != null) {
                    ColorStateList color = themeConfig.getConfigColorStateList("convenient", "tab_icon_color");
                    TintedDrawableLite tintedDrawable = new TintedDrawableLite(itemDrawable, color);
                    holder.imageView.setImageDrawable(tintedDrawable);
                } else {
                    holder.imageView.setImageDrawable(itemDrawable);
                }
                holder.imageView.setBackgroundDrawable(null);
                if (i.isAvailable(context)) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
                holder.newBadge.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        // View type 0 uses the constructor that picks fields by view type. View type 1 uses the
        // one that inspects the root view. Because getItemViewType returns only 0 or 1, the
        // default branch is not reached through it.
        switch (viewType) {
            case 0:
                GLView view = LayoutInflater.from(context).inflate(R.layout.gl_item_convenient_category_text, parent, false);
                view.setOnClickListener(clickListener);
                if (itemWidth != -1) {
                    view.getLayoutParams().width = itemWidth;
                }
                return new CategoryViewHolder(view, viewType);
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.gl_item_convenient_category, parent, false);
                view.setOnClickListener(clickListener);
                if (itemWidth != -1) {
                    view.getLayoutParams().width = itemWidth;
                }
                return new CategoryViewHolder(view);
            default:
                return null;
        }
    }

    public void setItems(CategoryItem[] items) {
        this.items = items;
        // New contents always start with no selection.
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setItem(int position, CategoryItem item) {
        // Positions past the end are ignored; the array is never grown.
        if (items != null && position < items.length) {
            items[position] = item;
            notifyItemChanged(position);
        }
    }

    public void setItemWidth(int itemWidth) {
        if (this.itemWidth != itemWidth) {
            this.itemWidth = itemWidth;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(GLView.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedBackground(StateListDrawable selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            int oldPosition = selectedPosition;
            int newBefore = position - 1;
            int oldBefore = oldPosition - 1;
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
            notifyItemChanged(oldPosition);
            // the items just before the old and new selection are redrawn as well
            if (oldBefore >= 0 && oldBefore != oldPosition && oldBefore != selectedPosition) {
                notifyItemChanged(oldBefore);
            }
            if (newBefore >= 0 && newBefore != oldPosition && newBefore != selectedPosition) {
                notifyItemChanged(newBefore);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 5 gets the text layout; types 0, 1, 2 and 3 all share the image layout.
        if (items[position].type == 5) {
            return 0;
        }
        return 1;
    }

    /**
     * Fields that the inflated layout does not contain stay null; onBindViewHolder touches only
     * the fields that belong to the item's type.
     */
    public static class CategoryViewHolder extends GLRecyclerView.ViewHolder {

        public GLSimpleDraweeView imageView;
        public GLView selectedHint;
        public GLImageView newBadge;
        public GLTextView redPoint;
        public GLTextView textView;

        public CategoryViewHolder(GLView view, int type) {
            super(view);
            this.selectedHint = view.findViewById(R.id.selected_hint);
            switch (type) {
                case 0:
                    textView = (GLTextView) view.findViewById(R.id.symbol_category_content);
                    break;
                case 1:
                    imageView = (GLSimpleDraweeView) view.findViewById(R.id.symbol_category_image);
                    newBadge = (GLImageView) view.findViewById(R.id.symbol_category_new);
                    redPoint = (GLTextView) view.findViewById(R.id.symbol_category_red_point);
                    break;
            }
        }

        /**
         * Chooses text or image fields by whether the root view itself is a GLTextView.
         */
        public CategoryViewHolder(GLView variantHView) {
            super(variantHView);
            this.selectedHint = variantHView.findViewById(R.id.selected_hint);
            if (variantHView instanceof GLTextView) {
                this.textView = (GLTextView) variantHView;
            } else {
                this.imageView = (GLSimpleDraweeView) variantHView.findViewById(R.id.symbol_category_image);
                this.newBadge = (GLImageView) variantHView.findViewById(R.id.symbol_category_new);
                this.redPoint = (GLTextView) variantHView.findViewById(R.id.symbol_category_red_point);
            }
        }
    }
}
