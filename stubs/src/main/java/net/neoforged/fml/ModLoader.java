/* Stand-in for the host: FML's ModLoader, finding and constructing each mod's @Mod class. */
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** Loads the mods on the class path: each root holding a {@code META-INF/neoforge.mods.toml}. */
public final class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static List<Object> mods;

    private ModLoader() {
    }

    /**
     * Constructs every {@code @Mod} class found next to a {@code neoforge.mods.toml}, once per JVM;
     * later calls return the same instances.
     */
    public static synchronized List<Object> loadMods() {
        if (mods != null) {
            return mods;
        }
        List<Object> loaded = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL url : Collections.list(loader.getResources(TOML))) {
                // Every class carrying @Mod in the root is constructed, whatever its id; FML
                // instead matches each @Mod value to a mod id that the toml declares.
                for (String className : modClasses(url)) {
                    // Only a no-argument constructor is used here; NeoForge's Java mod loader also
                    // accepts constructors that take the mod's event bus, its container or the
                    // Dist.
                    loaded.add(Class.forName(className, true, loader).getDeclaredConstructor().newInstance());
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load mods", e);
        }
        mods = List.copyOf(loaded);
        return mods;
    }

    /** The {@code @Mod} classes in the class-path root (folder or jar) that holds {@code toml}. */
    private static List<String> modClasses(URL toml) throws IOException, URISyntaxException {
        String text = toml.toString();
        if (text.startsWith("jar:")) {
            Path jar = Path.of(URI.create(text.substring(4, text.indexOf("!/"))));
            try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                return modClassesUnder(fs.getPath("/"));
            }
        }
        return modClassesUnder(Path.of(toml.toURI()).getParent().getParent());
    }

    private static List<String> modClassesUnder(Path root) throws IOException {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(file)) {
                    ClassReader reader = new ClassReader(in);
                    if (hasModAnnotation(reader)) {
                        found.add(reader.getClassName().replace('/', '.'));
                    }
                }
            }
        }
        return found;
    }

    private static boolean hasModAnnotation(ClassReader reader) {
        boolean[] found = {false};
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                found[0] |= descriptor.equals(MOD_ANNOTATION);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }
}
