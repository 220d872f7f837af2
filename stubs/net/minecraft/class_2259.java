// Stand-in for Minecraft's BlockArgumentParser (see README): a state written as a command argument. The stand-in's
// block states hold no properties, so it is the block's id.
package net.minecraft;

public class class_2259 {
    public static String method_9685(class_2680 state) {
        return class_7923.field_41175.method_10221(state.method_26204()).toString();
    }
}
