// Stand-in for Fabric Loader's client entrypoint type (see README).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
