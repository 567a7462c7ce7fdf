/*
 * Parses a serialized nine-patch chunk from a byte array into its X and Y stretch divisions,
 * region colors and padding. The array is read in native byte order with one sequential
 * ByteBuffer, so the read order below must match the layout exactly. null is returned when the
 * leading flag byte is zero.
 */
package com.selbero.azimov.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
  public int[] xDivs;
  public int[] yDivs;
  public int[] colors;
  public Rect padding = new Rect();

  /**
   * A division list must be non-empty and hold an even number of entries, so the count is rejected
   * when it is 0 or has its lowest bit set; for example 4 passes, while 0 and 3 throw.
   */
  private static void validateDivCount(int count) {
    if (count == 0 || (count & 0x1) != 0) {
      throw new RuntimeException("invalid nine-patch: " + count);
    }
  }

  public static NinePatchChunk parse(byte[] data) {
    // Native byte order is used, so the bytes must come from a chunk written on this same
    // platform.
    ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());

    // The first byte is a flag; when it is zero nothing more is read and the caller gets null.
    boolean wasDeserialized = buffer.get() != 0;
    if (!wasDeserialized) {
      return null;
    }

    NinePatchChunk chunk = new NinePatchChunk();
    // Each of the next three bytes is an element count and sizes one array before any values are
    // read; the values themselves come after the fixed header.
    chunk.xDivs = new int[buffer.get()];
    chunk.yDivs = new int[buffer.get()];
    chunk.colors = new int[buffer.get()];

    validateDivCount(chunk.xDivs.length);
    validateDivCount(chunk.yDivs.length);

    // Two ints in the header are read only to advance the buffer, and their values are not used.
    buffer.getInt();
    buffer.getInt();

    chunk.padding.left = buffer.getInt();
    chunk.padding.right = buffer.getInt();
    chunk.padding.top = buffer.getInt();
    chunk.padding.bottom = buffer.getInt();

    // One more header int is skipped, which places the buffer at the start of the division values.
    buffer.getInt();

    // The values are read in this fixed order (X divisions, Y divisions, colors), each array
    // filled to the length taken from the header.
    readInts(chunk.xDivs, buffer);
    readInts(chunk.yDivs, buffer);
    readInts(chunk.colors, buffer);

    return chunk;
  }

  private static void readInts(int[] values, ByteBuffer buffer) {
    int count = values.length;
    for (int i = 0; i < count; i++) {
      values[i] = buffer.getInt();
    }
  }
}
