/*
 * Holds the shared parse state for model loaders: one vertex, texture coordinate and normal list,
 * the mesh groups that index into those lists, and the group that is currently receiving faces.
 */
package mesh.obj;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import render5.Vector2;
import render5.Vector3;

public abstract class BaseModelLoader {

  protected Resources resources;
  protected ArrayList<Vector3> vertices = new ArrayList<Vector3>();
  protected ArrayList<Vector2> texCoords = new ArrayList<Vector2>();
  protected ArrayList<Vector3> normals = new ArrayList<Vector3>();
  protected ArrayList<MeshGroup> groups = new ArrayList<MeshGroup>();
  /**
   * While true, the next object statement renames the group created at load start instead of
   * opening another group.
   */
  protected boolean first = true;
  protected MeshGroup currentGroup;

  protected int resourceId;


  /**
   * Empties the lists in place, so a group that was handed these same list objects sees them empty
   * as well.
   */
  protected void clearLists() {
    groups.clear();
    vertices.clear();
    texCoords.clear();
    normals.clear();
  }

  public BaseModelLoader() {
  }

  /**
   * With a null context, resources stays null and only the resource id is stored.
   */
  public BaseModelLoader(Context ctx, int resourceId) {
    this();
    if (ctx != null) {
      resources = ctx.getResources();
    }
    this.resourceId = resourceId;
  }

}
