/*
 * Foreground colour span whose opacity can be changed after creation, keeping the red, green and
 * blue of the base colour.
 */
package com.selbero.azimov.view;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaForegroundColorSpan extends ForegroundColorSpan {

  /**
   * Defaults to 0, which draws the text fully transparent until setAlpha is called.
   */
  private float alpha;

  public AlphaForegroundColorSpan(int color) {
    super(color);
  }

  private int computeColor() {
    int argb = getForegroundColor();
    // E.g. alpha 0.5 gives 127.5, truncated to 127.
    float a = alpha * 0xFF;
    return Color.argb((int) a, Color.red(argb), Color.green(argb), Color.blue(argb));
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    ds.setColor(computeColor());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeFloat(this.alpha);
  }

}
