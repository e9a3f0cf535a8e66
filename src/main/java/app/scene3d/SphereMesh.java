/*
 * Builds a UV sphere of the given radius centred on the origin. It lays out (stacks+1) rings of
 * (slices+1) vertices and adds one quad per cell. Each vertex comes from rotating the up vector
 * about Z by the stack angle and then about Y by the slice angle. The first and last column
 * coincide in position, so u runs from 0 to 1 without wrapping.
 */
package app.scene3d;

import app.graphics.FaceUtils;
import render5.Color4;
import render5.Vector3;

public class SphereMesh extends ViewContainer {
    private int slices, stacks;
    private float radius;

    public SphereMesh(float radius, int slices, int stacks) {
        super((stacks + 1) * (slices + 1), slices * stacks * 2, true, true,
                false);
        this.slices = slices;
        this.stacks = stacks;
        this.radius = radius;
        buildMesh();
    }

    private void buildMesh() {
        Vector3 stack = new Vector3();
        Vector3 slice = new Vector3();
        Vector3 result = new Vector3();

        if (getColor() == null) {
            setColor(new Color4());
        }

        for (int i = 0; i <= stacks; i++) {
            // stackRot from 0 to 1 maps to 0 to π about Z, running from the top pole to the bottom
            // pole.
            float stackRot = (float) i / stacks;
            stack.set(0, 1, 0);
            stack.rotateZ((float) Math.PI * stackRot);

            for (int j = 0; j <= slices; j++) {
                float sliceRot = (float) j / slices;
                slice.copyFrom(stack);
                slice.rotateY((float) (2 * Math.PI) * sliceRot);
                result.copyFrom(slice);
                result.scale(radius);

                // The unrotated unit vector slice doubles as the outward normal, and (sliceRot,
                // stackRot) becomes the texture coordinate.
                getMesh().addVertex(result.x, result.y, result.z, sliceRot,
                        stackRot, slice.x, slice.y, slice.z,
                        getColor().red, getColor().green, getColor().blue,
                        getColor().alpha);
            }
        }

        int squareSlices = slices + 1;
        for (int i = 0; i < stacks; i++) {
            int b0 = squareSlices * i;
            for (int j = 0; j < slices; j++) {
                int c0 = b0 + j;
                int c1 = c0 + 1;
                // c2 and c3 lie on the next ring; with slices 4 (squareSlices 5), i=0,j=0 gives
                // the face 0,1,6,5.
                int c2 = (i + 1) * squareSlices + j + 1;
                int c3 = (i + 1) * squareSlices + j;
                FaceUtils.addFace(this, c0, c1, c2, c3);
            }
        }
    }
}
