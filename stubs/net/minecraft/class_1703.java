package net.minecraft;

// Stand-in for Minecraft's screen handler (class_1703): counts the content updates it sends.
public class class_1703 {
    public int contentUpdates;

    public void method_34252() {
        contentUpdates++;
    }
}
