/*
 * Draws an Actor with a texture taken from TextureCache, keyed by texture name, source and wrap
 * mode. setTexture obtains or swaps the cache entry, attaches its texture to the node and marks it
 * used when the node is visible. drawNode then has the entry upload and count the texture before
 * the Actor draws. Both must run in the same frame, because the entry ignores uploads in any frame
 * it was not marked.
 */
package app.scene2;

import app.script.ScriptValue;
import app.scene.GameEngine;
import app.scene3d.TextureLoader;
import app.scene3d.ViewContainer;

import java.util.Map;

public class TexturedSprite extends Actor {
	/**
	 * True loads the name through the theme's resource loader; false treats the name as a numeric
	 * app resource id.
	 */
	protected boolean fromTheme = true;
	protected String textureName = "";
	protected boolean repeat = false;
	protected GameEngine themeHost;
	protected TextureCache cacheEntry;

	public TexturedSprite(GameEngine theme) {
		super(theme);
		this.themeHost = theme;

	}

	public TexturedSprite(GameEngine theme, ViewContainer container) {
		super(theme, container);
		this.themeHost = theme;
	}

	/**
	 * Reads the texture and textureType keys after the Actor attributes; a textureType of repeat
	 * enables repeat wrapping, and any other value clamps.
	 */
	public static TexturedSprite applyAttributes(Map<String, String> attributes,
			TexturedSprite sprite) {
		Actor.applyAttributes(attributes, sprite);
		if (attributes.containsKey("texture")) {
			sprite.setTextureName(attributes.get("texture"));
		}
		if (attributes.containsKey("textureType")) {
			sprite.setTextureType(attributes.get("textureType"));
		}
		return sprite;
	}

	@Override
	public void drawNode() {
		applyTexture();
		super.drawNode();
	}

	/**
	 * Takes effect at the next setTexture call, which sees the key mismatch and obtains a new
	 * entry.
	 */
	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}

	public void setTextureType(String textureType) {
		this.setRepeat(textureType.equals("repeat"));
	}

	public void applyTexture() {
		if (textureName != null && textureName.length() > 0 && cacheEntry != null) {
			if (node.isVisible() && node.getAlpha() > 0) {
				cacheEntry.loadBitmap();

				cacheEntry.updateSize();
			}
		}
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	@Override
	public ScriptValue call(String name, ScriptValue... args) {
		if ("texture".equals(name)) {
			setTextureName(args[0].stringValue);
			return null;
		} else if ("textureType".equals(name)) {
			setTextureType(args[0].stringValue);
			return null;
		}
		return super.call(name, args);
	}

	@Override
	public void setTexture(TextureLoader textureLoader) {
		super.setTexture(textureLoader);
		if (textureName != null && textureName.length() > 0) {
			if (cacheEntry == null
					|| !cacheEntry.matches(themeHost, textureName,
							fromTheme, repeat)) {
				cacheEntry = TextureCache.obtain(themeHost, textureName,
						fromTheme, repeat);
				node.setTexture(cacheEntry.getTexture());
			}
			if (cacheEntry != null) {
				if (node.isVisible() && node.getAlpha() > 0) {
					cacheEntry.markUsed();
				}
			}

		}
	}
}
