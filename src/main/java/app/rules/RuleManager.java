/*
 * Collects cleanup tasks in one shared manager, then runs them all once in their natural sort
 * order. Rules must be added before clean is called. clean blocks further additions on this
 * instance and then drops the singleton, so the next getInstance call starts an empty manager.
 */
package app.rules;

import app.cache2.CleanTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 清理规则管理器
 *
 */
public class RuleManager {

    private List<CleanTask> rules;

    private static RuleManager instance;

    /**
     * Set by clean and never reset, so a caller still holding this instance afterwards gets an
     * exception from addRule.
     */
    private boolean cleanStarted;

    private RuleManager() {
        rules = new ArrayList<>();
    }

    public static RuleManager getInstance() {
        if (null == instance) {
            synchronized (RuleManager.class) {
                if (null == instance) {
                    instance = new RuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加一个清理规则
     *
     * @param rule 新的清理规则
     */
    public void addRule(CleanTask rule) {
        if (cleanStarted) {
            throw new RuntimeException("Cannot add rule after clean started.");
        }
        rules.add(rule);
    }

    /**
     * 排序后依次执行所有规则
     */
    public void clean() {
        cleanStarted = true;
        // Sorting needs CleanTask to be Comparable, and the order it defines decides which cleanup
        // runs first.
        Collections.sort(rules);
        for (CleanTask rule : rules) {
            rule.clean();
        }
        instance = null;
    }

    public CleanTask findRule(String name) {
        for (CleanTask rule : rules) {
            // Matches on the rule's path field and returns null when nothing matches.
            if (rule.path.equals(name)) {
                return rule;
            }
        }
        return null;
    }
}
