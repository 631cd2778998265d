/* Stand-in for the host: Brigadier's CommandSyntaxException, a command line that does not parse. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() {
        return super.getMessage();
    }

    /** The input up to the error, marked as the game's console shows it. */
    public String getContext() {
        return input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
