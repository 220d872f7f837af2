// Stand-in for Minecraft's ClientPlayNetworkHandler (see README): sends commands to the server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_634 {
    private final MinecraftServer server;

    public class_634(MinecraftServer server) { this.server = server; }

    public void method_45731(String command) {
        String answer = server.runCommand(command);
        if (answer != null) System.out.println("[server] " + answer);
    }
}
