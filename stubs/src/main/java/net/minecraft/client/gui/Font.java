/* Stand-in for the host: the game's font, a fixed-width bitmap font (6 pixels a character, 9-pixel lines). */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every character advances 6 pixels; glyphs are 5x10 bitmaps (ascender row first, 2 descender rows)
 * taken from a monospaced font, for the characters 32-126 and the multiplication sign.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /** One glyph per character: bit {@code row * 5 + column} set where the glyph has a pixel. */
    private static final String GLYPHS = "0,2msx4yio,3mhs,29mk1av4,1qzjf7z40,ckaaevds,djadqsw0,1g74,36329oj9k,tzgs2npe,de4dc,10vwyyo,"
            + "18szrkutc,3vubcw,2po12ps0,exq7reo0,6iqgev9c,drfmqfa8,dmwhlv4w,6wzmrkrk,5fthuj5s,6wzmxfq8,"
            + "6iqdo0xs,xlvzh0g,6ipzk1xc,6x30wxj4,2po4xs00,18szvfx1c,83x1ibk,h7wlj4,pt83cw,2msurfls,65xoxbr4,"
            + "c7q2yxkw,6yiabx0g,d72eqe2o,6yimteqo,dmv544bk,1cw7vtuo,djabumdc,c7xo4l0g,6ntowzxc,6hp5hsjk,"
            + "8lpcgxnk,dmunmt7k,7ozwe8f4,7p4h1qn4,6iqdwyww,1d2tlk2o,3arlolccg,8peeanz4,6hoyu6dc,2prgt23k,"
            + "6iqdwz8g,6c1sqli8,7u58nrc0,bzc3kl7k,1t6bbva8,dmwcdnfk,5j5a8hozy,6c40x8gtc,5lv1paqha,98ow,"
            + "aqmjsry9kw,5f,dz4r00zk,6yimkg2r,d72f99mo,djace1i0,d7idaolc,2prhallo,54c2kubif4,c7xloy8z,"
            + "dodncl3a,2k4p66m8b0,bzugmxr7,cd0wmp53,9i6506ww,c7xlovsw,6iqdn8jk,12s09x6zuo,8l1xcpefpc,1cvqmvpc,"
            + "dxdor280,d8lex4u8,dz2l7tvk,6a32jxts,4j9mj9c0,bz6qacjk,13t3ad6akg,dmdjzyf4,5j5a5dbke,pqxrcorb6,"
            + "2sxj5vwsn,dfttz4,8ji7eo0";
    private static final long[] BITS = parseGlyphs();

    private static long[] parseGlyphs() {
        String[] parts = GLYPHS.split(",");
        long[] bits = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bits[i] = Long.parseLong(parts[i], 36);
        }
        return bits;
    }

    /** The bitmap of {@code c}; characters without a glyph show as '?'. */
    public long glyph(char c) {
        if (c == '\u00d7') {
            return BITS[BITS.length - 1];
        }
        return c >= 32 && c < 127 ? BITS[c - 32] : BITS['?' - 32];
    }

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /**
     * Wraps {@code text} into lines at most {@code maxWidth} wide: breaks at spaces and at line
     * breaks, and cuts words longer than a line.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int needed = line.isEmpty() ? word.length() : line.length() + 1 + word.length();
                if (needed > perLine && !line.isEmpty()) {
                    lines.add(new FormattedCharSequence(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) {
                    line.append(' ');
                }
                line.append(word);
                while (line.length() > perLine) {
                    lines.add(new FormattedCharSequence(line.substring(0, perLine)));
                    line.delete(0, perLine);
                }
            }
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }
}
