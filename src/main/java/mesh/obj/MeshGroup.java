/*
 * Turns one group of polygon faces into a drawable mesh. Faces index into vertex, texture
 * coordinate and normal lists that the loader may share across all of its groups. computeNormals
 * must run before build, so that every face has normal indices. build writes one vertex record per
 * face corner, plus triangle indices that split quads in two, and then empties the face list.
 */
package mesh.obj;

import app.scene3d.Drawable2;
import app.scene3d.ViewContainer;

import java.util.ArrayList;

import render5.Color4;
import render5.ShortVector3;
import render5.Vector2;
import render5.Vector3;

public class MeshGroup {
  public ArrayList<Face> faces;
  /**
   * Counts triangles rather than corners: the loader adds 1 per triangle face and 2 per quad,
   * because each quad becomes two triangles.
   */
  public int vertexCount = 0;
  protected ArrayList<Vector3> vertices = new ArrayList<Vector3>();
  protected ArrayList<Vector2> texCoords = new ArrayList<Vector2>();
  protected ArrayList<Vector3> normals = new ArrayList<Vector3>();

  private static Color4 defaultColor = new Color4(255,255,255,255);

  public MeshGroup() {
    this.name = "";
    this.faces = new ArrayList<Face>();
  }

  public String name;

  public MeshGroup(ArrayList<Vector3> vertices, ArrayList<Vector2> texCoords, ArrayList<Vector3> normals) {
    super();
    this.vertices = vertices;
    this.texCoords = texCoords;
    this.normals = normals;
    this.name = "";
    this.faces = new ArrayList<Face>();
  }

  /**
   * currentFaceId is the running offset of this face's first corner in the mesh's vertex data,
   * since every face appends count records. For example, after one triangle it is 3, and a
   * following quad yields the triangles (3,4,6) and (4,5,6). Faces with any count other than 3 or
   * 4 add vertex data but no triangles.
   */
  private void addFaces(Drawable2 container) {
    int currentFaceId = 0;
    for (int faceId = 0, size = faces.size(); faceId < size; faceId++) {
      Face face = faces.get(faceId);

      for (int i = 0; i < face.count; i++) {
        Vector3 position = vertices.get(face.vertexIndices[i]);
        Vector2 texCoords;

        if (face.hasTexCoords) {
          texCoords = this.texCoords.get(face.texIndices[i]).copy();

        } else {
          texCoords = new Vector2();
        }

        Vector3 normals;
        if (face.hasNormals) {
          normals = this.normals.get(face.normalIndices[i]);
        } else {
          normals = new Vector3();
        }

        //default image is flipped along x-axis, so we flip it back with (... + 1.0f)
        texCoords.y += 1f;

        container.getMesh().addVertexData(
            position,
            texCoords,
            normals,
            defaultColor);
      }

      if (face.count == 3) {
        container.getIndexBuffer().add(new ShortVector3(
            currentFaceId,
            currentFaceId+1,
            currentFaceId+2));

      } else if (face.count == 4) {
        container.getIndexBuffer().add(new ShortVector3(
            currentFaceId,
            currentFaceId+1,
            currentFaceId+3));

        container.getIndexBuffer().add(new ShortVector3(
            currentFaceId+1,
            currentFaceId+2,
            currentFaceId+3));
      }

      currentFaceId += face.count;
    }
    clearFaces();
  }

  /**
   * Creating the container clears the faces through addFaces, so a second build of the same group
   * produces an empty mesh.
   */
  public Drawable2 build() {
    Drawable2 result = new ViewContainer(3 * vertexCount, vertexCount);
    result.setName(name);
    addFaces(result);
    return result;
  }

  /**
   * Builds a flat normal from the cross product of (b - a) and (c - a) using the first three
   * corners, then divides by its length. The result is appended to the normals list, and its index
   * is given to every corner. If the three points are collinear, the length is 0 and the
   * components become NaN.
   */
  public void computeNormal(Face face) {
    Vector3 a = vertices.get(face.vertexIndices[0]);
    Vector3 b = vertices.get(face.vertexIndices[1]);
    Vector3 c = vertices.get(face.vertexIndices[2]);

    Vector3 v1 = Vector3.subtract(b, a);
    Vector3 v2 =  Vector3.subtract(c, a);
    Vector3 n = new Vector3();
    n.x = (v1.y * v2.z) - (v1.z * v2.y);
    n.y = -((v1.x * v2.z) - (v1.z * v2.x));
    n.z = (v1.x * v2.y) - (v1.y * v2.x);

    double dist = Math.sqrt(n.x * n.x + n.y * n.y + n.z * n.z);
    n.x /= dist;
    n.y /= dist;
    n.z /= dist;
    normals.add(n);
    int index = normals.size();
    face.normalIndices = new int[face.count];
    for (int i = 0; i < face.count; ++i)
      face.normalIndices[i] = index - 1;
    face.hasNormals = true;
  }

  public void computeNormals() {
    // Runs only for faces that have no normals, so normals read from the file are never replaced.
    // The normals list may be shared with other groups.
    for (int fi = 0, nf = faces.size(); fi < nf; ++fi) {
      if (!faces.get(fi).hasNormals) {
        computeNormal(faces.get(fi));
      }
    }
  }

  protected void clearFaces() {
    faces.clear();
  }

}
