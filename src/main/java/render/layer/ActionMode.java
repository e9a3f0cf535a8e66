/*
 * Per-layer touch filter: mode chooses which touch source counts, and flags hold one enable bit
 * per action index.
 */
package render.layer;

public class  ActionMode{
    public int mode;
    public int flags;

    public ActionMode(){
        this.mode=0;
        this.flags=0;
    }

    /**
     * Index 0 tests bit 0x1, index 1 tests 0x4 and index 2 tests 0x2, and any other index is
     * false. With flags 5, indices 0 and 1 pass and 2 fails.
     */
    public boolean isModeEnabled(int offset) {
        switch (offset) {
            case 0:
                return this.matchesMask(0x1);
            case 1:
                return this.matchesMask(0x4);
            case 2:
                return this.matchesMask(0x2);
        }
        return false;
    }

    public boolean matchesMask(int mask) {
        return (this.flags&mask)==mask;
    }

    /**
     * The match ignores case: "suggestion" gives 1, "keyboard" gives 2, and null or any other name
     * gives 0.
     */
    public void setModeFromName(String s) {
        if (s==null){
            this.mode=0;
            return;
        }
        String name=s.toLowerCase();
        if(name.equals("suggestion")){
            this.mode=1;
            return;
        }
        if(name.equals("keyboard")){
            this.mode=2;
            return;
        }
        this.mode=0;
    }
}
