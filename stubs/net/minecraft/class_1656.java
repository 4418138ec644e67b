package net.minecraft;

// Stand-in for Minecraft's player abilities (class_1656): field_7478 is allow-flying, field_7479 flying.
public class class_1656 {
    public boolean field_7478;
    public boolean field_7479;
}
