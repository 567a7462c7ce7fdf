/*
 * Fits an image size inside a bounding box while keeping its aspect ratio.
 */
package com.kbeanie.multipicker.utils;

public class BitmapUtils {

   /**
    * Returns {width, height}, with results truncated to int. The branches overlap where a side
    * equals its bound, and the first match wins. A size that already fits is kept, so images are
    * never enlarged. When only one side exceeds its bound, that side is clamped: 300x1000 into
    * 500x500 gives 150x500. When both sides exceed their bounds, the aspect ratios are compared:
    * 4000x3000 into 800x800 has ratio 1.33, not below 1, so the result is 800x600.
    */
   public static int[] calculateScaledSize(final int originalWidth,
                                           final int originalHeight,
                                           final int requiredWidth,
                                           final int requiredHeight) {
      final int[] sizes = new int[2];
      if (originalWidth <= requiredWidth && originalHeight <= requiredHeight) {
         // use the original size.
         sizes[0] = originalWidth;
         sizes[1] = originalHeight;
      } else if (originalHeight >= requiredHeight && originalWidth <= requiredWidth) {
         float ratio = originalWidth / (float) originalHeight;
         sizes[0] = (int) (ratio * requiredHeight);
         sizes[1] = requiredHeight;
      } else if (originalWidth >= requiredWidth && originalHeight <= requiredHeight) {
         float ratio = originalWidth / (float) originalHeight;
         sizes[0] = requiredWidth;
         sizes[1] = (int) (requiredWidth / ratio);
      } else if (originalWidth >= requiredWidth && originalHeight >= requiredHeight) {
         final float originalRatio = originalWidth / (float) originalHeight;
         // Images relatively taller than the required bounds are fixed to the required height and
         // the others to the required width.
         if (originalRatio < requiredWidth / (float) requiredHeight) {
            sizes[0] = (int) (originalRatio * requiredHeight);
            sizes[1] = requiredHeight;
         } else {
            sizes[0] = requiredWidth;
            sizes[1] = (int) (requiredWidth / originalRatio);
         }
      }
      return sizes;
   }
}
