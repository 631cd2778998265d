/*
 * Ties the world-generation settings to the server's lifecycle. Before the server starts, the
 * world's saved GenerationConfig and seed are passed to WorldgenRuntime.activate. Once it has
 * started, the active config is checked against whether the Overworld hooks took hold. After it
 * stops, the runtime is deactivated. Commands are registered on their own event, and the self-test
 * helpers run only when the betterworldgen.selftest system property is true.
 */
package com.daldazo.betterworldgen;

import com.daldazo.betterworldgen.client.ClientSelfTest;
import com.daldazo.betterworldgen.compat.Compat;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/** Entry point: wires the world-generation hooks into the game's lifecycle events. */
@Mod(BetterWorldGeneration.MOD_ID)
public final class BetterWorldGeneration {
    public static final String MOD_ID = "betterworldgen";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BetterWorldGeneration() {
        NeoForge.EVENT_BUS.addListener(this::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // Verification helpers, only run when requested with a system property.
        if (Boolean.getBoolean("betterworldgen.selftest") && !Compat.isDedicatedServer()) {
            ClientSelfTest.register();
        }
    }

    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        GenerationConfig config = configOf(event.getServer());
        // Activation happens here, before the started event, so onServerStarted can read
        // WorldgenRuntime.active().
        WorldgenRuntime.activate(config, Compat.seed(event.getServer()));
        LOGGER.info("Better World Generation settings for this world: {}", config.summary());
        if (config.isLegacy() && !config.isVanilla()) {
            LOGGER.warn("This world was created with Better World Generation 1.0.x. This Minecraft version rewrote the noise system that version relied on, so new chunks use the current algorithm and may not line up with older terrain.");
        }
    }

    private void onServerStarted(ServerStartedEvent event) {
        if (!WorldgenRuntime.active().config().isVanilla() && !WorldgenRuntime.overworldHooksApplied()) {
            LOGGER.warn("The Overworld does not use vanilla's continentalness noise (another world generation mod probably replaces it). Better World Generation's land, terrain and climate controls may have little or no effect.");
        }
        // Verification run (see SelfTest).
        if (Boolean.getBoolean("betterworldgen.selftest")) {
            SelfTest.runOnServer(event.getServer());
        }
    }

    private void onServerStopped(ServerStoppedEvent event) {
        // Clears what onServerAboutToStart activated, so the runtime does not keep this world's
        // settings after its server stops.
        WorldgenRuntime.deactivate();
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        WorldgenCommand.register(event.getDispatcher());
    }

    /** The generation settings of {@code server}'s world; vanilla when none are present. */
    public static GenerationConfig configOf(MinecraftServer server) {
        // Falls back to VANILLA when the world data does not implement WorldgenConfigHolder.
        return server.getWorldData() instanceof WorldgenConfigHolder holder
                ? holder.betterworldgen$getConfig() : GenerationConfig.VANILLA;
    }
}
