package colorspace;

import android.graphics.Color;

import color.cam.ColorMatrices;

/** Colours given by their CIE XYZ coordinates (D65, Y of white 100). */
public final class XyzColor {
  /** @return the opaque sRGB colour of the XYZ coordinates, each component clamped */
  public static int of(float x, float y, float z) {
    // The rows give linear r, g, b on the 0 to 100 scale that delinearized takes; D65 white gives
    // about 100 each, so 255.
    final float[][] matrix = ColorMatrices.XYZ_TO_SRGB;
    final float r = matrix[0][0] * x + matrix[0][1] * y + matrix[0][2] * z;
    final float g = matrix[1][0] * x + matrix[1][1] * y + matrix[1][2] * z;
    final float b = matrix[2][0] * x + matrix[2][1] * y + matrix[2][2] * z;
    // Each component is clamped on its own, so an out-of-gamut colour comes back altered.
    return Color.rgb(ColorMatrices.delinearized(r), ColorMatrices.delinearized(g), ColorMatrices.delinearized(b));
  }
}
