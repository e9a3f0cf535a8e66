/*
 * Pairs a value with an integer weight. The nested picker fills one group of items whose weights
 * sum to exactly a fixed limit. pick takes items from the front of the pool in order until the
 * next one would exceed the limit, then removes them from the pool. When items are left over, it
 * pads the lightest picked items one unit at a time until the group reaches the limit.
 */
package app.emojipanel;

import java.util.ArrayList;
import java.util.List;

public class WeightedItem<T> {
    public final T item;
    /**
     * Mutable because pick grows the weights of the items it returns.
     */
    public int weight;

    public WeightedItem(T item, int weight) {
        this.item = item;
        this.weight = weight;
    }

    public static class WeightedItemPicker<T> {
        public List<WeightedItem<T>> items = new ArrayList<>();
        private final int limit;

        /**
         * The limit must be at least 1.
         */
        public WeightedItemPicker(int limit) {
            if (limit < 1) {
                throw new IllegalArgumentException("count cannot be smaller than 1.");
            }
            this.limit = limit;
        }

        /**
         * An empty pool gives an empty list. When pick empties the pool, no padding happens, so
         * the last group may sum to less than the limit. For example, with limit 4 and a pool of
         * weights [1,2,3], 1 and 2 fit (total 3) and 3 would make 6, so [1,2] is picked and [3]
         * stays. One unit of padding then goes to weight 1, giving [2,2] and a total of 4.
         */
        public List<WeightedItem<T>> pick() {
            List<WeightedItem<T>> result = new ArrayList<>();
            if (items == null || items.size() <= 0) {
                return result;
            }
            int total = 0;
            for (WeightedItem<T> item : items) {
                final int sum = total + item.weight;
                if (sum > limit) {
                    break;
                }
                result.add(item);
                total = sum;
            }
            items.removeAll(result);
            if (items.size() <= 0) {
                return result;
            }
            // grow the lightest picked item until the limit is filled
            while (total < limit) {
                int minWeight = limit;
                int minWeightIndex = 0;
                for (int i = 0; i < result.size(); i++) {
                    int weight = result.get(i).weight;
                    // Using <= means ties go to the later index; minWeight starts at limit because
                    // no weight exceeds it after add clamps.
                    if (weight <= minWeight) {
                        minWeight = weight;
                        minWeightIndex = i;
                    }
                }
                for (int i = 0; i < result.size(); i++) {
                    if (i == minWeightIndex) {
                        WeightedItem<T> item = result.get(i);
                        if ((total += 1) > limit) {
                            break;
                        }
                        item.weight++;
                    }
                }
            }
            return result;
        }

        /**
         * Clamps the weight to at most limit before adding.
         */
        public void add(T item, int weight) {
            items.add(new WeightedItem<>(item, Math.min(weight, limit)));
        }
    }
}
