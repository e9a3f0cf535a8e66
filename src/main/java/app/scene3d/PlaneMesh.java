/*
 * Builds a flat rectangular grid in the z=0 plane, centred on the origin. It has (segX+1)*(segY+1)
 * vertices stored row by row from the bottom and one quad face per cell. setWidth and setHeight
 * rewrite vertex positions in place using the same row-major index and, on a buffered mesh, set
 * dirty so that the next prepare pushes the change through updateBuffers. flipX chooses whether
 * columns run from -x to +x or are mirrored, and the setters follow the same choice. invertAlpha
 * mirrors the u texture coordinate of every vertex.
 */
package app.scene3d;

import app.graphics.FaceUtils;
import render5.Color4;

public class PlaneMesh extends ViewContainer {

    /**
     * Set by the size setters only when the mesh is buffered, and cleared by prepare once the
     * buffers are updated.
     */
    private boolean dirty = false;
    private int segmentsY, segmentsX;
    private boolean flipX;

    protected float width, height;

    // CONSTRUCTORS
    public PlaneMesh(float width, float height) {
        // One segment each way gives the four-vertex case that the size setters handle with fixed
        // indices; flipX is false here, so columns run from +x toward -x.
        this(width, height, 1, 1, new Color4(255, 50, 0, 100), false, true,
                false);
    }

    public PlaneMesh(float width, float height, int segX, int segY) {
        this(width, height, segX, segY, new Color4(255, 50, 0, 100), false,
                true, false);
    }

    public PlaneMesh(float width, float height, int segX, int segY, Color4 color,
                     boolean flipX, boolean flipY, boolean fromFileString) {
        this(width, height, segX, segY, color, flipX, flipY, fromFileString,
                false);
    }

    public PlaneMesh(float width, float height, int segX, int segY, Color4 color,
                     boolean flipX, boolean flipY, boolean fromFileString,
                     boolean isStatic) {
        super(4 * segX * segY, (2 * segX) * segY, true, true, fromFileString,
                isStatic);
        this.segmentsX = segX;
        this.segmentsY = segY;
        this.flipX = flipX;
        this.width = width;
        this.height = height;
        // Cell size and half extents; for example, width 4 with segX 2 gives w=2 and minX=2, so
        // with flipX the columns sit at -2, 0 and 2.
        float w = width / segX;
        float h = height / segY;
        float minX = width / 2.f;
        float minY = height / 2.f;
        if (flipX) {
            for (int y = 0; y <= segY; ++y) {
                for (int x = 0; x <= segX; ++x) {
                    // v is 1 - y/segY, so the bottom row (y index 0, at -height/2) gets v=1 and
                    // the top row gets v=0.
                    getMesh().addVertex(x * w - minX, y * h - minY,
                            0, (float) x / segX, 1f - y / (float) segY, 0, 0, 1,
                            color.redScale, color.greenScale, color.blueScale,
                            color.alphaScale);
                }
            }
        } else {
            for (int y = 0; y <= segY; ++y) {
                for (int x = 0; x <= segX; ++x) {
                    // The x position and u are mirrored: column 0 sits at +width/2 with u=1, and
                    // the last column sits at -width/2 with u=0.
                    getMesh().addVertex(0 - (x * w - minX), y * h - minY,
                            0, 1f - x / (float) segX, 1f - y / (float) segY, 0, 0, 1,
                            color.redScale, color.greenScale, color.blueScale,
                            color.alphaScale);
                }
            }
        }
        // Number of vertices per row, used to step from a vertex to the one directly above it.
        int step = segX + 1;
        for (int y = 1; y <= segY; y++) {
            for (int x = 1; x <= segX; x++) {
                // id is the upper-right corner of the cell and aboveId is the vertex one row below
                // it; with segX=2 (step 3), cell x=1,y=1 gives the face 0,1,4,3.
                int id = (y * step) + x;
                int aboveId = id - step;
                FaceUtils.addFace(this, aboveId - 1, aboveId, id, id - 1);
            }
        }
    }

    public void invertAlpha() {
        // Takes the count from the vertex buffer, assuming one texture-coordinate pair per vertex.
        int count = getVertices().getSize();
        for (int idx = 0; idx < count; idx++) {
            // Texture coordinates are packed two floats per vertex, so idx*2 is the u component; v
            // is read back and written unchanged.
            float orig = getMesh().getTexCoords().getBuffer().get(idx * 2);
            float flip = 1f - orig;
            getMesh().getTexCoords().set(idx, flip, getMesh().getTexCoords().getY(idx));
        }
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float _height) {
        // Equal values return early, leaving vertices and dirty untouched.
        if (height != _height) {
            height = _height;
            float hh = _height / 2f;
            // More than four vertices means a subdivided grid; a 1x1 plane has rows 0-1 at the
            // bottom and 2-3 at the top.
            if (getVertices().getSize() > 4) {
                // For example, height 6 with segY 3 gives hh=3 and h=2, placing the rows at -3,
                // -1, 1 and 3.
                float h = _height / segmentsY;
                for (int y = 0; y <= segmentsY; ++y) {
                    for (int x = 0; x <= segmentsX; ++x) {
                        getVertices().setY(y * (segmentsX + 1) + x, (-hh)
                                + (y * h));
                    }
                }
            } else {
                getVertices().setY(0, -hh);
                getVertices().setY(1, -hh);
                getVertices().setY(2, hh);
                getVertices().setY(3, hh);
            }
            // Unbuffered meshes need no upload, so dirty is raised only for buffered ones.
            if (isBuffered()) {
                dirty = true;
            }
        }
    }


    /**
     * Sets the plane size.
     *
     * @param _width
     * @param _height
     * @return true if the width or the height changed
     * */
    public boolean setSize(float _width, float _height) {
        // This local shadows the field and only reports whether either dimension changed; the
        // setters raise the field themselves.
        boolean dirty = false;
        if (width != _width) {
            setWidth(_width);
            dirty = true;
        }
        if (height != _height) {
            setHeight(_height);
            dirty = true;
        }
        return dirty;
    }


    public float getWidth() {
        return width;
    }

    public void setWidth(float _width) {
        if (width != _width) {
            width = _width;
            // Negating the width for flipX makes hw - x*w reproduce the constructor's column
            // order: with flipX and width 4, hw=-2 and w=-4/segX, so column 0 lands at -2.
            float hw = (flipX ? -_width : _width) / 2f;

            // Positions follow the column order the constructor used for the plane's flipX.
            if (getVertices().getSize() > 4) {
                float w = (flipX ? -_width : _width) / segmentsX;
                for (int y = 0; y <= segmentsY; ++y) {
                    for (int x = 0; x <= segmentsX; ++x) {
                        getVertices().setX(
                                y * (segmentsX + 1) + x, (hw)
                                        - (x * w));
                    }
                }
            } else {
                // 1x1 case: vertices 0 and 2 form column 0 (at hw) and vertices 1 and 3 form
                // column 1 (at -hw).
                getVertices().setX(0, hw);
                getVertices().setX(1, -hw);
                getVertices().setX(2, hw);
                getVertices().setX(3, -hw);
            }

            if (isBuffered()) {
                dirty = true;
            }
        }
    }

    @Override
    public void prepare(TextureLoader loader) {
        // Runs the container's preparation first, then uploads pending vertex changes at most once
        // per size change.
        super.prepare(loader);
        if (dirty == true) {
            dirty = false;
            updateBuffers();
        }
    }
}
