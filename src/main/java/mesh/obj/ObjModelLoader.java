/*
 * Reads Wavefront OBJ text line by line into the inherited shared lists. Faces go into the current
 * mesh group, and each object statement after the first starts a new group. After parsing, normals
 * are computed for faces that lack them, so normal indices can refer to any line of the file.
 * buildMesh then turns every group into a child of one container and clears the shared lists, so
 * load must run again before another build.
 */
package mesh.obj;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.StringTokenizer;

import app.scene3d.Drawable2;
import app.scene3d.ViewContainer;
import render5.Vector2;
import render5.Vector3;

public class ObjModelLoader extends BaseModelLoader {

  public ObjModelLoader(Context ctx, int resourceId) {
    super(ctx, resourceId);
  }

  /**
   * A group is always added, even when the stream is null or empty. A null stream makes reader
   * creation fail inside the catch, so the loop is skipped. A malformed number or a missing token
   * throws out of load, but the finally block still closes the stream.
   */
  public void load(InputStream inputStream) {
    Calendar.getInstance().getTimeInMillis();
    BufferedReader bufferedReader = null;
    String inputLine;

    try {
      bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
    } catch (Exception e) {
    }

    currentGroup = new MeshGroup(vertices, texCoords, normals);
    groups.add(currentGroup);

    try {
      if (bufferedReader != null)
        while ((inputLine = bufferedReader.readLine()) != null) {
          final StringTokenizer tokenizer = new StringTokenizer(inputLine, " ");
          final int countTokens = tokenizer.countTokens();
          if (countTokens == 0) continue;

          String firstToken = tokenizer.nextToken();

          if (firstToken.equals("v")) {  // vertexs
            Vector3 vertexTmp = new Vector3();
            vertexTmp.x = Float.parseFloat(tokenizer.nextToken());
            vertexTmp.y = Float.parseFloat(tokenizer.nextToken());
            vertexTmp.z = Float.parseFloat(tokenizer.nextToken());
            vertices.add(vertexTmp);
          } else if (firstToken.equals("f")) {
            // faces
            switch (countTokens) {
              case 4:
                currentGroup.vertexCount += 1;
                ParsedFace triangle = new ParsedFace(inputLine, 3);
                currentGroup.faces.add(triangle);
                break;
              case 5:
                currentGroup.vertexCount += 2;
                ParsedFace quad = new ParsedFace(inputLine, 4);
                currentGroup.faces.add(quad);
                break;
            }
          } else if (firstToken.equals("vt")) {  // texture coordinate
            Vector2 textureCoordTmp = new Vector2();
            textureCoordTmp.x = Float.parseFloat(tokenizer.nextToken());
            // The v coordinate is negated here; MeshGroup.addFaces later adds 1 to complete the
            // flip.
            textureCoordTmp.y = -1 * Float.parseFloat(tokenizer.nextToken());
            texCoords.add(textureCoordTmp);
          } else if (firstToken.equals("vn")) {  // normal
            Vector3 normalTmp = new Vector3();
            normalTmp.x = Float.parseFloat(tokenizer.nextToken());
            normalTmp.y = Float.parseFloat(tokenizer.nextToken());
            normalTmp.z = Float.parseFloat(tokenizer.nextToken());
            normals.add(normalTmp);
          } else if (firstToken.equals("o")) {  // object
            String name = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";

            // The first object statement only names the default group, so faces that appear before
            // it and faces that follow it share one group.
            if (first) {
              currentGroup.name = name;
              first = false;
            } else {
              currentGroup = new MeshGroup(vertices, texCoords, normals);
              groups.add(currentGroup);
              currentGroup.name = name;
            }
          }
        }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // This runs after the stream is closed, so every face can resolve normals declared anywhere in
    // the file. Each computed normal is appended to the shared normals list.
    for(int i = 0; i < groups.size(); i++) {
      groups.get(i).computeNormals();
    }
    Calendar.getInstance().getTimeInMillis();
  }

  /**
   * Each group builds its own drawable. clearLists then empties the lists that the groups share,
   * so the returned container is the only usable result.
   */
  public ViewContainer buildMesh() {
    ViewContainer c = new ViewContainer(0,0);
    int size = groups.size();
    for(int i = 0; i < size; i++) {
      Drawable2 view = groups.get(i).build();
      c.addChild(view);
    }
    clearLists();
    return c;
  }

  /**
   * Parses one face line. The slash layout of its first corner decides, for all of its corners,
   * which attributes are read.
   */
  private class ParsedFace extends Face
  {

    ParsedFace(String line, int faceVertexCount) {
      this.count = faceVertexCount;

      // determine face format
      int type = 0;
      // The sequence "v//n" becomes "v/n" and is marked as type 1, so two parts then mean position
      // and normal rather than position and texture coordinate. For example, "1/2/3" gives both
      // flags, "1//3" gives normals only, "1/2" gives texture coordinates only, and "1" gives
      // neither.
      int doubleSlashPos = line.indexOf ("//");
      if (doubleSlashPos > -1)
      {
        type = 1;
        line = line.replace ("//", "/");
      }

      StringTokenizer faceTokens = new StringTokenizer (line);

      faceTokens.nextToken (); //first token is element type 'f', skip it
      StringTokenizer vertTokens = new StringTokenizer (faceTokens.nextToken (), "/");
      int vertTokenCount = vertTokens.countTokens ();

      hasTexCoords = (vertTokenCount >= 2) && (type != 1);
      hasNormals = (vertTokenCount == 3) || ((vertTokenCount == 2) && (type == 1));

      // Allocate space for components
      vertexIndices = new int[faceVertexCount];
      if (hasTexCoords) texIndices = new int[faceVertexCount];

      if (hasNormals) {
        normalIndices = new int[faceVertexCount];
      }

      // store the components of each vertex
      for (int i = 1; i < faceVertexCount + 1; i++)
      {
        // after the first vertex, read the next one
        if (i > 1) vertTokens = new StringTokenizer (faceTokens.nextToken (), "/");

        // OBJ uses 1-based arrays...
        vertexIndices[i - 1] = Integer.parseInt(vertTokens.nextToken()) - 1;

        if (hasTexCoords) texIndices[i - 1] = Integer.parseInt(vertTokens.nextToken()) - 1;

        if (hasNormals) normalIndices[i - 1] = Integer.parseInt(vertTokens.nextToken()) - 1;
      }

    }

  }


}
