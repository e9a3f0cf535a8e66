/*
 * Singleton giving two paths to the "gallery" folder from ExternalStrageUtil, each ending in a
 * separator: one rebuilt through createDirectory on every call, one from getSubDirectory worked
 * out once and kept.
 */
package app.theme;

import app.ime.AppState;
import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;

public class GalleryDirs{
	private static final GalleryDirs INSTANCE = new GalleryDirs();

	public static GalleryDirs getInstance(){
		return INSTANCE;
	}

	private String cachedDir;

	public String getGalleryDir(){
		return ExternalStrageUtil.createDirectory(AppState.getContext(), "gallery") + File.separator;
	}

	public String getCachedDir(){
		if(cachedDir == null){
			cachedDir = ExternalStrageUtil.getSubDirectory(AppState.getContext(), "gallery") + File.separator;
		}
		return cachedDir;
	}
}
