/*
 * Mutable record for one piece of voice-committed text: its span and tracked cursor in the editor,
 * the original and the user-edited text with their timestamps, and free-form params, extra and
 * source strings. Plain getters and setters carry the state; getSn pulls one value out of params,
 * and clone copies part of the record.
 */
package inputselection;

import android.text.TextUtils;

public class VoiceTextInfo {

    private String params; // 语音传入的参数

    private int start; // 语音上屏开始的位置

    private int current; // 当前位置

    private int end; //语音上屏结束的位置

    private String originalText; // 语音原始内容

    private long originalTime; // 语音原始内容的时间戳

    private String finalText; // 经过用户修改后的内容

    private long finalTime; // 修改后内容的时间戳

    private String extraInfo; // 附加信息

    private String sourceInfo;// 源数据

    public VoiceTextInfo() {

    }

    public int getCurrent() {
        return current;
    }

    public int getEnd() {
        return end;
    }

    public String getFinalText() {
        return finalText;
    }

    @Override
    public Object clone() {
        // Copies params, both texts, both timestamps, extraInfo and sourceInfo, but not start,
        // current or end, which stay 0 in the copy. It builds a new object rather than calling
        // super.clone.
        VoiceTextInfo voiceTextInfo = new VoiceTextInfo();
        voiceTextInfo.params = this.params;
        voiceTextInfo.originalText = this.originalText;
        voiceTextInfo.originalTime = this.originalTime;
        voiceTextInfo.finalText = this.finalText;
        voiceTextInfo.finalTime = this.finalTime;
        voiceTextInfo.extraInfo = this.extraInfo;
        voiceTextInfo.sourceInfo = this.sourceInfo;
        return voiceTextInfo;
    }

    public long getFinalTime() {
        return finalTime;
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public String getOriginalText() {
        return originalText;
    }

    public long getOriginalTime() {
        return originalTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getSn() {
        // Takes the text between the first and last '&' and returns what follows a leading "sn=",
        // else null. For "a=1&sn=42&b=2" that text is "sn=42", giving "42"; for "x&sn=1&y=2&z" it
        // is "sn=1&y=2", giving "1&y=2".
        if (!TextUtils.isEmpty(params)) {
            int firstIndex = params.indexOf("&");
            int lastIndex = params.lastIndexOf("&");
            // With a single '&' both indexes are equal, so after the increment firstIndex exceeds
            // lastIndex and null is returned.
            if (firstIndex >= 0 && lastIndex >= 0) {
                firstIndex++;
                if (firstIndex >= 0 && firstIndex <= params.length()) {
                    if (firstIndex < lastIndex) {
                        String keyValue = params.substring(firstIndex, lastIndex);
                        if (keyValue.startsWith("sn=")) {
                            return keyValue.substring(3, keyValue.length());
                        }
                    }
                }
            }
        }
        return null;
    }

    public int getStart() {
        return start;
    }

    /**
     * A null original text counts as length 0.
     */
    public int getOriginalTextLength() {
        return originalText != null ? originalText.length() : 0;
    }


    public void setCurrent(int current) {
        this.current = current;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setFinalText(String finalText) {
        this.finalText = finalText;
    }

    public void setFinalTime(long finalTime) {
        this.finalTime = finalTime;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void setOriginalTime(long originalTime) {
        this.originalTime = originalTime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public String toString() {
        return "mStart:" + start + ",mCurrent:" + current + ",mEnd:" + end
                + ",mSn:" + params + ",mOriginalText:" + originalText
                + ",mOriginalTime:" + originalTime + ",mFinalText:" + finalText
                + ",mFinalTime:" + finalTime;
    }
}
