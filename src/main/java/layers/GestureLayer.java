/*
 * Renders a layer group's layers through a GL recording canvas and keeps a particle layer named
 * "click" whose text can be changed between frames. drawRecording hands drawCallback to MeshDraw,
 * whose prepare step calls renderLayers. renderLayers first applies any pending click text, then
 * sets the enabled flag from toggled, then runs the parent's rendering. pendingClickText is the
 * state shared between these calls: it is read on the render path and cleared once it has been
 * applied.
 */
package layers;

import android.graphics.Canvas;

import com.baidu.facemoji.glframework.theme.Layer;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import app.render.AbstractDrawer;
import gfx.assist.MeshDraw;
import app.theme.effect.ThemeLoader;
import render.RenderFrame;
import gl.GLUtils2;
import layers2.FrameLayer;
import render.layer.LayerConfig;
import render.layer.LayerFactory;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;

import java.util.ArrayList;

public class GestureLayer extends LayerGroup {
	/**
	 * Text waiting to go onto the "click" layer; setClickText sets it back to null, so each value
	 * is applied once.
	 */
	private String pendingClickText;
	private boolean toggled = false;
	
	public GestureLayer(LayerManager manager, ThemeLoader loader,
			ArrayList<Layer> layers) {
		super(manager, loader, layers);
	}
	
	public GestureLayer(LayerManager manager, ThemeLoader loader,
			ArrayList<Layer> layers, boolean on) {
		super(manager, loader, layers, on);
	}
	
	// Updates the "click" layer's text, creating the layer if it doesn't exist yet
	private void setClickText(String text) {
		LayerRenderer clickLayer = null;
		// Linear search by name, and the first layer named "click" is the one used.
		for(int i = 0; i < getLayers().size(); i++ ) {
			LayerRenderer candidate = getLayers().get(i);
			if ( candidate.getName().equals("click") ) {
				clickLayer = candidate;
				break;
			}
		}
		
		// When there is no such layer, a particle layer is built that fires on ACTION_DOWN (flag 1
		// from LayerParser), has a 5dp touch radius, and carries the text in extraPathAlt.
		if ( clickLayer == null ) {
			LayerConfig config = new LayerConfig();
			config.touchRadius = Layer.getValue("5dp");
			config.type = Layer.getType("Particle");
			config.name = "click";
			config.actionMode = LayerParser.parseTouchEvent("ACTION_DOWN", "keyboard");
			config.extraPathAlt = text;
			addLayer( LayerFactory.createLayer(this, getSettings(), config) );
		} else {
			// The cast throws ClassCastException if the existing "click" layer is not a
			// FrameLayer; initFrames rebuilds the frames so the new text takes effect.
			FrameLayer layer = (FrameLayer) clickLayer;
			layer.getConfig().extraPathAlt = text;
			layer.initFrames(layer.getConfig());
		}
		pendingClickText = null;
	}
	
	public void drawRecording(Canvas canvas) {
		// Any other Canvas type is skipped without drawing.
		if ( canvas instanceof GLES20RecordingCanvas ) {
			GLES20RecordingCanvas rCanvas = (GLES20RecordingCanvas) canvas;
			MeshDraw.drawMesh(rCanvas, drawCallback);
		}
	}
	
	AbstractDrawer drawCallback = new AbstractDrawer() {	
		@Override
		public void prepare(RenderFrame frame) {
			renderLayers(this, frame);
		}
		@Override
		public void draw(RenderFrame frame) {
			// While active is false nothing is drawn; otherwise the frame's texture is bound
			// before drawLayers runs.
			if ( !active ) {
				return;
			}
			
			onPauseHost();
			GLUtils2.bindTexture(frame.textureId);
			drawLayers();
		}
	};
	
	@Override
	public void renderLayers(AbstractDrawer drawer, RenderFrame frame) {
		if ( pendingClickText != null ) {
			setClickText(pendingClickText);
		}
		
		// toggled starts false, so by default the group is enabled before the parent renders.
		if ( !toggled ) {
			setEnabledFlag(true);
			
		} else {
			setEnabledFlag(false);
		}
		
		super.renderLayers(drawer, frame);
	}
}
