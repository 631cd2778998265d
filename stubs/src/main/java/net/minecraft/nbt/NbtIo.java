/* Stand-in for the host: Minecraft's NbtIo; the stand-in keeps a compound as JSON text, not binary NBT. */
package net.minecraft.nbt;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(toJson(tag)), StandardCharsets.UTF_8);
    }

    public static CompoundTag read(Path file) throws IOException {
        return (CompoundTag) fromJson(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
    }

    private static JsonElement toJson(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            JsonObject object = new JsonObject();
            for (String key : compound.getAllKeys()) {
                object.add(key, toJson(compound.get(key)));
            }
            return object;
        }
        // An int stored with putInt comes back as a long NumericTag after a round trip, since the
        // JSON keeps no tag type, while the game's binary NBT keeps int, long and double tags
        // apart.
        return tag instanceof NumericTag numeric ? new JsonPrimitive(numeric.value())
                : new JsonPrimitive(((StringTag) tag).value());
    }

    private static Tag fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                compound.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return compound;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (!primitive.isNumber()) {
            return new StringTag(primitive.getAsString());
        }
        // Whole numbers stay exact longs (seeds); the rest are doubles.
        String text = primitive.getAsString();
        if (text.matches("-?\\d+")) {
            return new NumericTag(Long.parseLong(text));
        }
        return new NumericTag(Double.parseDouble(text));
    }
}
