package app.sampling;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.List;

import app.command.CommandChain;
import app.command.DeleteCommandChain;
import app.commit.PlainResult;
import app.log.LogUploader;
import app3.ApiUrls;
import event.EventFactory;
import input.suggest.LogBatch;
import input.suggest.SuggestionRecord;
import inputselection.VoiceTextInfo;
import prefs.UserPreference;
import appcontext.AppContextHolder;

/**
 * Records a typing session as command chains: each key (space, delete, candidate, emoji...)
 * starts a chain headed by its event, the text it commits is added to the chain, and the chains
 * are grouped by the app being typed into. saveSession writes the session (a LogBatch) to the
 * session log, which is uploaded with the other logs.
 */
public class SessionLogHelper {
    /** Cleared before a commit that must not be recorded as typed text; the next key sets it again. */
    public static boolean commitAllowed = true;

    private static final SessionLogHelper INSTANCE = new SessionLogHelper();

    private final List<List<CommandChain>> groups = new ArrayList<>();
    private List<CommandChain> group;
    private CommandChain current;
    private SuggestionRecord lastPickup;
    private String sessionTag;
    private EditorInfo editorInfo;
    private boolean enabled;

    private final LogUploader uploader = new LogUploader() {
        @Override
        protected int getSampleRate() {
            return 100;
        }

        @Override
        protected String getLogType() {
            return LocalRecordHelper.LOG_TYPE;
        }

        @Override
        protected boolean isEnabled() {
            return enabled;
        }

        @Override
        protected String getUploadUrl() {
            return ApiUrls.UPLOAD_URL;
        }
    };

    private SessionLogHelper() {
        refreshSettings();
        uploader.register();
    }

    public static SessionLogHelper getInstance() {
        return INSTANCE;
    }

    /** Session logging is on unless the server switched it off ("session_log_enable"). */
    public synchronized void refreshSettings() {
        enabled = UserPreference.getBoolean(AppContextHolder.getContext(), "session_log_enable", true);
    }

    public synchronized void setEditorInfo(EditorInfo info) {
        editorInfo = info;
    }

    /** A new app starts a new group of chains. */
    public synchronized void setSessionTag(String tag) {
        if (group == null || !TextUtils.equals(tag, sessionTag)) {
            group = new ArrayList<>();
            groups.add(group);
        }
        sessionTag = tag;
        current = null;
    }

    public synchronized void onKeyUp(String key, int x, int y, long time) {
        commitAllowed = true;
        CommandChain chain;
        if ("delete".equals(key)) {
            DeleteCommandChain deleteChain = new DeleteCommandChain();
            deleteChain.setPayload(lastPickup);
            chain = deleteChain;
        } else {
            chain = new CommandChain();
        }
        chain.setHead(EventFactory.create(key, x, y, time));
        chain.setTag(sessionTag);
        if (group == null) {
            setSessionTag(sessionTag);
        }
        group.add(chain);
        current = chain;
    }

    /** The text the current key committed; "" only closes the chain. */
    public synchronized void onComplete(String output) {
        if (current != null && commitAllowed && !TextUtils.isEmpty(output)) {
            current.addItem(new PlainResult(output));
        }
        current = null;
    }

    /** The text was changed outside typing (cut, paste, select all): the current chain ends. */
    public synchronized void onClear() {
        current = null;
        lastPickup = null;
    }

    public synchronized void onSubtypeChanged() {
        current = null;
        lastPickup = null;
    }

    public synchronized void logPickupInfo(String input, int[] codes, int[] coords, int index, int oriPos,
                                           String word, EditorInfo info, int[] coordinates) {
        String lang = UserPreference.getString(AppContextHolder.getContext(), "key_current_subtype", null);
        lastPickup = new SuggestionRecord(input, codes, coords != null ? coords : coordinates, index, oriPos,
                word, lang, info != null ? info : editorInfo, null);
    }

    public synchronized void logVoiceInput(VoiceTextInfo textInfo) {
        onKeyUp("voice", -1, -1, textInfo.getFinalTime());
        onComplete(textInfo.getFinalText());
    }

    /** Starts over: the recorded session is dropped. */
    public synchronized void reset() {
        groups.clear();
        group = null;
        current = null;
        lastPickup = null;
    }

    /** Writes the session to the session log (when logging is on) and starts a new one. */
    public synchronized void saveSession() {
        if (!groups.isEmpty()) {
            String content = new LogBatch(new ArrayList<>(groups)).toString();
            if (!TextUtils.isEmpty(content)) {
                uploader.logSampled(content);
            }
        }
        String tag = sessionTag;
        reset();
        sessionTag = tag;
    }

    /** Escapes quotes and backslashes for the session log's JSON. */
    public String escapeQuote(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
