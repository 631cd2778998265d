/* Stand-in for the host: Minecraft's Language, the en_us translations of every assets/<namespace>/lang on the class path. */
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Language {
    /**
     * Only en_us files are read, so every lookup is English; the game's client loads the chosen
     * language on top of en_us.
     */
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    /**
     * Built once on first use and never replaced here, whereas the game swaps in a new instance
     * when resources reload.
     */
    private static volatile Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = new Language(load());
                }
            }
        }
        return instance;
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    /** The translation of {@code key}, or the key itself when no lang file has it. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    /** The translation of {@code key} with {@code %s} and {@code %1$s} filled from {@code args}. */
    public String format(String key, Object... args) {
        Matcher matcher = ARGUMENT.matcher(getOrDefault(key));
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value;
            if (matcher.group(2).equals("%")) {
                value = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                value = index >= 0 && index < args.length ? String.valueOf(args[index]) : "";
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(text).toString();
    }

    private static Map<String, String> load() {
        Map<String, String> translations = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) {
                            if (LANG_FILE.matcher(entry.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    read(new String(in.readAllBytes(), StandardCharsets.UTF_8), translations);
                                }
                            }
                        }
                    }
                } else if (root.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).toList()) {
                            if (Files.isRegularFile(file)) {
                                read(Files.readString(file, StandardCharsets.UTF_8), translations);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return translations;
    }

    private static void read(String json, Map<String, String> translations) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        object.entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
    }
}
