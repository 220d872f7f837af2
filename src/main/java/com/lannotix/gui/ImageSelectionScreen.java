/*
 * Lets the player pick one PNG/JPEG image or one GIF, depending on the mode, from a folder under
 * the game directory, and creates that folder if it is missing. Each init rescans the folder,
 * keeps files by extension and adds one row per file. A row's button passes its file to onSelected
 * and then returns to the parent screen, while Cancel returns without calling the callback.
 * Rendering draws the title, plus a notice when the list has no rows.
 */
package com.lannotix.gui;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;

public class ImageSelectionScreen extends class_437 {
    private final class_437 parent;
    private final Consumer<File> onSelected;
    private ImageListWidget listWidget;
    private final File imagesDir;
    private final boolean isGifMode;

    public ImageSelectionScreen(class_437 parent, boolean isGifMode, Consumer<File> onSelected) {
        super(class_2561.method_43470(isGifMode ? "Select a GIF from PixelGifs Folder" : "Select an Image from PixelImages Folder"));
        this.parent = parent;
        this.onSelected = onSelected;
        this.isGifMode = isGifMode;
        
        String folderName = isGifMode ? "PixelGifs" : "PixelImages";
        // Root is the game directory (.minecraft)
        this.imagesDir = new File(FabricLoader.getInstance().getGameDir().toFile(), folderName);
        // The result of mkdirs is not checked; if it fails, listFiles below returns null and the
        // list stays empty.
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        
        // A fresh list is built on each init, so reopening or resizing picks up newly added files;
        // the height leaves room for the title above and the Cancel button below.
        this.listWidget = new ImageListWidget(this.field_22787, this.field_22789, this.field_22790 - 60, 30, 25);
        
        // Scan for files
        File[] files = imagesDir.listFiles((dir, name) -> {
            // Names are lowercased so "PHOTO.PNG" matches; only the extension is checked, never
            // the file contents.
            String lower = name.toLowerCase();
            if (isGifMode) {
                return lower.endsWith(".gif");
            } else {
                return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
            }
        });
        
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty and shows the notice.
        if (files != null) {
            for (File file : files) {
                // Rows keep the order listFiles returns, which is not sorted.
                listWidget.method_25321(new ImageEntry(file));
            }
        }
        
        this.method_37063(this.listWidget);

        // At x = width/2 - 100, the 200-wide Cancel button is centered and sits 25 pixels above
        // the bottom edge.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), button -> this.field_22787.method_1507(this.parent))
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 25, 200, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);
        
        // The list's children are its entries, so this is true exactly when no matching file was
        // found.
        if (listWidget.method_25396().isEmpty()) {
            context.method_25300(this.field_22793, 
                isGifMode ? "No GIFs found in .minecraft/PixelGifs/" : "No images found in .minecraft/PixelImages/", 
                this.field_22789 / 2, this.field_22790 / 2, 0xFF5555);
        }
    }

    private class ImageListWidget extends class_4265<ImageEntry> {
        public ImageListWidget(class_310 client, int width, int height, int top, int itemHeight) {
            super(client, width, height, top, itemHeight);
        }

        @Override
        public int method_25322() {
            return 300; // Fixed row width for selection list
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            return super.method_25402(mouseX, mouseY, button);
        }

        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
            return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }

        protected int getScrollbarPositionX() {
            // The scrollbar sits 10 pixels past the right edge of the centered 300-wide row; with
            // a width of 800 it lands at 560.
            return this.field_22758 / 2 + 160;
        }

        @Override
        public int method_25321(ImageEntry entry) {
            return super.method_25321(entry);
        }

        @Override
        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    private class ImageEntry extends class_4265.class_4266<ImageEntry> {
        private final File file;
        private final class_4185 selectButton;

        public ImageEntry(File file) {
            this.file = file;
            this.selectButton = class_4185.method_46430(class_2561.method_43470(file.getName()), button -> {
                // The callback runs before the screen switches, so the parent already holds the
                // chosen file when it reappears.
                onSelected.accept(this.file);
                field_22787.method_1507(parent);
            }).method_46434(0, 0, 250, 20).method_46431();
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Center the 250px button on the screen
            this.selectButton.method_46421(ImageSelectionScreen.this.field_22789 / 2 - 125);
            this.selectButton.method_46419(y);
            this.selectButton.method_25394(context, mouseX, mouseY, tickDelta);
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Clicks go straight to the button, and its result decides whether the list treats the
            // click as handled.
            return this.selectButton.method_25402(mouseX, mouseY, button);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of(selectButton);
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return List.of(selectButton);
        }
    }
}
