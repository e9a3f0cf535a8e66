/*
 * Owns the renderers for one theme's layers and drives them through lifecycle, frame and touch
 * events. Layer descriptions pass through LayerFactory into a list. An AbstractDrawer built in
 * setupCallbacks runs renderLayers in its prepare step and drawLayers in its draw step, and a
 * HostCallbacks object routes pause and resume into onHostPaused and onHostResumed. Drawing and
 * touches are gated by the Activatable flag and by the enabled flag, which is copied into
 * touchEnabled at each prepare. setupCallbacks must run before any layer is added, because it
 * creates the list.
 */
package render.layer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import render.RenderFrame;
import gl.GLUtils2;
import app.host.HostCallbacks;
import app.render.AbstractDrawer;
import gfx.assist.MeshDraw;
import app.theme.effect.ThemeLoader;

import com.baidu.facemoji.glframework.theme.Layer;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import java.util.ArrayList;

import layers.LayerManager;

public class LayerGroup implements Activatable{
    protected boolean active=true;
    private ThemeLoader settings;
    private LayerManager host;
    private ArrayList<LayerRenderer> layers;
    private boolean paused;
    private HostCallbacks effects;
    private AbstractDrawer renderer;
    private boolean dirty=false;
    /**
     * Set to the frame width in prepare and returned by getAlpha; offsetY holds the frame height
     * in the same way.
     */
    private float alpha;
    private float offsetY;
    private float scale;
    private boolean enabledFlag=true;
    private boolean touchEnabled=true;
    /**
     * Passed to every ThemeLoader load call that LayerFactory makes for this group.
     */
    private boolean recording;

    @Override
    public void activate() {
        this.active=true;
    }

    @Override
    public void deactivate() {
        this.active=false;
    }
    public float getAlpha(){
        return alpha;
    }

    public LayerGroup(LayerManager host, ThemeLoader settings, ArrayList<Layer> layers) {
        // Sets the recording flag to whether the theme is loaded from assets.
        this(host,settings,layers,settings.isFromAssets());
    }

    public LayerGroup(LayerManager host, ThemeLoader settings, ArrayList<Layer> layers, boolean recording) {
        this.host = host;
        this.settings = settings;
        this.recording=recording;
        setupCallbacks();
        if(layers != null){
            addLayers(layers);
        }
    }
    public void addLayers(ArrayList<Layer> layers){
        for(int i=0; i<layers.size(); i++){
            // Each layer is built on its own, so a failing description is logged and the rest
            // still load.
            try {
                addLayerFromConfig(layers.get(i).getEoinfo());
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    public boolean isRecording() {
        return recording;
    }

    public void onStart(){
        this.effects.start();
    }

    public void onHostResumed(){
        // The paused flag turns repeated pause or resume calls into no-ops, so layers get onPause
        // and onResume strictly in turn.
        if (this.paused) {
            this.paused = false;
            for(int i=0; i<this.layers.size(); i++){
                this.layers.get(i).onResume();
            }
        }
    }

    public void onHostPaused(){
        if (!this.paused){
            this.paused=true;
            for(int i=0; i<this.layers.size(); i++){
                this.layers.get(i).onPause();
            }
        }
    }

    public void onStop(){
        this.effects.stop();
    }

    private void setupCallbacks(){
        this.effects=new HostCallbacks(){
            @Override
            public void pause() {
                LayerGroup.this.onHostPaused();
            }

            @Override
            public void resume() {
                LayerGroup.this.onHostResumed();
            }
        };
        this.layers=new ArrayList<>();
        this.renderer=new AbstractDrawer(){
            @Override
            public void prepare(RenderFrame info) {
                if(!LayerGroup.this.active){
                    return;
                }
                // The frame's size is stored before the layers are prepared, so the layers see
                // this frame's values (a scene layer sizes its view by them).
                LayerGroup.this.alpha = info.width;
                LayerGroup.this.offsetY = info.height;
                LayerGroup.this.renderLayers(this,info);
            }

            @Override
            public void draw(RenderFrame info) {
                if (!LayerGroup.this.active) {
                    return;
                }
                // Ticks the host when one is set, and calls effects.update before any layer
                // renders.
                LayerGroup.this.onPauseHost();
                // Opacity is multiplied by 255 here, so 0.5 becomes 127.5.
                GLUtils2.applyColor(info.color,info.opacity*255);
                LayerGroup.this.drawLayers();
            }
        };
        // Clipping is skipped until enableClip turns it back on.
        this.renderer.setSkipClip(true);
    }

    public void renderLayers(AbstractDrawer renderContext, RenderFrame info) {
        // The enabled flag is copied here once per prepare, so a setEnabledFlag call reaches
        // drawing and touches only from the next frame.
        this.touchEnabled=this.enabledFlag;
        if (this.touchEnabled) {
            for(int i=0; i< getLayers().size(); i++){
                getLayers().get(i).draw(renderContext,info);
            }
        }
    }

    public void onPauseHost(){
        LayerManager currentHost = this.host;
        if(currentHost != null){
            currentHost.tick();
        }
        this.effects.update();
    }

    public final void dispatchTouch(MotionEvent event, boolean isSubTouch) {
        // Touches reach the layers only when the group is active and was enabled at the last
        // prepare.
        if (this.touchEnabled && this.active) {
            for(int i=0; i<this.layers.size(); i++){
                this.layers.get(i).onTouch(event, isSubTouch);
            }
        }
    }

    public void release() {
        // Layers stay in the list after release; in the base LayerRenderer this clears the touch
        // trail and asks for a new random seed.
        for(int i=0; i<this.layers.size(); i++){
            this.layers.get(i).releaseResources();
        }
        this.effects.release();
    }

    public void addLayer(LayerRenderer control) {
        if (control != null) {
            this.layers.add(control);
            this.dirty=true;
        }
    }

    public void addLayerFromConfig(LayerConfig config) {
        LayerRenderer control = LayerFactory.createLayer(this, this.settings, config);
        if (control != null) {
            addLayer(control);
        }
    }

    public final void drawToCanvas(Canvas canvas) {
        // Only a GLES20RecordingCanvas can record the mesh draw; any other canvas is ignored.
        if (canvas instanceof GLES20RecordingCanvas) {
            MeshDraw.drawMesh((GLES20RecordingCanvas) canvas, this.renderer);
        }
    }

    public void drawLayers(){
        if(this.touchEnabled)
            for(int i=0; i<this.layers.size(); i++){
                this.layers.get(i).render();
            }
    }

    public void enableClip(){
        this.renderer.setForceClipEnabled(true);
        this.renderer.setSkipClip(false);
    }

    public LayerManager getHost() {
        return this.host;
    }

    public ArrayList<LayerRenderer> getLayers() {
        return this.layers;
    }

    /**
     * Set from outside; LayerRenderer.onTouch adds it to the layer's y position to give the touch
     * trail offset.
     */
    public float getScale() {
        return this.scale;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public ThemeLoader getSettings() {
        return this.settings;
    }

    public HostCallbacks getEffects() {
        return this.effects;
    }

    public void setScale(float scale){
        this.scale=scale;
    }
    public void setEnabledFlag(boolean flag){
        if(flag!=this.enabledFlag){
            this.enabledFlag=flag;
        }
    }
}
