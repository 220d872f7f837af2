/*
 * Intercepts vertical mouse scrolling at the start of the scroll handler. When the player holds
 * class_1802.field_23983, the scroll direction and the method_5715 flag go to
 * HologramMover.moveActive, and the scroll is cancelled only when that reports a move.
 */
package com.lannotix.mixin;

import com.lannotix.placement.HologramMover;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "onMouseScroll", at = @At("HEAD"), cancellable = true)
    private void interceptMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (vertical == 0) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            class_1799 stack = client.field_1724.method_6047();
            if (stack.method_31574(class_1802.field_23983)) {
                // Only the sign is passed, so each scroll event carries -1 or 1 whatever its
                // magnitude.
                boolean moved = HologramMover.moveActive((int)Math.signum(vertical), client.field_1724.method_5715());
                if (moved) {
                    ci.cancel(); // Consume the scroll so vanilla handling doesn't run
                }
            }
        }
    }
}
