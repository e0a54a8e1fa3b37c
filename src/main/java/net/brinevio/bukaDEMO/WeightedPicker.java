/*
 * Picks one loaded entity at random, with odds in proportion to its weight, and returns a fresh
 * prepared copy. load reads a count and then weight and resource-id pairs, summing the weights.
 */
package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.Loadable;

public final class WeightedPicker extends Loadable {

    private int[] weights;
    private Entity[] items;
    private int totalWeight;

    public final Entity pick() {
        int[] list = this.weights;
        int len = this.weights.length;
        int total = this.totalWeight;
        int index;
        if (total > 0) {
            int target = RandomUtil.nextIntInRange(0, total - 1);
            int accum = 0;
            int i;
            // Example: with weights {3, 1, 6}, targets 0–2 give index 0, 3 gives 1, and 4–9 reach
            // the last index without testing it. A total of 0 returns null.
            for (i = 0; i < len - 1; i = i + 1) {
                accum = accum + list[i];
                if (target < accum) {
                    break;
                }
            }
            index = i;
        } else {
            index = -1;
        }
        return index == -1 ? null : items[index].prepare();
    }

    @Override
    public final void load(DataReader reader) {
        int len = reader.readInt();
        this.weights = new int[len];
        this.items = new Entity[len];
        int total = 0;
        for (int i = 0; i < len; i = i + 1) {
            this.weights[i] = reader.readInt();
            this.items[i] = (Entity) Resources.get(reader.readInt());
            total = this.weights[i] + total;
        }
        this.totalWeight = total;
    }

}
