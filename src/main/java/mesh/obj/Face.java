/*
 * Holds one polygon as count zero-based indices per attribute; texIndices and normalIndices are
 * only filled when their flag is set.
 */
package mesh.obj;

public class Face
{
  public boolean hasNormals;
  public boolean hasTexCoords;
  public int[] vertexIndices;
  public int[] normalIndices;
  public int[] texIndices;
  public int count;
}
