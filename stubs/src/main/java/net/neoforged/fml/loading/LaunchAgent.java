/* Stand-in for the host: FML's launcher booting Mixin, here a Java agent
   (-javaagent:<agent jar>=SERVER or =CLIENT; the argument is the side Mixin uses). */
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.loading.mixin.FMLMixinService;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/** Boots Mixin with every mod's configs and passes the game's classes through its transformer. */
public final class LaunchAgent {
    private static volatile String side;

    private LaunchAgent() {
    }

    /** The side given as the agent's argument ({@code SERVER} or {@code CLIENT}); null without the agent. */
    public static String side() {
        return side;
    }

    public static void premain(String arg, Instrumentation instrumentation) throws Exception {
        side = arg == null || arg.isBlank() ? null : arg.trim().toUpperCase(Locale.ROOT);
        // The event bus logs through log4j-api, whose implementation the game has and the stand-in lacks.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory",
                "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        // gotoPhase is not public, hence reflection: INIT, then DEFAULT, where the mods' mixins apply.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new GameTransformer());
    }

    /** The {@code config} of each {@code [[mixins]]} entry in every {@code META-INF/neoforge.mods.toml}. */
    private static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        inMixins = line.equals("[[mixins]]");
                    } else if (inMixins && line.startsWith("config")) {
                        int open = line.indexOf('"');
                        configs.add(line.substring(open + 1, line.indexOf('"', open + 1)));
                    }
                }
            }
        }
        return configs;
    }

    /** Passes classes under {@code net/minecraft/} through the mixin transformer. */
    private static final class GameTransformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (className == null || !className.startsWith("net/minecraft/")) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                byte[] transformed = FMLMixinService.transformer().transformClassBytes(name, name, bytes);
                return transformed == bytes ? null : transformed;
            } catch (Throwable t) {
                // The JVM would load the class unchanged; like the real game, a mixin that fails to
                // apply stops it instead.
                t.printStackTrace();
                Runtime.getRuntime().halt(1);
                return null;
            }
        }
    }
}
