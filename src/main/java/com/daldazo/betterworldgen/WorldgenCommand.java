/*
 * Registers /betterworldgen, plus an info subcommand that runs the same handler, to show the
 * current server's generation settings. The handler prints either a single Vanilla message, or a
 * header, one translated line per setting that differs from Vanilla, and a copyable share code.
 */
package com.daldazo.betterworldgen;

import com.daldazo.betterworldgen.compat.Compat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Diagnostic command for users to inspect the generation settings of the current world. */
final class WorldgenCommand {

  private WorldgenCommand() {
  }

  static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
    dispatcher.register(Commands.literal("betterworldgen")
        .executes(WorldgenCommand::info)
        .then(Commands.literal("info").executes(WorldgenCommand::info)));
  }

  private static int info(final CommandContext<CommandSourceStack> context) {
    // The configuration is looked up from the server that runs the command.
    final GenerationConfig config = BetterWorldGeneration.configOf(context.getSource().getServer());
    if (config.isVanilla()) {
      context.getSource().sendSuccess(() -> Component.translatable("betterworldgen.command.vanilla"), false);
      return 1;
    }

    context.getSource().sendSuccess(() -> Component.translatable("betterworldgen.command.header"), false);
    for (final WorldgenSetting setting : WorldgenSetting.all()) {
      if (config.isVanilla(setting)) {
        continue;
      }
      // Each line pairs the setting's translated name with its display-formatted value; false
      // keeps the feedback from being broadcast to other operators.
      context.getSource().sendSuccess(() -> Component.literal("  ")
          .append(Component.translatable(setting.translationKey()))
          .append(": " + setting.formatDisplay(config.get(setting))), false);
    }
    // The share code holds the same non-Vanilla settings, plus Designer constraints only for
    // designed worlds.
    final String code = ShareCode.encode(config);
    context.getSource().sendSuccess(() -> Component.translatable(
        "betterworldgen.command.code", Compat.copyableText(code)), false);
    // Both branches report success to Brigadier with a result of 1.
    return 1;
  }
}
