// Stand-in for Minecraft's CommandRegistryAccess (see README).
package net.minecraft;

public class class_7157 {
}
