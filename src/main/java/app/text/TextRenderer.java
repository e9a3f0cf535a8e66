/*
 * Draws a text string into a new ARGB bitmap, either as one line that is cut to fit with "..." or
 * as a wrapped multi-line layout. The instance fields hold the style and size settings. render()
 * builds a paint from them, calls measure() to fill measuredWidth and measuredHeight, and passes
 * the chosen sizes to the static renderBitmap(). With autoWidth set, render passes a height of 0,
 * which makes renderBitmap wrap the text and take its height from the layout. Every instance
 * shares one cached TextPaint that is reset on each request, so any paint handed out is changed by
 * the next createPaint call.
 */
package app.text;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;

/** 实现一个元素的文字绘制类。*/
public class TextRenderer{
	public TextRenderer(){
	}

	public int fixedWidth = 0;
	public int fixedHeight = 0;
	public int textSize = 12;
	public int textColor = 0xffffffff;
	public boolean centered = false;
	public boolean verticalCenter = true;
	public boolean bold = false;
	public boolean roundRect = false;
	public float cornerRadius= 0;
	public int roundRectColor = 0xA8111111;
	public Paint.Style style;
	
	public int maxWidth = 0;
	public boolean autoWidth = false;
	
	// 最后一次绘制轴向测量后的长度.
	public int measuredWidth = 0;
	public int measuredHeight = 0;
	
	public int paddingX;
	public int paddingY;
	public int offsetX;
	public int offsetY;
	
	public Typeface typeface;
	
	/**
	 * Height is the span from the font's top down to its descent, rounded up, plus 2 pixels; for
	 * example, a top of -14.2 and a descent of 3.5 give ceil(17.7) + 2 = 20.
	 */
	public static int measureLineHeight(Paint paint){
		FontMetrics fm = paint.getFontMetrics();
		return (int)Math.ceil(fm.descent - fm.top) + 2;
	}
	/**
	 * The bitmap is (renderWidth + paddingX) by (renderHeight + paddingY). offsetX applies only to
	 * one-line drawing, while offsetY applies in both modes. When centered is set in one-line
	 * mode, the passed paint is left with CENTER alignment.
	 */
	public static Bitmap renderBitmap(
		String text, 
		int renderWidth, 
		int renderHeight,
		int paddingX, 
		int paddingY, 
		TextPaint paint, 
		boolean centered, 
		boolean verticalCenter, 
		int offsetX, 
		int offsetY,
		boolean roundRect,
		int roundRectColor,
		float cornerRadius
	){

		// A null string is replaced by a single space so that measuring, cutting and layout still
		// have a character to work on.
		if (text == null) text = " ";

		String finalText = text;
		
		boolean useLayout = false;
		
		StaticLayout layout = null;
 				
		// A height of 0 means "size to content": the text wraps at the bitmap width, and the
		// layout's own height becomes the render height.
		if(renderHeight == 0){	
			useLayout = true;

			android.text.Layout.Alignment alignment = android.text.Layout.Alignment.ALIGN_NORMAL;
            
			if(centered){
				alignment = android.text.Layout.Alignment.ALIGN_CENTER;
			}
			
			layout = new StaticLayout(
				finalText, paint
				, renderWidth + paddingX
				, alignment, 1f, 0f, false
			);
			
			renderHeight = layout.getHeight();
		}
		
		Bitmap bitmap = Bitmap.createBitmap(
			renderWidth + paddingX, renderHeight + paddingY, Config.ARGB_8888);
		
		Canvas bitmapCanvas = new Canvas(bitmap);

		int widthLimit = renderWidth;
		
		if(roundRect){
			// The background covers only renderWidth by renderHeight, so the padding area stays
			// transparent.
			RectF rect = new RectF(new Rect(0,0,renderWidth,renderHeight));
			
			Paint roundRectPaint = new Paint();
			roundRectPaint.setAntiAlias(true);
			roundRectPaint.setColor(roundRectColor);
			
			bitmapCanvas.drawRoundRect(rect,
				cornerRadius,
				cornerRadius,
				roundRectPaint
			);

			// Text must leave room for a corner on each side; for example, a width of 100 with a
			// radius of 8 gives a limit of 84.
			widthLimit = (int)(renderWidth - cornerRadius * 2f);
		}

		float textWidth = paint.measureText(finalText, 0, finalText.length());

		// Only one-line mode is cut, because layout mode wraps instead.
		if(!useLayout){
			if(textWidth > widthLimit){
				String abbr = "";
				
				// The loop grows a prefix one character at a time with "..." appended and keeps
				// the last one that fits. If the limit fits "Hel..." but not "Hell...", the result
				// is "Hel...". If even one character plus "..." is too wide, prev is still "" and
				// nothing is drawn.
				for(int i = 0; i < finalText.length(); i ++){
					// 文本进行剪裁.
					String s = finalText.substring(0, i + 1) + "...";
					String prev = abbr;
				
					abbr = s;
				
					if(paint.measureText(abbr, 0, abbr.length()) > widthLimit){
						finalText = prev;
						break;
					}else{
						finalText = s;
					}
				}
			}
		}
		
		if(useLayout){
			float top = offsetY;
			
			if(verticalCenter){
				float h = layout.getHeight();
				top += (renderHeight - h) / 2f;
			}
			
			bitmapCanvas.translate(0, top);
			
			layout.draw(bitmapCanvas);
		}else{
			FontMetrics fontMetrics = paint.getFontMetrics();
			
			float textDescent = fontMetrics.bottom;
			// Without centering, the baseline sits one full line box (bottom minus the negative
			// top) below the bitmap top.
			float top = textDescent - fontMetrics.top;
			
			if(verticalCenter){
				// The line box is centred vertically, and the baseline is placed bottom-metric
				// above its lower edge, one pixel higher. For example, a height of 40, a box of 20
				// and a bottom of 4 give 40 - 10 - 4 - 1 = 25.
				top = renderHeight - (renderHeight - top) / 2f - textDescent - 1;
			}

			float left = offsetX;
			
			if(centered){
				// CENTER alignment makes drawText treat x as the middle of the text, so left moves
				// to half the width.
				paint.setTextAlign(Align.CENTER);
				left += renderWidth/2;
			}
			
			bitmapCanvas.drawText(finalText, left, top + offsetY, paint);
		}
		
		return bitmap;
	}
	
