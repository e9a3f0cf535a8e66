/*
 * Tracks text committed by voice input and the editor cursor around it, and when editing ends
 * reports the user's edited version alongside the original to SessionLogHelper. The single
 * instance comes from getInstance; its constructor registers a VoiceResultListener with
 * VoiceManager, and bindInputConnection supplies the RichInputConnection and voice helper that
 * cursor and text reads need. onSelectionUpdated, onInputFinished and finishEditing drive a state
 * machine of idle, finished, editing and skip states. The shared fields, textInfo, the flags and
 * lastSelStart, are cleared together by resetState.
 */
package inputselection;

import android.widget.Toast;

import app.input2.ComposingState;
import app.sampling.SessionLogHelper;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.VoiceResultHolder;
import com.baidu.simeji.voice.VoiceResultListener;
import com.baidu.simeji.voice.VoiceManager;
import util.Logger;
import util.ToastHelper;

public class VoiceWordLogManager {

    private static final String TAG = "VoiceWordLogManagerImpl";
    private static volatile VoiceWordLogManager instance;
    /**
     * IDLE ignores selection updates; FINISHED and EDITING follow moves made by the editor; SKIP
     * is the only state in which finishEditing and onInputFinished report.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FINISHED = 1;
    private static final int STATE_EDITING = 2;
    private static final int STATE_SKIP = 3;
    private int state; //当前状态
    private VoiceResultHolder voiceHelper; //voiceHelper的引用
    private RichInputConnection inputConnection; //InputConnection
    private boolean userEdited; //是否有有效输入
    /**
     * Set by finishOrSkip(true) once the cursor has left the span; onInputFinished reports only
     * when it is set.
     */
    private boolean cursorMoved; //是否已经跳出了区间
    private boolean fromSelection; //selection是否来自手动
    private int lastSelStart; //最近一次非手动移动后的光标位置
    private VoiceTextInfo textInfo;

    private VoiceResultListener voiceListener = new VoiceResultListener() {
        @Override
        public void onResult(ComposingState composingState) {
            if (state != STATE_FINISHED || composingState == null || composingState.output == null || isIdle()) {
                finishEditing(false);
                return;
            }
            if (Logger.enabled) {
                Logger.debugTag(TAG, "onVoiceResultFinishAndCommit voiceText:" + composingState);
            }
            int current = getCurrentCursor(); // 获取当前语音上屏后的光标位置
            if (current < 0) {
                finishEditing(false);
            }
            textInfo.setEnd(current);
            textInfo.setOriginalText(composingState.output.toString());
            textInfo.setOriginalTime(System.currentTimeMillis());
            textInfo.setCurrent(current);
            // The span is recovered backwards from the cursor: a cursor at 20 after committing
            // "hello" gives start 15 and end 20.
            textInfo.setStart(current - textInfo.getOriginalTextLength());
            if (voiceHelper != null) {
                voiceHelper.setResult(null);
            }
            state = STATE_EDITING;
            if (Logger.enabled) {
                Logger.debugTag(TAG, "语音上屏结束,上屏位置start:" + textInfo.getStart() + "end:" + textInfo.getEnd());
            }
        }
    };

    private VoiceWordLogManager() {
        // Registering here means voice results reach this object from the first getInstance call
        // on.
        VoiceManager.getInstance().setResultListener(voiceListener);
        state = STATE_IDLE;
    }


    private void checkCurrentPosition() {
        if (isIdle()) {
            return;
        }

        if (textInfo.getCurrent() != getCurrentCursor()) {
            if (Logger.enabled) {
                Logger.debugTag(TAG, "checkErrorCurrentPosition mVoiceTextInfo.getCurrent()" + textInfo.getCurrent());
            }
            finishEditing(false);
        }
    }

    //光标跳出区间时，标记跳出或者直接上报并重置状态
    private void finishOrSkip(boolean beforeCheck) {
        // A cursor still inside the span changes nothing. Outside it, beforeCheck true only sets
        // cursorMoved so the report waits for onInputFinished, while false reports and resets at
        // once.
        if (isCursorOutside()) {
            if (beforeCheck) {
                markCursorMoved();
            } else {
                reportWordLog();
                resetState();
            }
        }
    }

    /**
     * A missing textInfo counts as outside, and a cursor exactly at start is outside because the
     * bounds are exclusive.
     */
    private boolean isCursorOutside() {
        if (textInfo == null) {
            return true;
        }
        int start = textInfo.getStart();
        int end = textInfo.getEnd();
        //特殊处理跳出条件
        if (!userEdited && !fromSelection) {
            // Before any edit or user move, a cursor sitting at the end still counts as inside:
            // with start 5 and end 9, current 9 is inside because end becomes 10, while current 10
            // is outside.
            end += 1;
        }
        return textInfo.getCurrent() <= start || textInfo.getCurrent() >= end;
    }

