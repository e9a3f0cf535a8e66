package candidate2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.keyboard.action.CandidateActionListener;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.voice.VoiceManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.facemoji.lite.indian.R;

/**
 * Candidate-bar item for voice input: a click starts voice input. A skin shows it only when it
 * draws the voice icon itself; other themes always do.
 */
public class VoiceCandidate extends ThemeIconCandidateItem {

    public VoiceCandidate() {
        super("candidate_voice", "candidate_icon_voice");
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_guide_voice);
    }

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        super.bindView(container, listener);
        VoiceManager.getInstance().startVoiceInput(null, false, 0);
    }

    public static boolean isVoiceAvailable(ThemeConfig theme) {
        if (!(theme instanceof SkinTheme)) {
            return true;
        }
        return theme.getDrawable("candidate", "candidate_icon_voice") != null;
    }
}
