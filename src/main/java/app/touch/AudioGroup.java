/*
 * Holds one sound section read from a theme config: a mutable list of audio entries, created
 * empty, plus the group name and source path it came from.
 */
package app.touch;

import java.util.ArrayList;
import java.util.List;

public class AudioGroup {
    public List<DictEntry> entries;
    private String groupName;
    private String sourcePath;

    public AudioGroup() {
        entries = new ArrayList<DictEntry>();
    }

    public List<DictEntry> getEntries() {
        return entries;
    }

    public void setGroupName(String groupname) {
        this.groupName = groupname;
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }
}
