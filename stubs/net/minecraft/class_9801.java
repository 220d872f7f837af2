// Stand-in for Minecraft's BuiltBuffer (see README): the vertices of a finished buffer.
package net.minecraft;

import java.util.List;

public record class_9801(List<float[]> positions) {
}
