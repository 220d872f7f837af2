// Stand-in for Minecraft's MinecraftClient (see README): the game's state, as the stand-in game sets it.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public class_1297 field_1719;
    public final class_757 field_1773 = new class_757();
    public final class_312 mouse = new class_312();
    public MinecraftServer server;
    public class_634 networkHandler;
    private final class_1041 window = new class_1041();
    private final class_776 blockRenderManager = new class_776();
    private final class_3300 resourceManager = new class_3300();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }

    /** Null closes; a screen shown for the first time is initialised with the window's size. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_1041 method_22683() { return window; }

    public class_776 method_1541() { return blockRenderManager; }

    public class_3300 method_1478() { return resourceManager; }

    public MinecraftServer method_1576() { return server; }

    public class_634 method_1562() { return networkHandler; }

    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks; called by the game at the start of each tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
