// Stand-in for Minecraft's Selectable (see README).
package net.minecraft;

public interface class_6379 {
}
