package speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stand-in for the voice recognition SDK (an outside speech service reached at the engine's url
 * with its pid). It hears nothing: the speech of a session is the text in the file
 * {@link #INPUT_FILE} of the app's files folder, read once when the session starts (the file is
 * then used up). It reports to the listener on the main thread as the service does: ready,
 * beginning of speech, the volume, end of speech and the recognised text; no text gives no match.
 */
public final class VoiceSdk {
    public static final String INPUT_FILE = "speech_input.txt";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Object TOKEN = new Object();

    private VoiceSdk() {
    }

    /** Starts a session for the engine (url, pid) with the session's parameters (JSON). */
    public static void start(Context context, String url, String pid, String params, final RecognitionListener listener) {
        cancel();
        File file = new File(context.getFilesDir(), INPUT_FILE);
        String text = null;
        if (url != null && pid != null && file.exists()) {
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                text = null;
            }
            file.delete();
        }
        final String heard = text;
        HANDLER.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onReadyForSpeech(new Bundle());
                if (heard == null || heard.isEmpty()) {
                    listener.onError(SpeechRecognizer.ERROR_NO_MATCH);
                    return;
                }
                listener.onBeginningOfSpeech();
                listener.onRmsChanged(500f);
                listener.onEndOfSpeech();
                Bundle results = new Bundle();
                ArrayList<String> texts = new ArrayList<>();
                texts.add(heard);
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
                listener.onResults(results);
            }
        }, TOKEN, android.os.SystemClock.uptimeMillis());
    }

    /** Drops the session's reports not yet made. */
    public static void cancel() {
        HANDLER.removeCallbacksAndMessages(TOKEN);
    }
}
