/*
 * Holds up to four layer groups, each built from one theme section (effect, glide, suggestion,
 * background) and only when that section has at least one layer. Each draw method renders its own
 * group if the group exists. dispatchTouch sends events to the groups and updates TouchState. tick
 * delivers sensor values and advances the idle timer, which calls back into showLayers and
 * hideLayers to start or stop every group in layerGroups. setPrimaryLayers and setSecondaryLayers
 * swap groups at runtime and keep the field and the list in step.
 */
package layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import app.theme.effect.ThemeLoader;
import app2.GLViewManager;
import app.touch.TouchState;
import render.layer.LayerGroup;
import sensor.SensorController;

import java.util.ArrayList;

public class LayerManager {	
	private GestureLayer primaryGroup;
	private GestureLayer secondaryGroup;
	private LayerGroup backLayer;
	private LayerGroup mainLayer;
	/**
	 * Every registered group, in the order added; showLayers, hideLayers and update walk this
	 * list, so a group left out of it is never started, stopped or released.
	 */
	private ArrayList<LayerGroup> layerGroups = new ArrayList<LayerGroup>();
	
	private IdleTimer idleTimer = new IdleTimer(this);
	private boolean dirty = false;
	private boolean hasBackground = false;
	private boolean drawBackground = false;
	
	public LayerManager(Context context, ThemeLoader theme) {	
		// hasBackground ends up true if the theme is loaded or a background group is created.
		if ( theme.isLoaded() ) {
			hasBackground = true;
		}

		if ( theme.getEffectView() != null && theme.getEffectView().layers.lists.size() > 0 ) {
			primaryGroup = new GestureLayer(this, theme, theme.getEffectView().layers.lists);
			addLayer( primaryGroup );
		}
		
		if ( theme.getGlideView() != null && theme.getGlideView().layers.lists.size() > 0 ) {
			secondaryGroup = new GestureLayer(this, theme, theme.getGlideView().layers.lists);
			addLayer( secondaryGroup );
		}
		
		if ( theme.getSuggestionView() != null && theme.getSuggestionView().layers.lists.size() > 0 ) {
			backLayer = new LayerGroup(this, theme, theme.getSuggestionView().layers.lists);
			addLayer( backLayer );
		}
		
		if ( theme.getBackgroundView() != null && theme.getBackgroundView().layers.lists.size() > 0 ) {
			mainLayer = new LayerGroup(this, theme, theme.getBackgroundView().layers.lists);
			addLayer( mainLayer );
		}

		if ( mainLayer != null ) {
			hasBackground = true;
			markDirty();
		}
	}
	
	private void addLayer(LayerGroup layer) {
		layerGroups.add(layer);
	}
	
	public void markDirty() {
		dirty = true;
	}
	
	/**
	 * This field initializer runs before the constructor body and takes its context from
	 * GLViewManager, not from the constructor's context argument.
	 */
	private SensorController sensorController = new SensorController(GLViewManager.getInstance().getContext());
	
	/**
	 * Sensor values are delivered before the idle timer is checked on each tick.
	 */
	public void tick() {
		sensorController.deliverValues();
		
		// Idle timer
		idleTimer.update();
	}
	
	public void drawMain(Canvas c) {
		if ( mainLayer != null ) {
			// The black fill happens only when drawBackground is set, and it starts false.
			if ( drawBackground ) {
				c.drawColor(Color.BLACK);
			}
			mainLayer.setScale(0.0f);
			mainLayer.drawToCanvas(c);
		}
	}
	
	public void drawPrimary(Canvas c) {
		if ( primaryGroup != null ) {
			primaryGroup.drawRecording(c);
		}
	}
	
	public void drawSecondary(Canvas c) {
		if ( secondaryGroup != null ) {
			secondaryGroup.drawRecording(c);
		}
	}
	
