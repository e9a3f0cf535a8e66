/*
 * Animator2 that blurs a cached framebuffer in steps. It builds a chain of four BlurPass stages,
 * each blurring the previous stage's output at a smaller size, and maps progress from 0 to 1 onto
 * a cross-fade between neighbouring stages drawn through one Quad. setTarget must come first
 * because setProgress and update read the target's holder. The first changed setProgress after a
 * reset or invalidate builds the chain, and update re-blurs the existing chain from the current
 * source content. Instances are pooled, and reset clears the stages.
 */
package app.gl.view;

import app.gl3.ObjectPool;
import framebuffer.CachedFrameBuffer;
import framebuffer.FrameBufferElement;
import gfx.blur.BlurPass;
import screen.ScreenMetrics;

import java.util.ArrayList;

public class Transition extends Animator2 implements CachedFrameBuffer.ReleaseCallback
{

    private static TransitionPool POOL = new TransitionPool();		
		
	private ArrayList<BlurPass> frames = new ArrayList<>();

	private CachedFrameBuffer target;
	/**
	 * The last* fields cache the inputs to rebuildFrames, so a repeat call with the same source
	 * size, passes and radius keeps the existing stages.
	 */
	private int lastHeight = 0;
	private int lastWidth =  0;
	private int lastPasses =  0;
	private float lastRadius =  0;
	/**
	 * Used only as the maximum shade passed to the Quad, not as a time.
	 */
	private float duration = 120;
	private float progress = 0;
	private boolean needsRebuild = true;
	
	private Quad quad = new Quad();

    private Transition()
    {
    }

    /**
     * Example with radius 20, passes 4 and scale3 2: div is 10, so a 1000×600 source gives stages
     * of 100×60, 50×30, 33×20 and 25×15 after int truncation.
     */
    private void rebuildFrames(FrameBufferElement source, int passes, float radius)
    {
        if (lastWidth != source.getWidth() ||
                lastHeight != source.getHeight() ||
                passes != lastPasses ||
                lastRadius != radius)
        {

            // Releases the old stages' targets before new ones are allocated.
            clearFrames();

            lastWidth = source.getWidth();
            lastHeight = source.getHeight();
            lastPasses = passes;
            lastRadius = radius;

            float div = (radius / passes) * ScreenMetrics.scale3;

            // Each pass blurs the previous pass' output at a smaller size
            for (int i = 0; i < passes; i++)
            {
                float divx = (source.getWidth() / div) / (i + 1);
                float divy = (source.getHeight() / div) / (i + 1);
                BlurPass pingPongBuffer = new BlurPass();
                frames.add(pingPongBuffer);
                // The first stage reads the source texture, and every later stage reads the blur
                // target of the stage before it.
                if (i == 0)
                {
                    pingPongBuffer.draw(source.getTextureId(), source.getWidth(), source.getHeight(), (int) divx, (int) divy);
                }
                else
                {
                    FrameBufferElement previous = frames.get(i - 1).getBlurTarget();
                    pingPongBuffer.draw(previous.getTextureId(), previous.getWidth(), previous.getHeight(), (int) divx, (int) divy);
                }
            }
        }
    }
	
	static class TransitionPool extends ObjectPool
	{

		@Override
		public Object create()
		{
			return createTransition();
		}

		public Transition createTransition()
		{
			return new Transition();
		}
	};
	
	public static void recycle(Transition transition)
	{
		// Clears stages and cached sizes before pooling, so a reused instance rebuilds from
		// scratch.
		transition.reset();
		POOL.release(transition);
	}
	
	// Picks the two frames to blend for the given progress and the blend factor between them
	private void applyProgress(float progressRaw)
	{
		progress = progressRaw;
		// Each stage covers 1/c of the progress range; with c = 4 that is 0.25.
		int c = frames.size();
		// At the end, alpha 1 makes the Quad show only the last stage at full shade (120); this
		// branch needs at least two stages.
		if(progress>=1){
			quad.textureId = frames.get(c-2).getTextureId();
			quad.textureIdAlt = frames.get(c-1).getTextureId();
			quad.alpha = 1;
			quad.shade = (int) duration;
		}
		else
		{
			// Example: progress 0.6 gives frame 2 and alphaProgress 0.4, so stage 1 blends into
			// stage 2 with shade 72; progress 0.1 blends the unblurred source into stage 0.
			int frame =(int)(progress/(1f/c));
			float alphaProgress = (progress%(1f/c) )/(1f/c);
			quad.textureId =  (frame==0?target.getHolder().getTextureId():frames.get(frame-1).getTextureId());
			quad.textureIdAlt =  frames.get(frame).getTextureId();
			quad.alpha = alphaProgress;
			
			quad.shade = (int) (duration*progress);
		}
	}
	
	public static Transition obtain()
	{
		return (Transition) POOL.acquire();
	}

	private void clearFrames()
	{
		while(frames.size()>0)
		{
			// Releases each stage's targets as it is removed.
			frames.remove(0).releaseTargets();
		}
	}
	
	public void reset()
	{
		clearFrames();
		progress =0;
		lastHeight = 0;
		lastWidth =  0;
		lastPasses =  0;
		// Zeroing the cache makes the next rebuildFrames call treat any source as changed.
		lastRadius =  0;
		needsRebuild = true;
	}

	@Override
	public void onRelease()
	{
		reset();
	}

	@Override
	public void setProgress(float progressRaw)
	{
		// An unchanged value does nothing; because progress starts at 0, setProgress(0) on a fresh
		// instance builds no stages.
		if(progress!=progressRaw) {
            if (needsRebuild)
            {
                // Fixed at four passes and radius 20, and the Quad is sized to the source holder.
                rebuildFrames(target.getHolder(), 4, 20);
                quad.resize(target.getHolder().getWidth(), target.getHolder().getHeight());
                needsRebuild = false;
            }
            applyProgress(progressRaw);
        }

	}

	@Override
	public void setTarget(CachedFrameBuffer buffer)
	{
		this.target = buffer;
		// Registers this instance so the framebuffer's release clears the stages.
		buffer.setReleaseCallback(this);
	}

	@Override
	public void draw(DrawNode node)
	{
		quad.draw(node);
	}
	
	@Override
	public void invalidate()
	{
		// The next changed setProgress will rebuild the chain and resize the Quad.
		needsRebuild =true;
	}
	@Override
	public void update() {
		// Runs only after a build, and reuses the existing BlurPass objects with the same fixed
		// constants, so new source content is blurred without reallocating. It assumes the frames
		// list holds all four stages.
		if (!needsRebuild)
        {
            FrameBufferElement source = target.getHolder();
            int passes = 4;
            float radius = 20;
            float div = (radius / passes) * ScreenMetrics.scale3;

            for (int i = 0; i < passes; i++)
            {
                float divx = (source.getWidth() / div) / (i + 1);
                float divy = (source.getHeight() / div) / (i + 1);
                BlurPass pingPongBuffer =frames.get(i);
                if (i == 0)
                {
                    pingPongBuffer.draw(source.getTextureId(), source.getWidth(), source.getHeight(), (int) divx, (int) divy);
                }
                else
                {
                    FrameBufferElement previous = frames.get(i - 1).getBlurTarget();
                    pingPongBuffer.draw(previous.getTextureId(), previous.getWidth(), previous.getHeight(), (int) divx, (int) divy);
                }
            }

            // Reapplies the current progress so the Quad picks up the stage textures again.
            applyProgress(progress);
        }
	}

	@Override
	public void release()
	{
		// Returns this instance to the pool after reset.
		recycle(this);
		
	}
}
