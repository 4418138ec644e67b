package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Stand-in for Minecraft's player inventory (class_1661): main (36), armor (4) and off-hand (1) slots; what does not fit is dropped.
public class class_1661 {
    public final List<class_1799> field_7547 = slots(36);
    public final List<class_1799> field_7548 = slots(4);
    public final List<class_1799> field_7544 = slots(1);
    public final List<class_1799> dropped = new ArrayList<>();
    public int changeCount;

    private static List<class_1799> slots(int size) {
        return Arrays.asList(Collections.nCopies(size, class_1799.EMPTY).toArray(new class_1799[0]));
    }

    public void method_5448() {
        changeCount++;
    }

    /**
     * Fills only the first empty main slot, without merging into matching stacks as Minecraft
     * does.
     */
    public void method_7398(class_1799 stack) {
        for (int slot = 0; slot < field_7547.size(); slot++) {
            if (field_7547.get(slot).method_7960()) {
                field_7547.set(slot, stack);
                return;
            }
        }
        dropped.add(stack);
    }
}
