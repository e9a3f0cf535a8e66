package mesh.obj;

import static org.junit.Assert.assertEquals;

import app.scene3d.Drawable2;
import app.scene3d.ViewContainer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import render5.Vector3;

public class ObjModelLoaderTest {

    private static ViewContainer load(InputStream in) {
        ObjModelLoader loader = new ObjModelLoader(null, 0);
        loader.load(in);
        return loader.buildMesh();
    }

    @Test
    public void readsTheModelAThemeShips() throws Exception {
        ViewContainer model = load(new java.io.FileInputStream("stubs/server/skin/custom/background_effect/scene/res/model/keycap.obj"));

        assertEquals(2, model.getChildCount());
        Drawable2 key = model.getChild(0);
        Drawable2 tip = model.getChild(1);
        assertEquals("Key", key.getName());
        assertEquals("Tip", tip.getName());

        // The quad becomes two triangles over its four corners.
        assertEquals(4, key.getMesh().getPositions().getSize());
        assertEquals(2, key.getIndexBuffer().getSize());
        Vector3 corner = key.getMesh().getPositions().get(2);
        assertEquals(1f, corner.x, 0f);
        assertEquals(1f, corner.y, 0f);

        // The tip's corners come from the shared vertex list, with the normal the file gives.
        assertEquals(3, tip.getMesh().getPositions().getSize());
        assertEquals(2f, tip.getMesh().getPositions().get(2).z, 0f);
        assertEquals(1f, tip.getMesh().getNormals().get(0).z, 0f);
    }

    @Test
    public void modelWithoutNormalsGetsFaceNormals() {
        String obj = "o Flat\nv 0 0 0\nv 0 1 0\nv 1 0 0\nf 1 2 3\n";
        ViewContainer model = load(new ByteArrayInputStream(obj.getBytes()));

        Vector3 n = model.getChild(0).getMesh().getNormals().get(0);
        // (0,1,0) x (1,0,0) points down the z axis, unit length.
        assertEquals(0f, n.x, 1e-6f);
        assertEquals(0f, n.y, 1e-6f);
        assertEquals(-1f, n.z, 1e-6f);
    }

    @Test
    public void eachObjectOfAModelWithoutNormalsGetsFaceNormals() {
        String obj = "o A\nv 0 0 0\nv 0 1 0\nv 1 0 0\nf 1 2 3\no B\nv 0 0 1\nv 1 0 1\nv 0 1 1\nf 4 5 6\n";
        ViewContainer model = load(new ByteArrayInputStream(obj.getBytes()));

        assertEquals(-1f, model.getChild(0).getMesh().getNormals().get(0).z, 1e-6f);
        // the second object's face is turned the other way: (1,0,0) x (0,1,0) points up the z axis
        assertEquals(1f, model.getChild(1).getMesh().getNormals().get(0).z, 1e-6f);
    }
}
