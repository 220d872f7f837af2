// Stand-in for Minecraft's ServerWorld (see README).
package net.minecraft;

import java.util.HashMap;

public class class_3218 extends class_1937 {
    public class_3218() { super(new HashMap<>(), false); }
}
