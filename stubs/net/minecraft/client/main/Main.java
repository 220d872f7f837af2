// The stand-in game (see README): loads the mod the way Fabric does, joins a world with the player at 0 64 0,
// then plays from lines typed on standard input. After each line one tick and one frame run.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.impl.ModLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public class Main implements FabricClientCommandSource {
    private static final Map<String, Integer> KEYS = Map.of("O", GLFW.GLFW_KEY_O, "LEFT", GLFW.GLFW_KEY_LEFT,
            "RIGHT", GLFW.GLFW_KEY_RIGHT, "UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN,
            "ESCAPE", GLFW.GLFW_KEY_ESCAPE, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);

    private final boolean multiplayer;
    private final class_310 client = new class_310();
    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private class_332 lastHud = new class_332();
    private class_332 lastScreen = new class_332();
    private long nextTick;

    private Main(boolean multiplayer) { this.multiplayer = multiplayer; }

    public static void main(String[] args) throws Exception {
        Main game = new Main(Arrays.asList(args).contains("--multiplayer"));
        game.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            System.out.println("> " + line.trim());
            try {
                game.run(line.trim());
            } catch (Exception e) {
                System.out.println("[game] error: " + e);
                e.printStackTrace(System.out);
            }
            game.tick();
            game.frame();
        }
        game.leave();
        System.exit(0);
    }

    private void start() throws Exception {
        Map<String, List<String>> entrypoints = ModLoader.load();
        for (String name : entrypoints.getOrDefault("main", List.of())) ModLoader.create(name, ModInitializer.class).onInitialize();
        for (String name : entrypoints.getOrDefault("client", List.of())) ModLoader.create(name, ClientModInitializer.class).onInitializeClient();
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(dispatcher, new class_7157()));

        // Joins a world: in singleplayer the integrated server's, in multiplayer a remote one the client sees
        if (!multiplayer) {
            client.server = server;
            ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(server));
        }
        // In multiplayer the client still reads the in-process server's overworld, and the handler
        // below sends commands straight to that server, where Minecraft gets both over the
        // network.
        client.field_1687 = new class_638(server.overworld);
        client.field_1724 = new class_746(client.field_1687);
        client.field_1724.method_5814(0, 64, 0);
        client.field_1719 = client.field_1724;
        client.networkHandler = new class_634(server);
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(client.networkHandler, new PacketSender() { }, client));
        System.out.println("[game] joined a " + (multiplayer ? "multiplayer" : "singleplayer") + " world at 0 64 0");
    }

    private void leave() {
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(client.networkHandler, client));
        if (!multiplayer) ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> l.onServerStopping(server));
        client.field_1687 = null;
        client.field_1724 = null;
        System.out.println("[game] left the world");
    }

    /** One tick of 50 ms: queued tasks, the client's tick, then the integrated server's. */
    private void tick() throws InterruptedException {
        long wait = nextTick - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        nextTick = System.currentTimeMillis() + 50;
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(client));
        // The integrated server's tick listeners run on this thread right after the client's,
        // whereas Minecraft ticks that server on its own thread.
        if (client.server != null) ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(server));
    }

    /** One frame: the world (AFTER_ENTITIES), then the HUD, then the open screen. */
    private void frame() {
        class_4184 camera = client.field_1773.camera;
        camera.pos = client.field_1719.method_5836(1f);
        camera.pitch = client.field_1719.pitch;
        camera.yaw = client.field_1719.yaw;
        client.field_1773.draws.clear();
        // Field of view and aspect ratio are fixed at 70 degrees and 854 by 480; Minecraft takes
        // them from the options and the window size.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 1024f);
        WorldRenderEvents.AFTER_ENTITIES.listeners().forEach(l -> l.afterEntities(new WorldRenderContext(new class_4587(), camera, projection)));
        lastHud = new class_332();
        HudRenderCallback.EVENT.listeners().forEach(l -> l.onHudRender(lastHud, 1f));
        lastScreen = new class_332();
        // The screen always gets the mouse at -1,-1, where Minecraft passes the cursor's position.
        if (client.field_1755 != null) client.field_1755.method_25394(lastScreen, -1, -1, 1f);
    }

    private void run(String line) throws Exception {
        String[] words = line.split(" +");
        class_746 player = client.field_1724;
        switch (words[0]) {
            case "key" -> {
                int code = KEYS.get(words[1]);
                if (client.field_1755 != null) client.field_1755.method_25404(code, 0, 0);
                else class_304.ALL.stream().filter(b -> b.code == code).forEach(b -> b.timesPressed++);
            }
            case "type" -> {
                for (char c : line.substring(5).toCharArray()) {
                    if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
                }
            }
            case "click" -> click(words, line.substring(6).trim());
            case "scroll" -> client.mouse.onMouseScroll(0L, 0, Double.parseDouble(words[1]));
            case "use" -> {
                if (words.length == 4) {
                    class_3965 hit = new class_3965(new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                    for (UseBlockCallback l : UseBlockCallback.EVENT.listeners()) {
                        if (l.interact(player, client.field_1687, class_1268.field_5808, hit) != class_1269.field_5811) break;
                    }
                } else {
                    for (UseItemCallback l : UseItemCallback.EVENT.listeners()) {
                        if (l.interact(player, client.field_1687, class_1268.field_5808).result() != class_1269.field_5811) break;
                    }
                }
            }
            case "hold" -> {
                class_1792 item = class_1802.BY_NAME.get(words[1].replace("minecraft:", ""));
                if (item == null) System.out.println("[game] unknown item " + words[1]);
                else player.mainHand = item.method_7854();
            }
            case "sneak" -> player.sneaking = words[1].equals("on");
            case "look" -> {
                player.yaw = Float.parseFloat(words[1]);
                player.pitch = Float.parseFloat(words[2]);
            }
            case "tp" -> player.method_5814(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                    tick();
                    frame();
                }
            }
            case "screen" -> {
                System.out.println("[screen] " + (client.field_1755 == null ? "none" : client.field_1755.getTitle().getString()));
                lastScreen.drawn.forEach(d -> System.out.println("  " + d));
            }
            case "hud" -> {
                System.out.println("[hud]");
                lastHud.drawn.forEach(d -> System.out.println("  " + d));
            }
            case "render" -> {
                System.out.println("[render]");
                client.field_1773.draws.forEach(d -> System.out.println("  " + d));
            }
            case "blocks" -> printBlocks(Arrays.stream(words, 1, 7).mapToInt(Integer::parseInt).toArray());
            default -> {
                if (line.startsWith("/")) command(line.substring(1));
                else if (!line.startsWith("#")) System.out.println("[game] unknown console command: " + line);
            }
        }
    }

    /** A left click at a point, or on the centre of the visible widget showing the label. */
    private void click(String[] words, String label) {
        if (client.field_1755 == null) return;
        if (words.length == 3 && words[1].matches("-?\\d+") && words[2].matches("-?\\d+")) {
            client.field_1755.method_25402(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0);
            return;
        }
        for (class_332.Drawn d : lastScreen.drawn) {
            if (d.w() > 0 && d.text().replaceAll("§.", "").equals(label.replaceAll("§.", ""))) {
                client.field_1755.method_25402(d.x() + d.w() / 2.0, d.y() + d.h() / 2.0, 0);
                return;
            }
        }
        System.out.println("[game] no widget shows " + label);
    }

    /** A registered client command runs here; anything else goes to the server. */
    private void command(String command) {
        if (!dispatcher.hasRoot(command.split(" ")[0])) {
            client.networkHandler.method_45731(command);
            return;
        }
        try {
            dispatcher.execute(command, this);
        } catch (CommandSyntaxException e) {
            sendError(class_2561.method_43470(e.getMessage()));
        }
    }

    private void printBlocks(int[] c) {
        System.out.println("[blocks]");
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++) {
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++) {
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
                    class_2680 state = client.field_1687.method_8320(new class_2338(x, y, z));
                    if (!state.method_26215()) System.out.println("  " + x + " " + y + " " + z + " " + class_7923.field_41175.method_10221(state.method_26204()));
                }
            }
        }
    }

    @Override public void sendFeedback(class_2561 message) { System.out.println("[feedback] " + message.getString()); }

    @Override public void sendError(class_2561 message) { System.out.println("[error] " + message.getString()); }
}
