/*
 * Keeps a stack of live render nodes, liveNodes, whose top is current. The static helpers addClip,
 * addUpdate, addAction and clip all act on current. A node takes a stencil clipper, an update list
 * and an action list from pools. popCurrent activates the node it removes and queues it in
 * activeNodes. deactivateAll later flushes the queued nodes and recycles those marked rendered.
 * recycleLive must run once before any push, acquire or makeCurrent, because it is what creates
 * the liveNodes list.
 */
package render.clip;

import java.util.ArrayList;

import app.gl3.ObjectPool;
import app2.PerformanceMonitor;
import framebuffer.CachedFrameBuffer;
import render.MatrixTransform;
import render4.RenewableTexture;
import render4.Texture;

/**
 * Holds the clip state, texture updates and frame buffer actions of one
 * render pass. Nodes are pooled and kept on a stack of live nodes.
 */
public class RenderNode {

  public interface Listener {
    void onFinish();
  }

  private static ArrayList<RenderNode> activeNodes = new ArrayList<>();
  private static NodePool nodePool = new NodePool();
  private static ClipPool clipPool = new ClipPool();
  private static UpdateListPool updateListPool = new UpdateListPool();
  private static ActionListPool actionListPool = new ActionListPool();

  public StencilClipper clip;
  public UpdateList updateList;
  public ActionList actionList;

  /**
   * Stays null until the first recycleLive call, so acquire and makeCurrent throw before that
   * call.
   */
  private static ArrayList<RenderNode> liveNodes;
  private static RenderNode current;

  /**
   * The static helpers require a non-empty stack; with current null they throw.
   */
  public static void addClip(MatrixTransform clipUpdate) {
    current.clip.addClip(clipUpdate);
  }

  public static void addAction(CachedFrameBuffer bufferWrapper) {
    current.actionList.addAction(bufferWrapper);
  }

  /**
   * Recycling returns the node's parts to their pools before the node itself is released.
   */
  public static void recycle(RenderNode node) {
    node.reset();
    nodePool.release(node);
  }

  public static void addUpdate(Texture texture) {
    current.updateList.addUpdate(texture);
  }

  public static void clip(MatrixTransform transform) {
    current.clip.clip(transform);
  }

  static class UpdateListPool extends ObjectPool<UpdateList> {
    @Override
    public UpdateList create() {
      return newUpdateList();
    }

    public UpdateList newUpdateList() {
      return new UpdateList();
    }
  }

  static class ActionListPool extends ObjectPool<ActionList> {
    @Override
    public ActionList create() {
      return newActionList();
    }

    public ActionList newActionList() {
      return new ActionList();
    }
  }

  static class ClipPool extends ObjectPool<StencilClipper> {
    @Override
    public StencilClipper create() {
      return newClip();
    }

    public StencilClipper newClip() {
      return new StencilClipper();
    }
  }

  static class NodePool extends ObjectPool<RenderNode> {
    @Override
    public RenderNode create() {
      return newNode();
    }

    public RenderNode newNode() {
      return new RenderNode();
    }
  }

  /**
   * Parts are cleared before they are released, so the next user of each pooled object starts
   * empty. Only clip is nulled here, and acquireParts replaces all three parts on reuse.
   */
  public void reset() {
    clip.reset();
    clipPool.release(clip);

    updateList.clear();
    updateListPool.release(updateList);

    actionList.clear();
    actionListPool.release(actionList);

    clip = null;
    listener = null;
    rendered = false;
  }

  public static void makeCurrent(RenderNode node) {
    current = node;
    liveNodes.add(node);
  }

  /**
   * Each queued entry is deactivated in order, which flushes its frame buffers and texture updates
   * and runs its listener if one is set. A node queued twice is therefore deactivated twice.
   */
  public static void deactivateAll() {
    for (int i = 0; i < activeNodes.size(); i++) {
      RenderNode renderNode = activeNodes.get(i);
      renderNode.deactivate();
      // A rendered node is done: it goes back to the pool once its last queued entry is flushed.
      if (renderNode.rendered && activeNodes.lastIndexOf(renderNode) == i) {
        recycle(renderNode);
      }
    }
    activeNodes.clear();
  }

  /**
   * Returns to the pool every node that is still on the stack, typically ones that were pushed but
   * never popped.
   */
  public static void recycleLive() {
    if (liveNodes != null) {
      for (int i = 0; i < liveNodes.size(); i++) {
        RenderNode renderNode = liveNodes.get(i);
        recycle(renderNode);
      }
      liveNodes.clear();
    } else {
      liveNodes = new ArrayList<>();
    }
  }

  public static void resetUpdates() {
    RenewableTexture.updateUsage();
  }

  private Listener listener;
  private boolean rendered;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void acquireParts() {
    clip = clipPool.acquire();
    updateList = updateListPool.acquire();
    actionList = actionListPool.acquire();
  }

  /**
   * Activation marks the node's textures and frame buffers as used, then queues the node for the
   * next deactivateAll.
   */
  public void activate() {
    updateList.tickAll();
    actionList.drawAll();
    activeNodes.add(this);
  }

  public void deactivate() {
    actionList.flushAll();
    updateList.flush();
    if (listener != null) {
      listener.onFinish();
    }
  }

  public void init() {
    RenderNode.makeCurrent(this);
    clip.drawLayerRects();
  }

  /**
   * Pops the top node, activating it; deactivateAll returns it to the pool. render is the node's
   * last use, so its listener is dropped and does not run again.
   */
  public void render() {
    if (PerformanceMonitor.isEnabled()) {
      if (PerformanceMonitor.reportLevel == 4) {
        clip.drawLayerBounds();
      }
    }
    RenderNode.popNode();
    rendered = true;
    listener = null;
  }

  /**
   * The stack must be non-empty. current moves to the new top, or to null when the stack is empty,
   * so any static helper called afterwards acts on the enclosing node.
   */
  public static RenderNode popCurrent() {
    RenderNode node = liveNodes.remove(liveNodes.size()-1);
    current = liveNodes.size() == 0 ? null : liveNodes.get(liveNodes.size()-1);
    node.activate();
    return node;
  }
  public static void popNode() {
    popCurrent();
  }

  public static void disableClip() {
    current.clip.disableStencil();
  }
  /**
   * Pushes a node for a transform that needs its own pass: the node clips to the transform.
   */
  public static void push(MatrixTransform transform) {
    // The clip has to come after acquire, because it applies to the newly pushed current node.
    acquire();
    clip(transform);
  }

  /** Pops the node push made, activating it. */
  public static void pop() {
    popCurrent();
  }

  public static void acquire() {
    current = nodePool.acquire();
    current.acquireParts();
    liveNodes.add(current);
  }
}
