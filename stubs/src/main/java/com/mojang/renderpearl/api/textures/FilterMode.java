/* Stand-in for the host: texture filtering modes of the renderer. */
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    /** The texel under the sample point, no blending. */
    NEAREST
}
