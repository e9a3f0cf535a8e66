/*
 * Runs androidx DiffUtil over two lists and replays the result on a GLRecyclerView adapter.
 * calculateDiff wraps the androidx result in DiffResult, and dispatchUpdatesTo maps each insert,
 * remove, move and change onto the matching notify call of the adapter.
 */
package diff;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;

/**
 * Works out the changes between two lists (with androidx DiffUtil) and tells a GLRecyclerView
 * adapter about them.
 */
public final class GLDiffUtil {

    private GLDiffUtil() {
    }

    /** Compares the items of the old and new list. */
    public abstract static class Callback extends DiffUtil.Callback {
    }

    /** The changes found by calculateDiff. */
    public static final class DiffResult {
        private final DiffUtil.DiffResult result;

        /**
         * Package-private, so results come only from calculateDiff.
         */
        DiffResult(DiffUtil.DiffResult result) {
            this.result = result;
        }

        public void dispatchUpdatesTo(final GLRecyclerView.Adapter adapter) {
            result.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    adapter.notifyItemRangeInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    adapter.notifyItemRangeRemoved(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    // The payload the callback gave for the change is passed through unchanged.
                    adapter.notifyItemRangeChanged(position, count, payload);
                }
            });
        }
    }

    /**
     * Uses the androidx default, which also looks for moved items; the overload below can turn
     * that search off.
     */
    public static DiffResult calculateDiff(Callback cb) {
        return new DiffResult(DiffUtil.calculateDiff(cb));
    }

    public static DiffResult calculateDiff(Callback cb, boolean detectMoves) {
        return new DiffResult(DiffUtil.calculateDiff(cb, detectMoves));
    }
}
