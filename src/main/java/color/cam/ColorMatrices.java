package color.cam;

/**
 * The sRGB transfer function and the matrices between linear sRGB, XYZ (D65, Y of white 100) and
 * the CAM16 cone responses.
 */
public final class ColorMatrices {
  /**
   * Rows give X, Y, Z from linear r, g, b; the middle row sums to 1, so white (100 each) gives Y
   * 100.
   */
  public static final float[][] SRGB_TO_XYZ = {
      {0.41233895f, 0.35762064f, 0.18051042f},
      {0.2126f, 0.7152f, 0.0722f},
      {0.01932141f, 0.11916382f, 0.95034478f}};

  public static final float[][] XYZ_TO_SRGB = {
      {3.2413774f, -1.5376652f, -0.49885366f},
      {-0.96914525f, 1.8758854f, 0.041565856f},
      {0.055620937f, -0.20395525f, 1.0571799f}};

  /**
   * CONE_TO_XYZ is the inverse of this matrix.
   */
  public static final float[][] XYZ_TO_CONE = {
      {0.401288f, 0.650173f, -0.051461f},
      {-0.250268f, 1.204414f, 0.045854f},
      {-0.002079f, 0.048952f, 0.953127f}};

  public static final float[][] CONE_TO_XYZ = {
      {1.8620678f, -1.0112547f, 0.14918678f},
      {0.38752654f, 0.62144744f, -0.00897398f},
      {-0.0158415f, -0.03412294f, 1.0499644f}};

  /**
   * @param component an 8-bit sRGB component
   * @return the linear component, 0 to 100
   */
  public static float linearized(int component) {
    final float normalized = component / 255.0f;
    // Below 0.04045 the curve is linear: 10 gives 10 / 255 / 12.92 * 100, about 0.30; 255 gives
    // 100.
    final double linear = normalized <= 0.04045f
        ? normalized / 12.92
        : Math.pow((normalized + 0.055) / 1.055, 2.4);
    return (float) linear * 100.0f;
  }

  /**
   * @param linear a linear component, 0 to 100
   * @return the 8-bit sRGB component, clamped to 0 to 255
   */
  public static int delinearized(float linear) {
    final double normalized = linear / 100.0;
    final double component = normalized <= 0.0031308
        ? normalized * 12.92
        : 1.055 * Math.pow(normalized, 1.0 / 2.4) - 0.055;
    // Out-of-range input clamps: a negative linear value gives 0, one above 100 gives 255.
    return (int) Math.max(0, Math.min(255, Math.round(component * 255.0)));
  }
}
