package app.video;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.io.FileDescriptor;

import app.scene3d.PlaneMesh;

/**
 * A plane that shows a video: on its first draw it makes an external GL texture, plays the data
 * source's video into it, looping, and hands the source back so it can close its file. Each later
 * draw takes the newest video frame.
 */
public class VideoSprite extends PlaneMesh {

    /** Where the video comes from: a file descriptor, or else an asset's. */
    public interface DataSource {
        AssetFileDescriptor getAssetFileDescriptor();

        FileDescriptor getFileDescriptor();

        void onSourceOpened();
    }

    private DataSource dataSource;
    private MediaPlayer player;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private boolean paused;

    public VideoSprite(float width, float height) {
        super(width, height);
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void pause() {
        paused = true;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        paused = false;
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /** Opens the video into a new external texture; a source that can't be read leaves no player. */
    private void open() {
        if (dataSource == null) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(textureId);
        player = new MediaPlayer();
        try {
            FileDescriptor fd = dataSource.getFileDescriptor();
            AssetFileDescriptor afd = dataSource.getAssetFileDescriptor();
            if (afd != null) {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else if (fd != null) {
                player.setDataSource(fd);
            } else {
                release();
                return;
            }
            Surface surface = new Surface(surfaceTexture);
            player.setSurface(surface);
            surface.release();
            player.setLooping(true);
            player.prepare();
            if (!paused) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            release();
        } finally {
            dataSource.onSourceOpened();
        }
    }

    /** Binds the video texture with its newest frame. */
    @Override
    public void onApplyUniforms() {
        if (surfaceTexture == null) {
            open();
        }
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        super.release();
    }
}
