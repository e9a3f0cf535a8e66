/*
 * Wraps a render5.Texture state and implements Texture with no-op update, markUsed, setOptions and
 * updateMemory and zero sizes. The id is read from the state; subclasses override the rest.
 */
package render4;

import render.Transformer;

public class BaseTexture implements Texture {
    protected render5.Texture state;

    public BaseTexture(render5.Texture state) {
        this.state = state;
    }

    public void setSizeX(int sizeX) {
        // The value goes to the state's setWrapS unchanged; setSizeY likewise goes to setWrapT.
        state.setWrapS(sizeX);
    }

    public void setSizeY(int sizeY) {
        state.setWrapT(sizeY);
    }

    public render5.Texture getState() {
        return state;
    }

    @Override
    public void markUsed() {

    }

    @Override
    public void update() {

    }

    @Override
    public int getWidth2() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setOptions(Transformer transformer) {
    }

    @Override
    public int getId() {
        return state.getTextureId();
    }

    public void updateMemory() {

    }
}
