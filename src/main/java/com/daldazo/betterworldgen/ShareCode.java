/*
 * Converts a configuration to and from a short "BWG2." text code, and still reads the older
 * fixed-width "BWG1." codes. encode writes pairs of setting code and scaled value as VarInts,
 * appends a checksum byte and wraps the bytes in unpadded URL-safe Base64. decode checks the
 * prefix and checksum, then hands the bytes to the reader for that version. Both readers start
 * from Vanilla, so settings absent from a code keep their Vanilla values.
 */
package com.daldazo.betterworldgen;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Locale;
import java.util.Optional;

/**
 * Compact text representation of a {@link GenerationConfig}, safe to paste into chat or a forum post.
 *
 * <p>The payload stores settings by stable numeric codes rather than names. Values are rounded to
 * two decimals and encoded as zigzag VarInts, followed by a one-byte checksum.</p>
 */
public final class ShareCode {

  public static final String PREFIX = "BWG2.";
  private static final String PREFIX_V1 = "BWG1.";

  private ShareCode() {
  }

  /** Encodes every non-Vanilla setting, including Designer constraints only while designed worlds are selected. */
  public static String encode(final GenerationConfig config) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (final WorldgenSetting setting : WorldgenSetting.all()) {
      if (config.isVanilla(setting) || (setting.isDesigner() && !config.isDesigned())) {
        continue;
      }
      writeVarInt(out, setting.code());
      // Scales to hundredths: 1.25 becomes 125, which zigzag turns into 250, and -0.5 becomes -50,
      // which becomes 99.
      final long value = Math.round(config.get(setting) * 100.0);
      writeVarInt(out, (value << 1) ^ (value >> 63)); // zigzag encode signed values
    }
    final byte[] body = out.toByteArray();
    final byte[] framed = new byte[body.length + 1];
    System.arraycopy(body, 0, framed, 0, body.length);
    // A Vanilla configuration has an empty body, so its code is only the prefix plus one checksum
    // byte.
    framed[body.length] = checksum(body, body.length);
    return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(framed);
  }

  /** Decodes a code, ignoring surrounding whitespace. */
  public static Optional<GenerationConfig> decode(final String encoded) {
    final String value = encoded == null ? "" : encoded.strip();
    // The prefix is compared case-insensitively. Both prefixes are five characters, so the
    // substring below strips either one.
    final String prefix = value.length() >= PREFIX.length() ? value.substring(0, PREFIX.length()).toUpperCase(Locale.ROOT) : "";
    if (!prefix.equals(PREFIX) && !prefix.equals(PREFIX_V1)) {
      return Optional.empty();
    }
    final byte[] framed;
    try {
      framed = Base64.getUrlDecoder().decode(value.substring(PREFIX.length()));
    } catch (final IllegalArgumentException exception) {
      return Optional.empty();
    }
    // Rejects an empty payload and any payload whose last byte does not match the checksum of the
    // bytes before it.
    if (framed.length == 0 || framed[framed.length - 1] != checksum(framed, framed.length - 1)) {
      return Optional.empty();
    }
    return prefix.equals(PREFIX) ? decodeV2(framed) : decodeV1(framed);
  }

  private static Optional<GenerationConfig> decodeV2(final byte[] framed) {
    GenerationConfig config = GenerationConfig.VANILLA;
    // A single-element array lets readVarInt advance one shared position across calls.
    final int[] position = new int[] {0};
    // The final byte is the checksum and is never read as data.
    final int end = framed.length - 1;
    while (position[0] < end) {
      final long code = readVarInt(framed, position, end);
      final long rawZigZag = readVarInt(framed, position, end);
      // A truncated VarInt, one longer than ten bytes, or a value with the top bit set reads as
      // negative and rejects the whole code.
      if (code < 0 || rawZigZag < 0) {
        return Optional.empty();
      }
      final long value = (rawZigZag >>> 1) ^ -(rawZigZag & 1L); // zigzag decode
      final WorldgenSetting setting = WorldgenSetting.byCode((int) code);
      // Unknown codes are skipped, so the remaining pairs still apply.
      if (setting != null) {
        config = config.with(setting, value / 100.0);
      }
    }
    return Optional.of(config);
  }

  /** Accepts the original fixed-width codes. */
  private static Optional<GenerationConfig> decodeV1(final byte[] framed) {
    // Each entry is exactly three bytes: a one-byte setting code and a big-endian signed 16-bit
    // value in hundredths, so values range from -327.68 to 327.67.
    if (((framed.length - 1) % 3) != 0) {
      return Optional.empty();
    }
    GenerationConfig config = GenerationConfig.VANILLA;
    for (int index = 0; index + 2 < framed.length; index += 3) {
      final WorldgenSetting setting = WorldgenSetting.byCode(framed[index] & 0xFF);
      final short scaled = (short) (((framed[index + 1] & 0xFF) << 8) | (framed[index + 2] & 0xFF));
      if (setting != null) {
        config = config.with(setting, scaled / 100.0);
      }
    }
    return Optional.of(config);
  }

  /**
   * Emits seven bits at a time, low group first, with the high bit set on every byte but the last:
   * 250 is written as 0xFA, 0x01.
   */
  private static void writeVarInt(final ByteArrayOutputStream out, long value) {
    while ((value & ~0x7FL) != 0) {
      out.write((int) ((value & 0x7F) | 0x80));
      value >>>= 7;
    }
    out.write((int) value);
  }

  private static long readVarInt(final byte[] data, final int[] position, final int end) {
    long value = 0;
    // Ten iterations cover all 64 bits.
    for (int shift = 0; shift < 64; shift += 7) {
      if (position[0] >= end) {
        return -1;
      }
      final int next = data[position[0]++] & 0xFF;
      value |= (long) (next & 0x7F) << shift;
      if ((next & 0x80) == 0) {
        return value;
      }
    }
    return -1;
  }

  private static byte checksum(final byte[] data, final int length) {
    // Starts from a fixed value and folds in each byte as sum * 31 + byte, keeping only the low 8
    // bits.
    int sum = 0x5A;
    for (int index = 0; index < length; index++) {
      sum = (sum * 31 + (data[index] & 0xFF)) & 0xFF;
    }
    return (byte) sum;
  }
}
