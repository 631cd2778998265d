/* Stand-in for the host: a laid-out line of text (here just its characters). */
package net.minecraft.util;

/** One line of text as {@code Font.split} produces it. */
public record FormattedCharSequence(String text) {
}
