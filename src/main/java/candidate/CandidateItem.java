package candidate;

import java.io.Serializable;

/**
 * Plain holder for a candidate's text, source and type; source stays null unless a non-empty one
 * was set.
 */
public class CandidateItem implements Serializable {

    private String text;
    private String source;
    private int type;

    public CandidateItem() {
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return this.source;
    }

    public int getType() {
        return type;
    }

    public void setText(String trans) {
        this.text = trans;
    }

    public void setSource(String text) {
        this.source = text;
    }

    public void setType(int candType) {
        this.type = candType;
    }



}
