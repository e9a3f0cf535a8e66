/*
 * Collects the output results produced for one head event and answers questions about that head's
 * event type and the last results. It also serializes the head and selected results into one
 * brace-wrapped, comma-separated string. Callers append results with addItem, which drops nulls,
 * and trim them with removeLast. Callers also set the head, tag and closed flag directly.
 * Subclasses add their own text to the serialized form by overriding extraFields.
 */
package app.command;

import android.text.TextUtils;

import app.commit.DeleteResult;
import app.commit.OutputResult;
import app.commit.PlainResult;
import app.commit.WordResult;

import event.BatchEvent;
import event.CandidateEvent;
import event.DeleteEvent;
import event.EnterEvent;
import event.Event;
import event.LongEnterEmojiEvent;
import event.SecondaryEmojiEvent;
import event.SpaceEvent;
import event.SpecialEvent;

import java.util.LinkedList;
import java.util.List;

public class CommandChain {
    private Event head;
    /**
     * Held in the order added; the last entry is what peekLast, lastIsPlainResult,
     * lastIsWordResult and endsWithMarker inspect.
     */
    private List<OutputResult> items;
    private boolean closed;
    private String tag;

    public CommandChain() {
        closed = false;
        tag = null;
        items = new LinkedList<>();
    }

    public void addItem(OutputResult result) {
        if (result != null) {
            items.add(result);
        }
    }

    public int size() {
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    public Event getHead() {
        return head;
    }

    public OutputResult peekLast() {
        if(items == null || items.size() == 0) {
            return null;
        }
        return items.get(items.size() - 1);
    }

    public String getTag() {
        return tag;
    }

    public boolean hasCandidateHead() {
        return head instanceof CandidateEvent;
    }

    /**
     * Also true when no head is set, since instanceof is false for null, and for any event type
     * not listed here, such as the emoji heads.
     */
    public boolean hasPlainHead() {
        return !(head instanceof DeleteEvent)
                && !(head instanceof CandidateEvent)
                && !(head instanceof SpaceEvent)
                && !(head instanceof EnterEvent)
                && !(head instanceof BatchEvent)
                && !(head instanceof SpecialEvent);
    }

    public boolean hasDeleteHead() {
        return head instanceof DeleteEvent;
    }

    public boolean lastIsPlainResult() {
        if(items == null || items.size() == 0) {
            return false;
        }
        return items.get(items.size() - 1) instanceof PlainResult;
    }

    public boolean lastIsWordResult() {
        if(items == null || items.size() == 0) {
            return false;
        }
        return items.get(items.size() - 1) instanceof WordResult;
    }

    /**
     * True when the last result is a DeleteResult of the default type. If the last result is not a
     * DeleteResult at all, the one before it is checked instead. For example, [Plain,
     * Delete(default)] gives true, while [Delete(other), Plain] gives false.
     */
    public boolean endsWithMarker() {
        boolean end = false;
        if (items != null && items.size() != 0) {
            OutputResult last = items.get(items.size() - 1);
            // With one item this picks the same item as last; size-2 is used from two
            // items on, so the one before last is checked.
            OutputResult prelast = items.get(items.size() >= 2 ? items.size() - 2 : items.size() - 1);
            if (last instanceof DeleteResult) {
                end = ((DeleteResult) last).getType() == DeleteResult.defaultFlag;
            } else {
                if (prelast instanceof DeleteResult) {
                    end = ((DeleteResult) prelast).getType() == DeleteResult.defaultFlag;
                }
            }
        }
        return end;
    }

    public boolean hasLongEnterEmojiHead() {
        return head instanceof LongEnterEmojiEvent;
    }


    public boolean isClosed() {
        return closed;
    }

    public boolean hasSecondaryEmojiHead() {
        return head instanceof SecondaryEmojiEvent;
    }

    protected String extraFields() {
        return "";
    }

    /**
     * The list must be non-empty, because remove(-1) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public void removeLast(){
        if (items != null){
            items.remove(items.size() - 1);
        }
    }

    public void setHead(Event head) {
        this.head = head;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Returns "" without a head. Non-empty DeleteResults are appended in order, and WordResults
     * and other types are skipped. For candidate, secondary-emoji and long-enter-emoji heads, the
     * text of every PlainResult is joined into one entry placed after the deletes. For any other
     * head, the loop stops at the first PlainResult, so later deletes are lost and only that one
     * plain text is kept.
     */
    @Override
    public String toString() {
        if(head == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(head.toString());
        sb.append(",");
        int size = items.size();
        String accum = "";
        for(int i = 0; i < size; i++) {
            OutputResult r = items.get(i);
            if(r instanceof PlainResult) {
                accum += r.toString();
                if(!hasCandidateHead() && !hasSecondaryEmojiHead() && !hasLongEnterEmojiHead()) {
                    break;
                }
            } else if(r instanceof DeleteResult){
                String s = r.toString();
                if(!TextUtils.isEmpty(s)) {
                    sb.append(s);
                    sb.append(",");
                }
            }

        }
        if(!TextUtils.isEmpty(accum)) {
            // The empty body makes an anonymous subclass, so the joined plain text is rendered the
            // same way a single OutputResult renders itself.
            OutputResult r = new OutputResult(accum) {};
            sb.append(r.toString());
            sb.append(",");
        }
        // Whatever extraFields returns must end with its own separator, because the next step
        // removes the final character unconditionally.
        String extra = extraFields();
        if(!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }
        // drop the trailing separator
        sb.deleteCharAt(sb.length() - 1);
        sb.append("}");
        return sb.toString();
    }
}
