/*
 * Keeps the configuration and seed that generation code reads: one process-wide volatile state
 * plus optional per-thread overrides. activate and deactivate replace the active state, and active
 * reads it, preferring the calling thread's override. Two further channels hand a new world's
 * configuration from preparation to creation on the same thread, and record whether the overworld
 * hooks were applied after the last activation.
 */
package com.daldazo.betterworldgen;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the generation configuration and seed currently in effect for world generation, with an
 * optional per-thread override that takes precedence over the active state.
 */
public final class WorldgenRuntime {

  /**
   * Configuration and seed are replaced together as one record, so a reader never pairs a config
   * from one activation with a seed from another.
   */
  public record State(GenerationConfig config, long seed) {
    public static final State VANILLA = new State(GenerationConfig.VANILLA, 0L);
  }

  /** Configuration chosen for a world being created on this thread; consumed once. */
  private static final ThreadLocal<GenerationConfig> PENDING_NEW_WORLD = new ThreadLocal<>();
  /** Per-thread state that takes precedence over the active state. */
  private static final ThreadLocal<State> THREAD_OVERRIDE = new ThreadLocal<>();
  /** Whether the overworld hooks have been applied since the last activation. */
  private static final AtomicBoolean OVERWORLD_HOOKS_APPLIED = new AtomicBoolean();

  /**
   * Volatile so a state set by activate on one thread is seen by generation threads without
   * locking.
   */
  private static volatile State active = State.VANILLA;

  private WorldgenRuntime() {
  }

  public static void prepareNewWorld(final GenerationConfig config) {
    PENDING_NEW_WORLD.set(config);
  }

  public static GenerationConfig consumePendingNewWorld() {
    final GenerationConfig config = PENDING_NEW_WORLD.get();
    // Removed after reading, so a second call returns null until prepareNewWorld is called again
    // on this thread.
    PENDING_NEW_WORLD.remove();
    return config;
  }

  public static void activate(final GenerationConfig config, final long seed) {
    active = new State(config, seed);
    // Every activation clears the hooks flag; it stays false until markOverworldHooksApplied is
    // called.
    OVERWORLD_HOOKS_APPLIED.set(false);
  }

  /** Restores Vanilla as the active state. */
  public static void deactivate() {
    // Unlike activate, this leaves the hooks flag unchanged.
    active = State.VANILLA;
  }

  /** Returns this thread's override when one is set, otherwise the active state. */
  public static State active() {
    final State override = THREAD_OVERRIDE.get();
    return override != null ? override : active;
  }

  /** Returns the thread's explicit override without falling back to the active server state. */
  public static State threadOverride() {
    // Returns null when this thread has no override.
    return THREAD_OVERRIDE.get();
  }

  /** Sets this thread's override; {@code null} clears it. */
  public static void setThreadOverride(final State state) {
    if (state == null) {
      THREAD_OVERRIDE.remove();
    } else {
      THREAD_OVERRIDE.set(state);
    }
  }

  public static void markOverworldHooksApplied() {
    OVERWORLD_HOOKS_APPLIED.set(true);
  }

  public static boolean overworldHooksApplied() {
    return OVERWORLD_HOOKS_APPLIED.get();
  }
}
