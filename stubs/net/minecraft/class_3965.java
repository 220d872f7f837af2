// Stand-in for Minecraft's BlockHitResult (see README): the block that a right click hit.
package net.minecraft;

public record class_3965(class_2338 pos) {
}
