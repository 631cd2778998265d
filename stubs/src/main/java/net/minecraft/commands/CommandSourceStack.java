/* Stand-in for the host: Minecraft's CommandSourceStack, who runs a command (here the server console). */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;

    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Tells the source a command's result; the console logs it (there are no other operators to tell). */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        server.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        server.sendSystemMessage(message);
    }
}
