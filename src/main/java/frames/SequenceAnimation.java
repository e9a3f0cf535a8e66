/*
 * Splits child frame controllers into three lists chosen by the current dividing index, and steps
 * them once per draw through a fade-in phase, a looping main phase and an optional fade-out track.
 * Each onPreDraw first re-evaluates the configuration when flagged, then drives the lists with a
 * shared frame counter, then increments it. Script calls set the phase flags, frame counts and
 * dividing index, and can poll whether fade-in has finished.
 */
package frames;

import app.scene.GameEngine;

import app.script.ScriptValue;

import app.scene2.ContainerNode;

import java.util.ArrayList;

import java.util.List;

/**
 * Animates it's children with the same frame-controlling.
 */
public class SequenceAnimation extends ContainerNode {

    private int repeatFrameNumber = 500;
    /**
     * The default of 1 sends new children to fadeInFrames; change it before adding the children it
     * should apply to.
     */
    private int dividingIndex = 1;
    private int fadeInAniFrame = 0;  // default fade in animation frame size set to zero.
    private boolean drawFadeIn = true;
    private boolean drawFadeOut = false;
    private boolean playingMain = false;
    private boolean drawFadeInFinish = false;
    private boolean initialized = false;
    private List<FrameController> fadeInFrames = new ArrayList<FrameController>();
    private List<FrameController> mainFrames = new ArrayList<FrameController>();
    private List<FrameController> fadeOutFrames = new ArrayList<FrameController>();
    private int frameIndex = 0;

    public SequenceAnimation(GameEngine ge) {
        super(ge);
    }

    private void updateFrames(int frameIndex, List<FrameController> arr) {
        for (FrameController fc : arr) {
            fc.updateFrame(frameIndex);
        }
    }

    public void setRepeatFrameNumber(int repeatFrameNumber) {
        this.repeatFrameNumber = repeatFrameNumber;
    }

    public void addChild(FrameController frameController) {
        // The values 0, 1 and 2 pick a list; any other value leaves the controller in no list,
        // though its actor still joins the container.
        switch (dividingIndex) {
            case 0:
                mainFrames.add(frameController);
                break;
            case 1:
                fadeInFrames.add(frameController);
                break;
            case 2:
                fadeOutFrames.add(frameController);
                break;
        }
        super.addChild(frameController.getTarget());
    }

    public void setDrawFadeIn(boolean drawFadeIn) {
        this.drawFadeIn = drawFadeIn;
        if (drawFadeIn == true) {
            drawFadeInFinish = false;
            initialized = false;
        }
    }

    @Override
    public  ScriptValue call(String method, ScriptValue... args) {
        if ("addChild".equals(method)) {
            for(int i = 0; i < args.length; i++ ) {
                // Every argument must carry a FrameController as its object value.
                addChild((FrameController) args[i].objectValue);
            }
        } else if ("setRepeatFrameNumber".equals(method)) {
            setRepeatFrameNumber((int)args[0].floatValue );
        } else if ("resetFrameIndex".equals(method)) {
            resetFrameIndex();
        } else if ("setDividingIndex".equals(method)) {
            setDividingIndex((int)args[0].floatValue);
        } else if ("setDrawFadeIn".equals(method)) {
            setDrawFadeIn(args[0].boolValue);
        } else if ("setDrawFadeOut".equals(method)) {
            setDrawFadeOut(args[0].boolValue);
        } else if ("setFadeInAniFrame".equals(method)) {
            setFadeInAniFrame((int)args[0].floatValue);
        } else if ("getDrawFadeInFinish".equals(method)) {
                return new ScriptValue(isDrawFadeInFinish());
        } else
          return super.call(method, args);
       return null;
    }

    public void setDividingIndex(int dividingIndex) {
        this.dividingIndex = dividingIndex;
    }

    public void setDrawFadeOut(boolean drawFadeOut) {
        this.drawFadeOut = drawFadeOut;
        initialized = false;
    }

    public void setFadeInAniFrame(int fadeInAniFrame) {
        this.fadeInAniFrame = fadeInAniFrame;
    }

    public void resetFrameIndex () {
        this.frameIndex = 0;
    }

    public boolean isDrawFadeInFinish () {
        return this.drawFadeInFinish;
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();

		if (initialized == false) {
		    // Fade-in is skipped outright when mainFrames is empty or fadeInAniFrame is 0, as it
		    // is by default.
		    if (mainFrames.size() == 0 || fadeInAniFrame == 0) {
                drawFadeIn = false;
                drawFadeInFinish = true;
                playingMain = true;
            }

            if (fadeOutFrames.size() == 0) {
                drawFadeOut = false;
            }

            initialized = true;
        }


        if (drawFadeIn == true) {
            // Fade-in drives the mainFrames list. Once the counter reaches fadeInAniFrame it
            // restarts at 0 and main play begins, so with fadeInAniFrame 30, frames 0 to 29 fade
            // in and that list then sees frame 0 again on the switch.
            if (frameIndex >= fadeInAniFrame) {
                frameIndex = 0;
                drawFadeIn = false;
                playingMain = true;
                drawFadeInFinish = true;
            }
            updateFrames(frameIndex, mainFrames);
        }

        if (playingMain == true) {
            // The counter wraps at repeatFrameNumber, so the default of 500 cycles through frames
            // 0 to 499.
            if (frameIndex >= repeatFrameNumber) {
                frameIndex = 0;
            }
            // Reached when setDrawFadeIn(true) is called during main play: fadeInFrames gets -1,
            // which hides controllers whose start frame is not negative.
            if (drawFadeIn == true) {
                updateFrames(-1, fadeInFrames);
            } else {
                updateFrames(frameIndex, fadeInFrames);
            }
        }

        // Fade-out uses the same counter as whichever phase is running.
        if (drawFadeOut == true) {
            updateFrames(frameIndex, fadeOutFrames);
	    }
        frameIndex++;
    }
}
