/*
 * Packs 16x16 icons into one shared 128x128 GuiTexture laid out as an 8x8 grid of cells, so many
 * icons draw from a single texture. Icons are keyed by array identity, not contents. A new array
 * is copied into the least recently drawn cell, evicting that cell's previous icon. nextFrame
 * advances the clock that draw stamps on each cell it uses, and release frees the texture and
 * forgets every assignment.
 */
package com.daldazo.betterworldgen.client;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

final class IconAtlas {
    static final IconAtlas INSTANCE = new IconAtlas();

    private static final int COLUMNS = 8;

    private static final int ROWS = 8;

    private static final int SLOTS = COLUMNS * ROWS;

    private final GuiTexture texture = new GuiTexture("icons", COLUMNS * WorldgenIcons.SIZE, ROWS * WorldgenIcons.SIZE);

    /**
     * Keyed by identity, so two arrays with equal contents take separate cells, and changes to an
     * array's contents after it is first copied are not picked up.
     */
    private final Map<int[], Integer> slots = new IdentityHashMap<>();

    private final int[][] slotIcons = new int[SLOTS][];

    /**
     * Frame of each cell's last draw. A value of 0 means never used, and it always loses to real
     * frames because frame starts at 1.
     */
    private final long[] slotUsed = new long[SLOTS];

    private long frame = 1L;

    private IconAtlas() {
    }

    void nextFrame() {
        this.frame++;
    }

    boolean draw(final BaseScreen.Canvas canvas, final int[] icon, final int x, final int y, final int size) {
        if (!GuiTexture.supported()) {
            return false;
        }
        Integer slot = this.slots.get(icon);
        if (slot == null) {
            // Evict the least recently drawn icon and copy the new 16x16 icon into its cell.
            slot = this.leastRecentlyUsed();
            if (this.slotIcons[slot] != null) {
                this.slots.remove(this.slotIcons[slot]);
            }
            this.slotIcons[slot] = icon;
            this.slots.put(icon, slot);
            // E.g. slot 10 gives left = (10 % 8) * 16 = 32 and top = (10 / 8) * 16 = 16. The icon
            // must hold at least 256 ints, read row-major.
            final int left = (slot % COLUMNS) * WorldgenIcons.SIZE;
            final int top = (slot / COLUMNS) * WorldgenIcons.SIZE;
            for (int row = 0; row < WorldgenIcons.SIZE; row++) {
                for (int column = 0; column < WorldgenIcons.SIZE; column++) {
                    this.texture.set(left + column, top + row, icon[row * WorldgenIcons.SIZE + column]);
                }
            }
        }
        this.slotUsed[slot] = this.frame;
        final int u = (slot % COLUMNS) * WorldgenIcons.SIZE;
        final int v = (slot / COLUMNS) * WorldgenIcons.SIZE;
        return canvas.texture(
                this.texture,
                x,
                y,
                x + size,
                y + size,
                u,
                v,
                u + WorldgenIcons.SIZE,
                v + WorldgenIcons.SIZE);
    }

    void release() {
        this.texture.close();
        this.slots.clear();
        Arrays.fill(this.slotIcons, null);
        Arrays.fill(this.slotUsed, 0L);
    }

    private int leastRecentlyUsed() {
        // Strict less-than keeps the lowest index among ties, so empty cells fill in the order 0,
        // 1, 2 and so on.
        int best = 0;
        for (int i = 1; i < SLOTS; i++) {
            if (this.slotUsed[i] < this.slotUsed[best]) {
                best = i;
            }
        }
        return best;
    }
}
