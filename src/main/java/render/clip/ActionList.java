/*
 * Records the cached frame buffers a render node depends on. drawAll marks each one as used when
 * the node is activated. flushAll acquires each one when the node is deactivated, then forgets the
 * whole list.
 */
package render.clip;

import java.util.ArrayList;

import framebuffer.CachedFrameBuffer;

/**
 * Collects the cached frame buffers used by a render node.
 */
public class ActionList {

  private ArrayList<CachedFrameBuffer> actions;

  public ActionList() {
    actions = new ArrayList<CachedFrameBuffer>();
  }

  public void clear() {
    actions.clear();
  }

  public void addAction(CachedFrameBuffer cachedFrameBuffer) {
    actions.add(cachedFrameBuffer);
  }

  public void drawAll() {
    for (int i = 0; i < actions.size(); i++) {
      CachedFrameBuffer action = actions.get(i);
      action.markUsed();
    }
  }

  public void flushAll() {
    for (int i = 0; i < actions.size(); i++) {
      CachedFrameBuffer action = actions.get(i);
      action.acquire();
    }
    actions.clear();
  }
}
