/* Stand-in for the host: key codes (GLFW's values) of the keys the stand-in input knows. */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;

    private InputConstants() {
    }
}
