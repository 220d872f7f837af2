// Stand-in for Minecraft's SpriteContents (see README).
package net.minecraft;

public record class_7764(class_2960 method_45816) {
}
