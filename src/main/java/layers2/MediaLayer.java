/*
 * Plays a video through a VideoSprite sized from offsetY and offsetX, with this layer as both its
 * data source and its uniform supplier, and the layer marks itself disabled at construction. The
 * source at config.extraPathAux is read from external storage as a stream or from assets as a
 * descriptor. Draw stretches and centres the sprite when either size is -1.
 */
package layers2;

import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;

import app.render.AbstractDrawer;
import app.theme.effect.ThemeLoader;
import app.video.VideoSprite;
import render.RenderFrame;
import render.layer.LayerConfig;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;

/**
 * Video layer whose source is opened through getFileDescriptor. Handles opened for it are kept
 * until onSourceOpened closes them.
 */
public class MediaLayer extends LayerRenderer implements VideoSprite.DataSource {
    /**
     * Each getFileDescriptor call sets at most one of these two fields, depending on which storage
     * branch it takes.
     */
    private AssetFileDescriptor assetDescriptor;
    private FileInputStream fileStream;

    public MediaLayer(LayerGroup host, LayerConfig config) {
        super(host, config);
        this.markDisabled();
        VideoSprite videoSprite = new VideoSprite(config.offsetY, config.offsetX) {
            @Override
            public boolean usesCustomUniforms() {
                return true;
            }

            @Override
            public void onApplyUniforms() {
                // The sprite's own uniforms are applied before this layer's.
                super.onApplyUniforms();
                MediaLayer.this.applyUniforms(this);
            }
        };
        videoSprite.setDataSource(this);
        this.setLayer(videoSprite);
    }

    @Override
    public AssetFileDescriptor getAssetFileDescriptor() {
        return this.assetDescriptor;
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        ThemeLoader loader = this.getHost().getSettings();
        // External storage yields a stream that must be a FileInputStream to give a descriptor.
        // Any failure here, including a failed cast, returns null without logging.
        if(loader.isUsingExternalStorage()) {
            try {
                InputStream stream = loader.openResource(this.getConfig().extraPathAux, this.getHost().isRecording());
                if(stream == null) {
                    return null;
                }

                this.fileStream = (FileInputStream)stream;
                return this.fileStream.getFD();
            }
            catch(Exception ignored) {
            }

            return null;
        }

        try {
            // In the asset branch, failures are printed and return null.
            this.assetDescriptor = loader.openAssetFd(this.getConfig().extraPathAux);
            return this.assetDescriptor.getFileDescriptor();
        }
        catch(Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPause() {
        ((VideoSprite)this.getLayer()).pause();
    }

    @Override
    public void onResume() {
        ((VideoSprite)this.getLayer()).resume();
    }

    @Override
    public void onSourceOpened() {
        // Each handle is closed on its own and a failed close is only printed. The field is then
        // cleared, so a second call does nothing.
        if(this.assetDescriptor != null) {
            try {
                this.assetDescriptor.close();
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }

            this.assetDescriptor = null;
        }

        if(this.fileStream != null) {
            try {
                this.fileStream.close();
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }

            this.fileStream = null;
        }
    }

    @Override
    public void draw(AbstractDrawer drawer, RenderFrame frame) {
        super.draw(drawer, frame);
        VideoSprite videoSprite = (VideoSprite)this.getLayer();
        // Resizes only when a dimension is -1 (fill the frame) and setSize reports a change, then
        // centres it in the frame.
        if((this.getConfig().offsetY == -1.0f || this.getConfig().offsetX == -1.0f) && videoSprite.setSize(frame.width, frame.height)) {
            // For example, a 1080x1920 frame puts the sprite's centre at (540, -960).
            videoSprite.getPosition().x = frame.width / 2.0f;
            videoSprite.getPosition().y = -frame.height / 2.0f;
        }
    }
}
