// Stand-in for Minecraft's Mouse (see README): the wheel, which the mod's mixin hooks at HEAD.
package net.minecraft;

import net.fabricmc.loader.impl.ModLoader;

public class class_312 {
    public void onMouseScroll(long window, double horizontal, double vertical) {
        if (ModLoader.injectHead(this, "onMouseScroll", window, horizontal, vertical).isCancelled()) return;
        System.out.println("[game] the hotbar scrolls by " + (int) Math.signum(vertical));
    }
}
