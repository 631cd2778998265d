/* Stand-in for the host: Minecraft's Component, a piece of text (literal or translated) with style and siblings. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Text looked up by {@code key} in the lang files; {@code args} fill its %s and %1$s. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, without siblings, translated. */
    String getContentsString();

    /** The whole text, siblings included, translated. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    MutableComponent copy();
}
