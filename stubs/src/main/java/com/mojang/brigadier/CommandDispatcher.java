/* Stand-in for the host: Brigadier's CommandDispatcher, literal command trees run from a line of input. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
        return command;
    }

    /** Runs {@code input} (words separated by spaces) as {@code source}; an unknown or incomplete command throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = null;
        int cursor = 0;
        for (String word : input.split(" ", -1)) {
            LiteralArgumentBuilder<S> next = node == null ? roots.get(word) : node.getChild(word);
            if (next == null) {
                throw new CommandSyntaxException(node == null ? "Unknown or incomplete command, see below for error"
                        : "Incorrect argument for command", input, cursor + word.length());
            }
            node = next;
            cursor += word.length() + 1;
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
