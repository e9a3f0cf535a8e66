/*
 * Declares what a texture offers: per-frame update, usage marking, size, id and memory accounting.
 */
package render4;

import render.Transformer;

public interface Texture {
    public void update();

    public void setOptions(Transformer transformer);

    public void markUsed();

    public int getWidth2();
    public int getHeight();

    public int getId();

    public void updateMemory();
}
