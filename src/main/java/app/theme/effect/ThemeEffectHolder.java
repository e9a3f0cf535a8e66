package app.theme.effect;

import com.baidu.facemoji.glframework.theme.gleffect.view.GLBackgroundView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLEffectView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLGlideView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLSuggestionView;

import layers.LayerManager;

/**
 * Holds the effect theme in use (its loader) and the GL layer views drawing it, and hands the
 * theme's layers to each view whenever one of the two changes.
 */
public class ThemeEffectHolder {

    private static final ThemeEffectHolder INSTANCE = new ThemeEffectHolder();

    private GLSuggestionView suggestionView;
    private GLBackgroundView backgroundView;
    private GLEffectView effectView;
    private GLGlideView glideView;
    private ThemeLoader state;

    private ThemeEffectHolder() {
    }

    public static ThemeEffectHolder getInstance() {
        return INSTANCE;
    }

    public void bindViews(GLSuggestionView suggestionView, GLBackgroundView backgroundView,
                          GLEffectView effectView, GLGlideView glideView) {
        this.suggestionView = suggestionView;
        this.backgroundView = backgroundView;
        this.effectView = effectView;
        this.glideView = glideView;
        dispatch();
    }

    public ThemeLoader getState() {
        return state;
    }

    public void setState(ThemeLoader state) {
        this.state = state;
        dispatch();
    }

    /** The theme's layer set was replaced: the views take the new layers. */
    public void onPause() {
        dispatch();
    }

    private void dispatch() {
        LayerManager layers = state != null ? state.getResources() : null;
        if (suggestionView != null) {
            suggestionView.setEffect(layers);
        }
        if (backgroundView != null) {
            backgroundView.setEffect(layers);
        }
        if (effectView != null) {
            effectView.setEffect(layers);
        }
        if (glideView != null) {
            glideView.setEffect(layers);
        }
    }
}
