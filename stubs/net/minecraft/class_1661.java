package net.minecraft;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Stand-in for Minecraft's player inventory (class_1661): main (36), armor (4) and off-hand (1) slots.
public class class_1661 {
    public final List<class_1799> field_7547 = slots(36);
    public final List<class_1799> field_7548 = slots(4);
    public final List<class_1799> field_7544 = slots(1);
    public int changeCount;

    private static List<class_1799> slots(int size) {
        return Arrays.asList(Collections.nCopies(size, class_1799.EMPTY).toArray(new class_1799[0]));
    }

    public void method_5448() {
        changeCount++;
    }
}
