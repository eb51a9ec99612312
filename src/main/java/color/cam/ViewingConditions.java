/*
 * Computes the CAM16 viewing-condition values from a white point, adapting luminance, background
 * L* and surround, and keeps them in final fields for the colour formulas. The constructor chains
 * the steps: white cone responses, surround factors, then the degree of adaptation and per-channel
 * discounting. Luminance adaptation and the background terms follow, and last the achromatic
 * response of white, which needs most of the earlier results.
 */
package color.cam;

/**
 * The CAM16 viewing conditions: the values derived from the white point, the adapting luminance,
 * the background and the surround that the CAM16 formulas of {@link Cam16Color} use.
 */
public final class ViewingConditions {
  /** D65 white, adapting luminance from L* 50, background L* 50, average surround, no discounting. */
  public static final ViewingConditions DEFAULT = new ViewingConditions(
      new float[] {95.047f, 100.0f, 108.883f}, (float) (200.0 / Math.PI * yFromLstar(50.0) / 100.0),
      50.0f, 2.0f, false);

  public final float n;
  public final float achromaticResponseWhite;
  public final float backgroundInduction;
  public final float chromaticInduction;
  public final float surroundFactor;
  public final float nc;
  public final float[] discountingFactors;
  public final float fl;
  public final float flRoot;
  public final float baseExponentialFactor;

  public ViewingConditions(float[] whitePoint, float adaptingLuminance, float backgroundLstar, float surround,
      boolean discountingIlluminant) {
    final float[][] matrix = ColorMatrices.XYZ_TO_CONE;
    final float[] rgbW = new float[3];
    for (int i = 0; i < 3; i++) {
      rgbW[i] = whitePoint[0] * matrix[i][0] + whitePoint[1] * matrix[i][1] + whitePoint[2] * matrix[i][2];
    }
    // Surround 2.0, as DEFAULT uses, gives f = 1.0, so surroundFactor = lerp(0.59, 0.69, 1.0) =
    // 0.69 and nc = 1.0.
    final float f = 0.8f + surround / 10.0f;
    surroundFactor = f >= 0.9f ? lerp(0.59f, 0.69f, (f - 0.9f) * 10.0f) : lerp(0.525f, 0.59f, (f - 0.8f) * 10.0f);
    nc = f;
    float d = discountingIlluminant
        ? 1.0f
        : f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
    // The degree of adaptation is clamped to 0..1; for DEFAULT, an adapting luminance of about
    // 11.73 gives d of about 0.845.
    d = Math.max(0.0f, Math.min(1.0f, d));
    discountingFactors = new float[3];
    for (int i = 0; i < 3; i++) {
      discountingFactors[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
    }
    final float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
    final float k4 = k * k * k * k;
    final float k4F = 1.0f - k4;
    fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
    flRoot = (float) Math.pow(fl, 0.25);
    // Background L* 50 over a white Y of 100 gives n of about 0.184, and so a
    // baseExponentialFactor of about 1.91.
    n = (float) yFromLstar(backgroundLstar) / whitePoint[1];
    baseExponentialFactor = 1.48f + (float) Math.sqrt(n);
    backgroundInduction = 0.725f / (float) Math.pow(n, 0.2);
    chromaticInduction = backgroundInduction;
    final float[] rgbA = new float[3];
    for (int i = 0; i < 3; i++) {
      final float factor = (float) Math.pow(fl * discountingFactors[i] * rgbW[i] / 100.0, 0.42);
      rgbA[i] = 400.0f * factor / (factor + 27.13f);
    }
    // backgroundInduction has to be set before this line, because it scales the white's achromatic
    // response.
    achromaticResponseWhite = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * backgroundInduction;
  }

  /** The relative luminance Y, 0 to 100, of a CIE L*. */
  public static double yFromLstar(double lstar) {
    // L* 0 gives ft = 16/116, whose cube is below 216/24389, so the linear branch returns Y 0; L*
    // 50 takes the cube branch and returns about 18.42.
    final double ft = (lstar + 16.0) / 116.0;
    final double ft3 = ft * ft * ft;
    return 100.0 * (ft3 > 216.0 / 24389.0 ? ft3 : (116.0 * ft - 16.0) / (24389.0 / 27.0));
  }

  public static float lerp(float start, float stop, float amount) {
    return start + (stop - start) * amount;
  }
}
