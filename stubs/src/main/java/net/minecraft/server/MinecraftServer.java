/*
 * Stand-in for the host: Minecraft's MinecraftServer, one world's server. The dedicated server (Main) and the
 * client's integrated server run it the same way: start, commands, halt, stop.
 */
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.Lifecycle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path worldDir;
    private final PrimaryLevelData worldData;
    private final RegistryAccess registries = RegistryAccess.builtin();
    private final WorldGenSettings worldGenSettings;
    private final Commands commands = new Commands();
    private ServerLevel overworld;
    private volatile boolean running;
    private boolean stopped;

    /** A server for the world saved in {@code worldDir}, with its data and seed; {@link #start} runs it. */
    public MinecraftServer(Path worldDir, PrimaryLevelData worldData, long seed) {
        this.worldDir = worldDir;
        this.worldData = worldData;
        this.worldGenSettings = new WorldGenSettings(new WorldOptions(seed), WorldDimensions.createDefault(registries));
    }

    /**
     * The server of the world in {@code worldDir}: read back from its level.dat, or, when there is none, a new
     * world (data built through PrimaryLevelData's settings constructor) with {@code newWorldSeed}.
     */
    public static MinecraftServer openWorld(Path worldDir, long newWorldSeed) throws IOException {
        Path file = worldDir.resolve("level.dat");
        if (!Files.isRegularFile(file)) {
            PrimaryLevelData data = new PrimaryLevelData(new LevelSettings(worldDir.getFileName().toString()),
                    PrimaryLevelData.SpecialWorldProperty.NONE, Lifecycle.stable());
            return new MinecraftServer(worldDir, data, newWorldSeed);
        }
        Dynamic<Tag> data = new Dynamic<>(NbtOps.INSTANCE, NbtIo.read(file).get("Data"));
        PrimaryLevelData worldData = PrimaryLevelData.parse(data, LevelSettings.parse(data),
                PrimaryLevelData.SpecialWorldProperty.NONE, Lifecycle.stable());
        return new MinecraftServer(worldDir, worldData, data.get("WorldGenSettings").get("seed").asLong(0L));
    }

    /** Writes {@code worldDir}/level.dat: the data's createTag() compound with the seed under WorldGenSettings. */
    public static void saveLevelData(Path worldDir, PrimaryLevelData worldData, long seed) throws IOException {
        CompoundTag data = worldData.createTag();
        CompoundTag genSettings = new CompoundTag();
        genSettings.putLong("seed", seed);
        data.put("WorldGenSettings", genSettings);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        Files.createDirectories(worldDir);
        NbtIo.write(root, worldDir.resolve("level.dat"));
    }

    /** Runs the server up to started: commands registered, about-to-start, the overworld, started. */
    public void start() {
        long started = System.nanoTime();
        LOGGER.info("Starting server for world \"{}\" (seed {})", worldData.getLevelName(),
                worldGenSettings.options().seed());
        running = true;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        LOGGER.info("Preparing level \"{}\"", worldData.getLevelName());
        overworld = new ServerLevel(this, worldGenSettings, registries);
        LOGGER.info("Done ({}s)! Type \"stop\" to stop the server.",
                String.format(Locale.ROOT, "%.3f", (System.nanoTime() - started) / 1e9));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** The dedicated server's life: start, then each console line a command until halted or the input ends; stop. */
    public void runConsole(BufferedReader console) {
        try {
            start();
            while (running) {
                String line = console.readLine();
                if (line == null) {
                    LOGGER.info("End of console input");
                    halt(false);
                } else if (!line.isBlank()) {
                    runCommand(line.strip());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            stop();
        }
    }

    /** Runs one command line as the console. */
    public void runCommand(String line) {
        commands.performPrefixedCommand(createCommandSourceStack(), line);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    /** What the console is told: logged, translated. */
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    /** Asks the server to stop; the one running it then calls {@link #stop}. */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    /** Saves level.dat (when the world was started) and posts ServerStoppedEvent; once only. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        running = false;
        LOGGER.info("Stopping server");
        try {
            if (overworld != null) {
                LOGGER.info("Saving level.dat of \"{}\"", worldData.getLevelName());
                saveLevelData(worldDir, worldData, worldGenSettings.options().seed());
            }
        } catch (IOException e) {
            LOGGER.error("Could not save {}", worldDir.resolve("level.dat"), e);
        } finally {
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        }
    }

    public PrimaryLevelData getWorldData() {
        return worldData;
    }

    public WorldGenSettings getWorldGenSettings() {
        return worldGenSettings;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RegistryAccess registryAccess() {
        return registries;
    }
}