	public void drawBack(Canvas c) {
		if ( backLayer != null ) {
			backLayer.drawToCanvas(c);
		}
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			TouchState.setDragging(false);
		}
	};
	
	public LayerGroup getMainLayer() {
		return mainLayer;
	}
	
	public GestureLayer getSecondaryGroup() {
		return secondaryGroup;
	}

	/**
	 * Each group gets its own event stream: back and primary get down, main gets move, secondary
	 * gets circle, and a null event skips its group. The switch below reads down, so down alone
	 * drives TouchState.
	 */
	public void dispatchTouch(MotionEvent down, MotionEvent move, MotionEvent circle, boolean state) {
		if ( backLayer != null && down != null) {
			backLayer.dispatchTouch(down, state);
		}
		
		if ( mainLayer != null && move != null ) {
			mainLayer.dispatchTouch(move, state);
		}

		if ( primaryGroup != null && down != null ) {
			primaryGroup.dispatchTouch(down, state);
		}
		
		if ( secondaryGroup != null && circle != null ) {
			secondaryGroup.dispatchTouch(circle, state);
		}
		
		switch ( down.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				// A new press restarts the idle countdown and shows the layers again if they were
				// hidden; X is relative to the view while Y is the raw screen coordinate.
				resetIdleTimer();
				TouchState.setActive(true);
				TouchState.onDown((int) down.getX(), (int) down.getRawY());
				break;
				
			case MotionEvent.ACTION_MOVE:
				TouchState.onDrag((int) down.getX(), (int) down.getRawY());
				break;
				
			case MotionEvent.ACTION_UP:
			// UP and CANCEL both end the touch; any other action changes no TouchState.
			case MotionEvent.ACTION_CANCEL:
				TouchState.setActive(false);
				TouchState.onUp((int) down.getX(), (int) down.getRawY());
				break;
		}
	}
	
	/**
	 * Releases every group, then deactivates the idle timer, which calls hideLayers only if the
	 * timer was still active.
	 */
	public void update() {
		for ( int i = 0; i < layerGroups.size(); i++ ) {
			layerGroups.get(i).release();
		}
		
		deactivateIdle();
	}
	
	// Idle timer
	public void setTimeout(int timeout) {
		idleTimer.setTimeout(timeout);
	}
	public void restartIdle() {
		resetIdleTimer();
	}
	public void resetIdleTimer() {
		idleTimer.reset();
	}
	
	public void showLayers() {
		for ( int i = 0; i < layerGroups.size(); i++ ) {
			layerGroups.get(i).onStart();
		}
	}

	public void deactivateIdle() {
		idleTimer.deactivate();
	}

	public void hideLayers() {
		for ( int i = 0; i < layerGroups.size(); i++ ) {
			layerGroups.get(i).onStop();
		}
	}

	private boolean enabled = true;

	/**
	 * A null loader or a missing effect view removes the current primary group. An effect view
	 * with no layers leaves the existing group as it is. Otherwise a new group, built with the
	 * given on flag, replaces the old one in both the field and layerGroups.
	 */
	public void setPrimaryLayers(ThemeLoader loader, boolean on) {
		if ( loader == null || loader.getEffectView() == null ) {
			if ( primaryGroup != null ) {
				layerGroups.remove(primaryGroup);
				primaryGroup = null;
			}
			return;
		}

		if ( loader.getEffectView() != null && loader.getEffectView().layers.lists.size() > 0 ) {
			if ( primaryGroup != null ) {
				layerGroups.remove(primaryGroup);
			}
			primaryGroup = new GestureLayer(this, loader, loader.getEffectView().layers.lists, on);
			addLayer( primaryGroup );
		}
	}

	/**
	 * Follows the same rules as setPrimaryLayers, but works on the glide view and secondaryGroup.
	 */
	public void setSecondaryLayers(ThemeLoader loader, boolean on) {
		if ( loader == null || loader.getGlideView() == null ) {
			if ( secondaryGroup != null ) {
				layerGroups.remove(secondaryGroup);
				secondaryGroup = null;
			}
			return;
		}

		if ( loader.getGlideView() != null && loader.getGlideView().layers.lists.size() > 0 ) {
			if ( secondaryGroup != null ) {
				layerGroups.remove(secondaryGroup);
			}
			secondaryGroup = new GestureLayer(this, loader, loader.getGlideView().layers.lists, on);
			addLayer( secondaryGroup );
		}
	}
}
