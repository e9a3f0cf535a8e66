/*
 * Abstract source of a Path from a start point to an end point.
 */
package app.transition;

import android.graphics.Path;

public abstract class PathProvider {
    public abstract Path createPath(float xOrigin, float yOrigin, float xFinal, float yFinal);
}
