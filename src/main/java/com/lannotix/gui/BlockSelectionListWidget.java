/*
 * Builds a scrolling list with one row per registered block that has an item form and passes
 * BlockScanner.isBlockValid, optionally narrowed by a text filter on the id path. Each row holds a
 * toggle button that reads and writes the block's state in BlockSelectionManager, so the list both
 * shows and changes that shared selection. updateEntries rebuilds every row from scratch, so it
 * has to be called again whenever the filter text changes.
 */
package com.lannotix.gui;

import com.lannotix.core.BlockScanner;
import com.lannotix.core.BlockSelectionManager;

import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_6379;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public class BlockSelectionListWidget extends class_4265<BlockSelectionListWidget.BlockEntry> {
    public BlockSelectionListWidget(class_310 client, int width, int height, int top, int itemHeight) {
        super(client, width, height, top, itemHeight);
    }

    @Override
    public int method_25322() {
        // With a widget width of 400 this returns 370.
        return field_22758 - 30; // 15px from each side
    }

    public void updateEntries(String filter) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        this.method_25339();
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            // Blocks whose item is class_1802.field_8162 are dropped, since each row draws the
            // block's item stack as its icon.
            if (block.method_8389() == class_1802.field_8162) continue;
            
            if (!BlockScanner.isBlockValid(block, id, class_310.method_1551())) continue;

            // Only the filter is lowercased, not the id path; a null or empty filter keeps every
            // valid block, and "stone" also matches "cobblestone".
            if (filter == null || filter.isEmpty() || id.method_12832().contains(filter.toLowerCase())) {
                this.method_25321(new BlockEntry(block, id));
            }
        }
    }

    @Override
    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }

    public class BlockEntry extends class_4265.class_4266<BlockEntry> {
        private final class_2248 block;
        private final class_2960 id;
        private final class_4185 toggleButton;

        public BlockEntry(class_2248 block, class_2960 id) {
            this.block = block;
            this.id = id;
            
            boolean enabled = BlockSelectionManager.isEnabled(id);
            this.toggleButton = class_4185.method_46430(class_2561.method_43470(enabled ? "§aEnabled" : "§cDisabled"), (button) -> {
                // The state is read again at click time rather than taken from the captured value,
                // so the label follows the manager even if it changed after the row was built.
                boolean nextState = !BlockSelectionManager.isEnabled(id);
                BlockSelectionManager.setEnabled(id, nextState);
                button.method_25355(class_2561.method_43470(nextState ? "§aEnabled" : "§cDisabled"));
            })
            .method_46434(0, 0, 60, 20)
            .method_46431();
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            String name = id.method_12832();
            class_327 tr = class_310.method_1551().field_1772;
            
            // The 125 pixels cover the icon and text offset on the left and the button on the
            // right; with entryWidth 370 the name gets 245, and a longer name is cut to 245 minus
            // the width of "..." before the ellipsis is added.
            int availableWidth = entryWidth - 125;
            if (tr.method_1727(name) > availableWidth) {
                String ellipsis = "...";
                name = tr.method_27523(name, availableWidth - tr.method_1727(ellipsis)) + ellipsis;
            }
            
            context.method_25303(tr, name, x + 35, y + 6, 0xFFFFFF);
            context.method_51427(block.method_8389().method_7854(), x + 10, y + 2);

            // The button is moved every frame because rows scroll; its left edge sits 85 in from
            // the row's right edge.
            toggleButton.method_46421(x + entryWidth - 85);
            toggleButton.method_46419(y);
            toggleButton.method_25394(context, mouseX, mouseY, tickDelta);
        }

        @Override
        public List<? extends class_364> method_25396() {
            // Returning the button as a child lets clicks and keyboard navigation reach it.
            return List.of(toggleButton);
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(toggleButton);
        }
    }
}