	/**
	 * One TextPaint is reused by every instance and by every call.
	 */
	private static TextPaint paint_cache;

	/**
	 * The reset clears any earlier style, fake-bold setting, alignment or typeface, so each caller
	 * starts from defaults. A null typeface leaves the default face in place.
	 */
	private static TextPaint obtainPaint(float textSize, int color, Typeface typeface){
		if(paint_cache == null){
			paint_cache = new TextPaint();
		}
		TextPaint p = paint_cache;
		p.reset();
		p.setColor(color);

		if(typeface != null){
			p.setTypeface(typeface);
		}
		
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		p.setTextAlign(Align.LEFT);

		return p;
	}
	
	/**
	 * Style and bold are applied after obtainPaint's reset, so they always reflect this instance's
	 * fields.
	 */
	protected TextPaint createPaint(){
		TextPaint p = TextRenderer.obtainPaint(textSize,textColor,typeface);
		if(style != null){
			p.setStyle(style);
		}
		p.setFakeBoldText(bold);
		return p;
	}
	
	public void setTextSize(float size){
		// Fractional sizes are truncated; for example, 12.9 becomes 12.
		textSize = (int)size;
	}
	public void setFixedHeight(int value){
		this.fixedHeight = value;
	}

	/**
	 * When both fixed sizes are set, they are used outright. Otherwise the width comes from
	 * fixedWidth, then maxWidth (in autoWidth mode only), then the text width plus 2, and the
	 * result is finally capped at maxWidth. The text's length is read here, so text must be
	 * non-null.
	 */
	public void measure(String text){
		TextPaint textPaint = this.createPaint();

		if(fixedWidth != 0 && fixedHeight !=0){
			measuredWidth = fixedWidth;
			measuredHeight = fixedHeight;
		}else{
			if(autoWidth){
				measuredWidth = fixedWidth != 0 ? fixedWidth : maxWidth != 0 ? maxWidth : (int)(textPaint.measureText(text,0,text.length()) + 2);

				android.text.Layout.Alignment alignment = android.text.Layout.Alignment.ALIGN_NORMAL;
            
				if(centered){
					alignment = android.text.Layout.Alignment.ALIGN_CENTER;
				}
			
				// In autoWidth mode the height comes from wrapping the text at the chosen width.
				StaticLayout l = new StaticLayout(
					text, textPaint
					, measuredWidth
					, alignment, 1f, 0f, false
				);

				measuredHeight = fixedHeight != 0 ? fixedHeight : l.getHeight();
			}else{
				measuredWidth = fixedWidth != 0 ? fixedWidth : (int)(textPaint.measureText(text,0,text.length()) + 2);
				measuredHeight = fixedHeight != 0 ? fixedHeight : measureLineHeight(textPaint);
			}
		
			// A text width of 300 with a maxWidth of 200 is capped to 200, and a maxWidth of 0
			// means no cap.
			measuredWidth = maxWidth != 0 ? measuredWidth > maxWidth ? maxWidth : measuredWidth : measuredWidth;
		}
	}

	public void setAutoWidth(boolean v){
		autoWidth = v;
	}

	public Bitmap render(String text){
		// measure() calls createPaint again, which resets this same shared paint to identical
		// settings, so textPaint stays valid.
		TextPaint textPaint = this.createPaint();
		
		measure(text);

		// The method returns null, creating no bitmap, when either measured size is 0.
		if(measuredWidth == 0 || measuredHeight == 0) return null;
		
		// With autoWidth and a maxWidth, the bitmap is maxWidth wide even for short text. A height
		// of 0 makes renderBitmap wrap the text and size itself to the result, so measuredHeight
		// is not used here.
		int renderWidth = autoWidth && maxWidth != 0 ? maxWidth : measuredWidth;
		int renderHeight = autoWidth ? 0 : measuredHeight;
		
		return TextRenderer.renderBitmap(
			text, renderWidth, renderHeight,
			paddingX, paddingY,
			textPaint, centered, verticalCenter,
			offsetX, offsetY,
			roundRect,
			roundRectColor,
			cornerRadius
		);
	}
	
	public void setMaxWidth(int max){
		maxWidth = max;
	}
}
