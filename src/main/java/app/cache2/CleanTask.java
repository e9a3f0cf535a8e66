/*
 * Deletes files under a path and then removes directories left empty, walking children depth
 * first. For each child, RuleManager is asked for a rule by absolute path; a rule that is found
 * cleans that subtree itself, and otherwise the walk descends. The cleaned flag makes clean run at
 * most once per task, and tasks sort by their path string.
 */
package app.cache2;

import androidx.annotation.NonNull;

import java.io.File;

import app.rules.RuleManager;
import app.util2.FileUtils;

public abstract class CleanTask implements Comparable<CleanTask> {

    public String path;
    public long minAgeMillis;
    public boolean cleaned;

    public CleanTask(String path, long minAgeMillis) {
        this.path = path;
        if(path == null) {
            throw new NullPointerException("Path cannot be null.");
        }
        this.minAgeMillis = minAgeMillis;
    }

    protected void deleteEmptyDir(File dir) {
        if(FileUtils.isEmptyDir(dir)) {
            deleteFile(dir);
        }
    }

    protected void deleteFile(File file) {
        FileUtils.deleteFile(file);
    }

    public final void clean() {
        if(!cleaned) {
            // Set before the walk, so reaching this same task again during its own walk returns at
            // once.
            cleaned = true;
            long size = FileUtils.getPathSize(path);
            // The walk only runs when FileUtils.getPathSize(path) is at least minAgeMillis.
            if(size >= minAgeMillis) {
                cleanRecursive(new File(path));
            }
        }
    }

    protected void cleanRecursive(File file) {
        if(file.isDirectory()) {
            File[] children = file.listFiles();
            if(children != null && children.length > 0) {
                for(File child : children) {
                    CleanTask rule = RuleManager.getInstance().findRule(child.getAbsolutePath());
                    if(rule == null) {
                        cleanRecursive(child);
                    } else {
                        rule.clean();
                    }
                }
            }
            deleteEmptyDir(file);
        } else if(file.isFile()) {
            //delete file
            deleteFile(file);
        }
    }

    @Override
    public int compareTo(@NonNull CleanTask o) {
        return path.compareTo(o.path);
    }

}
