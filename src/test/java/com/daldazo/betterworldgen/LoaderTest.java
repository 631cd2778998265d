/*
 * Loads the mod in a loader environment with its mixins applied and checks three joins. A config
 * staged through WorldgenRuntime.prepareNewWorld is taken by a new PrimaryLevelData, written under
 * BetterWorldGeneration by createTag, and read back by parse. Every top-level class in the mixin
 * package is reported by Mixins as applied. Loading the mods makes the betterworldgen command
 * answer through the NeoForge event bus.
 */
package com.daldazo.betterworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.Lifecycle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/** The mod as the stand-in loader joins it, its mixins applied by the launch agent. */
class LoaderTest {
    /**
     * One LevelSettings is shared by every level data built or parsed here.
     */
    private static final LevelSettings SETTINGS = new LevelSettings("world");

    private static PrimaryLevelData parse(CompoundTag tag) {
        return PrimaryLevelData.parse(new Dynamic<>(NbtOps.INSTANCE, tag), SETTINGS,
                PrimaryLevelData.SpecialWorldProperty.NONE, Lifecycle.stable());
    }

    private static GenerationConfig configOf(PrimaryLevelData data) {
        // The cast works only because PrimaryLevelData implements WorldgenConfigHolder at runtime.
        return ((WorldgenConfigHolder) data).betterworldgen$getConfig();
    }

    @Test
    void levelDataKeepsTheStagedConfigThroughSaveAndLoad() {
        GenerationConfig config = GenerationConfig.VANILLA.with(WorldgenSetting.OCEAN_AMOUNT, 2.0);
        // Staged before the constructor runs, because the new level data takes the staged config
        // there.
        WorldgenRuntime.prepareNewWorld(config);
        CompoundTag tag = new PrimaryLevelData(SETTINGS, PrimaryLevelData.SpecialWorldProperty.NONE,
                Lifecycle.stable()).createTag();

        assertNotNull(tag.get("BetterWorldGeneration"));
        assertEquals(config, configOf(parse(tag)));
        // An empty compound has no BetterWorldGeneration entry, so the parsed data holds VANILLA.
        assertEquals(GenerationConfig.VANILLA, configOf(parse(new CompoundTag())));
    }

    @Test
    void auditPassesWithEveryMixinApplied() throws Exception {
        // Mixin prepares its configs at the first game class; audit then loads every target not yet
        // loaded (a mixin that fails to apply stops the JVM).
        Class.forName("net.minecraft.world.level.LevelSettings");
        MixinEnvironment.getCurrentEnvironment().audit();

        // Names containing "$" are nested classes and are skipped; the six characters of ".class"
        // are cut to get the class name.
        Path mixinPackage = Path.of(LoaderTest.class.getResource("/com/daldazo/betterworldgen/mixin").toURI());
        try (Stream<Path> files = Files.list(mixinPackage)) {
            List<String> notApplied = files.map(file -> file.getFileName().toString())
                    .filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .map(name -> "com.daldazo.betterworldgen.mixin." + name.substring(0, name.length() - 6))
                    .filter(mixin -> Mixins.getMixinsForClass(mixin).isEmpty())
                    .toList();
            // Any mixin for which getMixinsForClass returns nothing is listed, so the failure
            // message names it.
            assertEquals(List.of(), notApplied);
        }
    }

    @Test
    void loadedModListensOnTheEventBus(@TempDir Path worldDir) throws Exception {
        // Mods are loaded before the event is posted, so the mod's listener is already on the bus
        // when RegisterCommandsEvent fires.
        ModLoader.loadMods();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        // The server over empty level data only supplies the command source; executing the command
        // must return 1.
        MinecraftServer server = new MinecraftServer(worldDir, parse(new CompoundTag()), 1L);
        assertEquals(1, dispatcher.execute("betterworldgen", new CommandSourceStack(server)));
    }
}
