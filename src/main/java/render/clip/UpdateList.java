/*
 * Holds the textures a render node must refresh. tickAll marks each one as used when the node is
 * activated. flush trims the renewable texture cache before each texture's update and memory
 * refresh, then empties the list. clear drops the entries without updating them, and an empty list
 * triggers no cache trim.
 */
package render.clip;

import java.util.ArrayList;

import render4.RenewableTexture;
import render4.Texture;

public class UpdateList {
  private ArrayList<Texture> updates;

  public UpdateList() {
    updates = new ArrayList<Texture>();
  }

  public void tickAll() {
    for (int i = 0; i < updates.size(); i++) {
      Texture gl = updates.get(i);
      gl.markUsed();
    }
  }

  public void addUpdate(Texture texture) {
    updates.add(texture);
  }

  public void flush() {
    for (int i = 0; i < updates.size(); i++) {
      Texture texture = updates.get(i);
      RenewableTexture.trimCache();
      texture.update();
      texture.updateMemory();
    }
    updates.clear();
  }

  public void clear() {
    updates.clear();
  }
}
