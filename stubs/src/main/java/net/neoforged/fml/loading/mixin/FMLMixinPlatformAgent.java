/* Stand-in for the host: the Mixin platform agent FML provides, naming the side the game runs as. */
package net.neoforged.fml.loading.mixin;

import java.util.Collection;

import net.neoforged.fml.loading.LaunchAgent;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

/** Gives Mixin the side from the launch agent's argument. */
public final class FMLMixinPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        return LaunchAgent.side();
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return null;
    }
}
