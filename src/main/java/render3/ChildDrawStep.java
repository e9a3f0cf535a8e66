/*
 * Finish step that first applies a DrawCommand's texture options, when it has a texture, and then
 * runs CullFaceStep's reset and submit.
 */
package render3;

import render.command.DrawCommand;
import render.MatrixTransform;
import render4.Texture;

public class ChildDrawStep extends CullFaceStep {
    @Override
    public void finish(MatrixTransform t) {
        // The transform must be a DrawCommand; any other MatrixTransform throws ClassCastException
        // here.
        Texture textureThatNeedOptions = ((DrawCommand) t).texture;
        if (textureThatNeedOptions != null) {
            textureThatNeedOptions.setOptions(t);
        }
        super.finish(t);
    }
}
