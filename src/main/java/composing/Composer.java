/*
 * Keeps the text typed so far and turns key events into edits of it. applyStages runs an event
 * through the single DeadKeyStage, which may hold back a dead key or swap in a combined character,
 * and returns the event to use. handleEvent lets the ComposingProcessor rewrite text, or else
 * appends the event's output to text and rawText. displayText is rebuilt after each of these calls
 * from the stages' pending characters, so getFullText and getCandidates show any waiting dead key
 * after their own text.
 */
package composing;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.SuggestionInfo;

import java.util.ArrayList;
import java.util.HashMap;

import com.baidu.simeji.dictionary.engine.Candidate;

public class Composer implements Cloneable {

    /**
     * Maps the descriptors accepted by createProcessor to processor classes; a descriptor missing
     * here makes createProcessor throw.
     */
    private final static HashMap<String, Class<? extends ComposingProcessor>> processors = new HashMap<>();

    static {
        processors.put("TelexProcessor", TelexProcessor.class);
        processors.put("RomanProcessor", RomanProcessor.class);
    }

    /**
     * super.clone copies this reference, so a clone and its original share one processor and its
     * state.
     */
    private final ComposingProcessor processor;
    /**
     * Always holds exactly one DeadKeyStage: the constructor adds it, and clone rebuilds the list
     * with one copy.
     */
    private ArrayList<ComposingStage> stages = new ArrayList<>();

    /**
     * Both builders start as the prev passed to the constructor; text is what the processor edits,
     * while rawText gets the output of unhandled keys and is rebuilt on delete.
     */
    private StringBuilder rawText;
    private StringBuilder text;
    /**
     * Holds only the stages' pending characters; it is rebuilt by updateDisplay and cleared by
     * reset.
     */
    private SpannableStringBuilder displayText;

    public Composer(String prev, ComposingProcessor processor) {
        stages.add(new DeadKeyStage());
        this.processor = processor;

        text = new StringBuilder(prev);
        rawText = new StringBuilder(prev);
        displayText = new SpannableStringBuilder();
    }

    /**
     * A null or empty descriptor gives the no-op NONE processor. A known descriptor is
     * instantiated by reflection, which needs an accessible no-argument constructor. An unknown
     * descriptor throws RuntimeException.
     */
    public static ComposingProcessor createProcessor(String descriptor) {
        if (TextUtils.isEmpty(descriptor)) {
            return ComposingProcessor.NONE;
        }
        final Class<? extends ComposingProcessor> processorClass = processors.get(descriptor);
        if (processorClass != null) {
            try {
                return processorClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("Unable to instantiate ComposingProcessor: " + descriptor, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Unable to instantiate ComposingProcessor: " + descriptor, e);
            }
        } else {
            throw new RuntimeException("Unknown ComposingProcessor descriptor: " + descriptor);
        }
    }

    /**
     * Appends stage text from the last stage to the first; with the single stage this is just the
     * buffered dead key, or nothing.
     */
    private void updateDisplay() {
        displayText.clear();
        for (int i = stages.size() - 1; i >= 0; i--) {
            ComposingStage stage = stages.get(i);
            displayText.append(stage.getText());
        }
    }

    public void handleEvent(KeyEvent2 event) {
        if (event == null) {
            updateDisplay();
            return;
        }
        // -5 is the delete key code
        if (Key.CODE_DELETE == event.keyCode) {
            // Removes the last whole code point, so a surrogate pair loses both chars: "x"
            // followed by one supplementary character has length 3 and drops to 1.
            int pos = text.length();
            char charCode = 0;
            int codePointBefore = 0;
            if (pos > 0) {
                charCode = text.charAt(pos - 1);
                codePointBefore = text.codePointBefore(pos);
                text.delete(pos - (Character.charCount(codePointBefore)), pos);
            }
            // rawText is not trimmed but replaced by whatever the processor rebuilds from the
            // deleted code point and its final char unit; when text was already empty,
            // codePointBefore stays 0 and rawText is left alone.
            if (!TextUtils.isEmpty(rawText) && rawText.length() > 0 && codePointBefore != 0) {
                rawText.setLength(0);
                rawText.append(processor.transformPrevious(codePointBefore, charCode));
            }
        } else if (event.isComposeEvent()) {
            processor.process(event, text, rawText);
        } else {
            // When the processor does not claim the key, its output goes to both builders. A
            // consumed event outputs "" and adds nothing, while a plain press of 'a' adds "a".
            final boolean handled = processor.handle(text, event, rawText);
            if (!handled) {
                final CharSequence outputText = event.getOutputText();
                if (!TextUtils.isEmpty(outputText)) {
                    text.append(outputText);
                    rawText.append(outputText);
                }
            }
        }
        updateDisplay();
    }

    /**
     * The pending dead key appears after text; a new builder is returned, so callers cannot alter
     * text through it.
     */
    public CharSequence getFullText() {
        return new SpannableStringBuilder(text).append(displayText);
    }

    @Override
    public Object clone() {
        try {
            // The builders and the stage are rebuilt, so editing the copy's text leaves this
            // Composer's text untouched.
            final Composer composer = (Composer) super.clone();
            composer.text = new StringBuilder(text);
            composer.rawText = new StringBuilder(rawText);
            composer.displayText = new SpannableStringBuilder(displayText);
            final DeadKeyStage deadKeys = new DeadKeyStage();
            deadKeys.buffer.append(stages.get(0).getText());
            composer.stages = new ArrayList<>();
            composer.stages.add(deadKeys);
            return composer;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SuggestionInfo getSuggestionInfo() {
        return processor.getSuggestions();
    }

    public CharSequence getCandidates() {
        // Each element is cast to Candidate, so the list must hold only Candidate objects. A null
        // list, as from NONE and TelexProcessor, yields null rather than just the display text.
        final ArrayList candidates = processor.getCandidates();
        if (candidates == null) {
            return null;
        }
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < candidates.size(); i++) {
            Candidate candidate = (Candidate) candidates.get(i);
            sb.append(candidate.text);
        }
        sb.append(displayText);
        return sb;
    }

    @NonNull
    public KeyEvent2 applyStages(ArrayList<KeyEvent2> keyEventStack, KeyEvent2 event) {
        // Stages get a copy of the stack, so changes they make to it never reach the caller's
        // list.
        final ArrayList<KeyEvent2> clone = new ArrayList<>(keyEventStack);
        for (ComposingStage stage : stages) {
            event = stage.apply(clone, event);
            // A consumed event stops the chain; DeadKeyStage returns one when it buffers a dead
            // key, and such an event outputs "".
            if (event.isConsumed()) break;
        }
        // Refreshing here makes a newly buffered or just-released dead key show at once.
        updateDisplay();
        return event;
    }

    /**
     * Clears all text, processor and stage state but keeps the same processor and stage objects.
     */
    public void reset() {
        text.setLength(0);
        rawText.setLength(0);
        displayText.clear();
        processor.reset();
        for (ComposingStage stage : stages) {
            stage.reset();
        }
    }
}
