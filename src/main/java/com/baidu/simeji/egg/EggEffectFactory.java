/*
 * Maps a server egg's effect code to the popup view that draws it, building a particle view or a
 * gif view from the same data.
 */
package com.baidu.simeji.egg;

import android.content.Context;

import javax.annotation.Nonnull;

import app.egg.EggGifView;
import app.egg.EggParticleView;
import app.egg.EggPopupView;

public class EggEffectFactory {

    public EggPopupView createEffect(Context context, @Nonnull EggServerData data) {
        switch (data.effect) {
            // effects 1-3: particle views, 4: gif view
            case 1:
            case 2:
            case 3:
                return new EggParticleView(context, data);
            case 4:
                return new EggGifView(context, data);
        }
        // Any effect code outside 1 to 4 falls through to null, so callers must handle having no
        // view.
        return null;
    }
}
