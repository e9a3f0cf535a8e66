/*
 * Splits quad a,b,c,d into index triangles a,c,b and a,d,c on the drawable's index buffer.
 */
package app.graphics;

import app.scene3d.Drawable2;

public class FaceUtils
{
  public static void addFace(Drawable2 drawable, int a, int b, int c, int d)
  {
    drawable.getIndexBuffer().add((short) a, (short) c, (short) b);
    drawable.getIndexBuffer().add((short) a, (short) d, (short) c);
  }
}
