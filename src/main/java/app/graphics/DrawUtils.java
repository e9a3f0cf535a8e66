/*
 * Small graphics helpers: a distance formula, loading resource bitmaps as mutable ARGB_8888
 * copies, splitting a quad into two index triangles, and mapping screen points around the
 * ScreenMetrics centre.
 */
package app.graphics;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import app.scene3d.Drawable2;
import screen.ScreenMetrics;

public class DrawUtils
{
  /**
   * Euclidean distance between (x1, y1) and (x2, y2). For example, (0, 0) to (3, 4) gives 5.
   */
  public static float distance(float x1, float y1, float x2, float y2)
  {
    return (float)Math.sqrt(Math.pow(x2 - x1, 2.0D) + Math.pow(y2 - y1, 2.0D));
  }

  public static android.graphics.Bitmap loadBitmap(android.content.Context context, int id)
  {
    return loadBitmap(context.getResources(), id);
  }

  public static android.graphics.Bitmap loadBitmap(android.content.res.Resources resources, int resource)
  {
    InputStream inputStream = null;
    android.graphics.Bitmap bmp, ret = null;
    try
    {
      inputStream = resources.openRawResource(resource);
      
      // Any exception while opening or decoding leaves bmp null, so the method returns null
      // instead of throwing.
      bmp = BitmapFactory.decodeStream(inputStream);
    } catch(Exception e)
    {
      bmp = null;
    } finally
    {
      if(inputStream != null)
      {
        try
        {
          inputStream.close();
        } catch(IOException e)
        {}
      }
    }
    
    if(bmp != null)
    {
      // A mutable ARGB_8888 copy can be edited, and the decoded original is then recycled to free
      // its pixels.
      ret = bmp.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
      bmp.recycle();
    }
    
    return ret;
  }

  public static void addFace(Drawable2 drawable, int a, int b, int c, int d)
  {
    // Quad a,b,c,d becomes triangles a,c,b and a,d,c, which share edge a-c. The short casts wrap
    // values above 32767 to negative numbers.
    drawable.getIndexBuffer().add((short) a, (short) c, (short) b);
    drawable.getIndexBuffer().add((short) a, (short) d, (short) c);
  }

  // Converts screen coordinates to coordinates relative to the screen centre, with y pointing up.
  public static float[] toViewCoords(float x, float y)
  {
    // With a centre of (540, 960), the point (600, 900) maps to (60, 60).
    return new float[] { x - ScreenMetrics.centerX, 0.0F - (y - ScreenMetrics.centerY) };
  }
  
}
