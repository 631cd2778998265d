/* Stand-in for the host: a texture sampler (filter mode, clamped to the edge). */
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter) {
}