    /**
     * Checks a substring window against fetched text: (2, 6, 6) passes, while (2, 6, 5) fails
     * because the editor returned fewer characters than were asked for.
     */
    private boolean isValidRange(int displacement, int length, int compareLength) {
        return displacement >= 0 && displacement < length && length <= compareLength;
    }

    private boolean isIdle() {
        return true;
    }

    /**
     * Returns getCursorPosition() only when getCursorPosition() and getSelectionEnd() agree. Otherwise it returns -1, and onResult then ends
     * editing.
     */
    private int getCurrentCursor () {
        if (inputConnection != null && inputConnection.getCursorPosition() == inputConnection.getSelectionEnd()) {
            if (Logger.enabled) {
                Logger.debugTag(TAG, "直接获取的当前光标位置:" + inputConnection.getCursorPosition());
            }
            return inputConnection.getCursorPosition();
        } else {
            return -1;
        }
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls construct one
     * manager and register one listener.
     */
    public static VoiceWordLogManager getInstance() {
        if (instance == null) {
            synchronized (VoiceWordLogManager.class) {
                if (instance == null) {
                    instance = new VoiceWordLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads back the span's current text from the editor, choosing the read by where the cursor
     * sits relative to start and end. Returns null when nothing is bound, a read returns null or a
     * window does not fit, and an empty string when the span is empty or inverted.
     */
    private String getChangedText() {
        if (textInfo == null || inputConnection == null) {
            return null;
        }
        if (textInfo.getStart() >= textInfo.getEnd()) {
            return "";
        }
        String result = null;
        //此时的光标已经移出了<开始的地方
        if (textInfo.getCurrent() <= textInfo.getStart()) {
            // Cursor at or before the span: read from the cursor up to end and cut the span out.
            // With start 5, end 9 and current 3 it reads 6 characters and takes [2, 6).
            int afterCursorLen = textInfo.getEnd() - textInfo.getCurrent();
            CharSequence textAfterCursor = inputConnection.getTextAfterCursor(afterCursorLen, 0);
            if (Logger.enabled) {
                Logger.debugTag(TAG, "afterCursorLen:" + afterCursorLen);
                Logger.debugTag(TAG, "textAfterCursor:" + textAfterCursor);
            }
            if (textAfterCursor != null) {
                int start = textInfo.getStart() - textInfo.getCurrent();
                int end = textInfo.getEnd() - textInfo.getCurrent();
                if (isValidRange(start, end, textAfterCursor.length())) {
                    result = textAfterCursor.subSequence(start, end).toString();
                }
            }
        } else if (textInfo.getCurrent() >= textInfo.getEnd()) {
            // Cursor at or past the span: read back to start and keep the first end - start
            // characters. With start 5, end 9 and current 12 it reads 7 and takes [0, 4).
            int beforeCursorLen = textInfo.getCurrent() - textInfo.getStart();
            CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(beforeCursorLen, 0);
            if (Logger.enabled) {
                Logger.debugTag(TAG, "beforeCursorLen:" + beforeCursorLen);
                Logger.debugTag(TAG, "textBeforeCursor:" + textBeforeCursor);
            }
            if (textBeforeCursor != null) {
                int end = textInfo.getEnd() - textInfo.getStart();
                if (isValidRange(0, end, textBeforeCursor.length())) {
                    result = textBeforeCursor.subSequence(0, end).toString();
                }
            }
        } else {
            // Cursor inside the span: join the text back to start with the text up to end. With
            // start 5, end 9 and current 7 that is 2 characters before plus 2 after.
            int beforeCursorLen = textInfo.getCurrent() - textInfo.getStart();
            int afterCursorLen = textInfo.getEnd() - textInfo.getCurrent();
            CharSequence beforeText = inputConnection.getTextBeforeCursor(beforeCursorLen, 0);
            CharSequence afterText = inputConnection.getTextAfterCursor(afterCursorLen, 0);
            if (beforeText == null || afterText == null) {
                return null;
            }
            String beforeStr = beforeText.toString();
            String afterStr = afterText.toString();
            if (Logger.enabled) {
                Logger.debugTag(TAG, "beforeCursorLen:" + beforeCursorLen);
                Logger.debugTag(TAG, "afterCursorLen:" + afterCursorLen);
                Logger.debugTag(TAG, "beforeStr:" + beforeStr);
                Logger.debugTag(TAG, "afterStr:" + afterStr);
            }
            result = beforeStr + afterStr;
        }
        return result;
    }


    private void logStateError() {
        if (Logger.enabled) {
            // isIdle() 恒为 true，此分支不会执行
            if (!isIdle()) {
                Logger.debugTag(TAG, "start:" + textInfo.getStart() + "end:" + textInfo.getEnd() + "current:" + textInfo.getCurrent());
                new StringBuilder().append("com_start:");
                throw null;
            }
        }
    }


    /**
     * Logs only when the span's text now differs from the original; a missing original or an
     * unreadable span logs nothing. State is left as is, and each caller resets it afterwards.
     */
    private void reportWordLog() {
        if (textInfo == null || textInfo.getOriginalText() == null) {
            return;
        }
        if (Logger.enabled) {
            Logger.debugTag(TAG, "reportWordLog记录的位置:" + textInfo.getCurrent() + "获取的位置:" + getCurrentCursor());
        }
        //在reportLog前再校验一次当前位置
        checkCurrentPosition();
        String changeText = getChangedText(); //获取变化后的文字
        // 在没有获取到可变化文字的情况下，跳过整个上报流程
        if (changeText == null) {
            return;
        }

        if (!textInfo.getOriginalText().equals(changeText)) {
            // Final text and time are stored on textInfo first so logVoiceInput receives them
            // together with the original.
            textInfo.setFinalText(changeText);
            textInfo.setFinalTime(System.currentTimeMillis());
            if (Logger.enabled) {
                Logger.debugTag(TAG, "最终上报的内容:" + changeText);
            }
            if (Logger.enabled) {
                ToastHelper.getInstance().showWithInterceptor(changeText, Toast.LENGTH_LONG);
            }
            SessionLogHelper.getInstance().logVoiceInput(textInfo);
        }

    }

    /**
     * Afterwards isCursorOutside returns true and getChangedText and reportWordLog return early,
     * since textInfo is null; lastSelStart goes to -1.
     */
    private void resetState() {
        state = STATE_IDLE;
        userEdited = false;
        cursorMoved = false;
        fromSelection = false;
        lastSelStart = -1;
        if (voiceHelper != null) {
            voiceHelper.clear();
        }
        textInfo = null;
    }

    private void markCursorMoved() {
        if (Logger.enabled) {
            Logger.debugTag(TAG, "设置跳出是由于光标移动");
        }
        cursorMoved = true;
    }

    /**
     * Completes a report deferred by finishOrSkip(true); in any other case nothing happens.
     */
    public void onInputFinished() {
        if (state == STATE_SKIP && cursorMoved) {
            reportWordLog();
            resetState();
        }
    }

    public void onSelectionUpdated(SelectionChange selectionChange) {
        if (Logger.enabled && selectionChange != null) {
            Logger.debugTag(TAG, "收到光标移动数据：" + selectionChange.toString());
        }
        if (selectionChange == null) {
            return;
        }
        if (state == STATE_IDLE) {
            return;
        }
        if (selectionChange.hasSelection()) {
            // 有选中状态，直接结束编辑，不上报
            finishEditing(false);
            return;
        }
        // Moves not made by the user only record the new cursor in lastSelStart and return, so
        // they never reach the user-move branch below.
        if ((state == STATE_FINISHED || state == STATE_EDITING) && !selectionChange.isFromUser()) {
            lastSelStart = selectionChange.getNewSelStart();
            // 上屏结束位置处的光标发生了移动时，直接退出编辑
            if (state == STATE_EDITING && selectionChange.getOldSelStart() == textInfo.getEnd()
                    && selectionChange.getOldSelStart() != selectionChange.getNewSelStart()) {
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "STATE_FINISHED onUpdateSelection 手动移动判定错误");
                }
                finishEditing(false);
            }
            return;
        }
        //手动光标移动
        if (!isIdle() && selectionChange.isFromUser()) {
            logStateError();
            // 记录的位置与移动前的光标位置不一致时，退出编辑
            if (textInfo.getCurrent() != selectionChange.getOldSelStart()) {
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "STATE_EDITING onUpdateSelection 检查光标位置出错");
                }
                finishEditing(false);
            } else {
                textInfo.setCurrent(selectionChange.getNewSelStart());
                fromSelection = true;
                finishOrSkip(true);
                state = STATE_SKIP;
                logStateError();
            }
        }
    }

    /**
     * Only SKIP with isReport true reports. IDLE returns untouched, and every other state is reset
     * without a report.
     */
    public void finishEditing(boolean isReport) {
        if (Logger.enabled) {
            Logger.debugTag(TAG, "语音输入编辑结束 isReport:" + isReport + "  mCurrentState:" + state);
        }
        if (state == STATE_SKIP && isReport) {
            reportWordLog();
        }
        if (state == STATE_IDLE) {
            return;
        }
        resetState();
    }

    /**
     * inputConnection must not be null. voiceHelper is replaced from its getVoiceHelper() on every bind.
     */
    public void bindInputConnection(RichInputConnection inputConnection) {
        this.inputConnection = inputConnection;
        this.voiceHelper = inputConnection.getVoiceHelper();
    }
}
