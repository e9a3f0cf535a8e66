/*
 * Serializable holder for one candidate's text, numeric type and optional source label, all set
 * through setters after construction; source stays null unless set.
 */
package candidate;

import java.io.Serializable;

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

    public void setText(String text) {
        this.text = text;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(int candType) {
        this.type = candType;
    }



}
