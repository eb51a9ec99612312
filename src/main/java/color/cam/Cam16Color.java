package color.cam;

import android.graphics.Color;

import colorspace.XyzColor;

/**
 * This class represents a color in the CAM16 color space.
 * It provides methods to create a color from RGB or JCH values and to convert it back through XYZ.
 */
public final class Cam16Color {
  public final float hue;         // hue in degrees
  public final float chroma;      // chroma
  public final float lightness;   // lightness (J)
  public final float brightness;  // CAM16-UCS lightness (J*)
  public final float opponentA;   // CAM16-UCS opponent color a*
  public final float opponentB;   // CAM16-UCS opponent color b*

  public Cam16Color(float hue, float chroma, float lightness, float brightness, float opponentA, float opponentB) {
    this.hue = hue;
    this.chroma = chroma;
    this.lightness = lightness;
    this.brightness = brightness;
    this.opponentA = opponentA;
    this.opponentB = opponentB;
  }

  /**
   * Creates a new instance of {@link Cam16Color} from an RGB color value.
   *
   * @param rgb the RGB color value
   * @return a new instance of {@link Cam16Color}
   */
  public static Cam16Color fromRgb(int rgb) {
    // The viewing conditions are always DEFAULT here. toXyz takes them as a parameter, so a round
    // trip matches only when DEFAULT is passed back.
    final ViewingConditions vc = ViewingConditions.DEFAULT;

    float r = ColorMatrices.linearized(Color.red(rgb));
    float g = ColorMatrices.linearized(Color.green(rgb));
    float b = ColorMatrices.linearized(Color.blue(rgb));

    // transform rgb color to xyz
    final float[][] matrix1 = ColorMatrices.SRGB_TO_XYZ;
    float x = matrix1[0][0] * r + matrix1[0][1] * g + matrix1[0][2] * b;
    float y = matrix1[1][0] * r + matrix1[1][1] * g + matrix1[1][2] * b;
    float z = matrix1[2][0] * r + matrix1[2][1] * g + matrix1[2][2] * b;

    // transform xyz color to physiological cone responses
    final float[][] matrix2 = ColorMatrices.XYZ_TO_CONE;
    r = matrix2[0][0] * x + matrix2[0][1] * y + matrix2[0][2] * z;
    g = matrix2[1][0] * x + matrix2[1][1] * y + matrix2[1][2] * z;
    b = matrix2[2][0] * x + matrix2[2][1] * y + matrix2[2][2] * z;

    // adaptation is simulated by adjusting the cone responses so they compensate the spectral distribution of the
    // reference adapting light source
    final float rA = (float) Math.pow(Math.abs(vc.discountingFactors[0] * r) * vc.fl / 100.0, 0.42);
    final float gA = (float) Math.pow(Math.abs(vc.discountingFactors[1] * g) * vc.fl / 100.0, 0.42);
    final float bA = (float) Math.pow(Math.abs(vc.discountingFactors[2] * b) * vc.fl / 100.0, 0.42);

    // adapted cone responses, keeping the sign of the discounted responses
    final float reA = Math.signum(vc.discountingFactors[0] * r) * 400.0f * rA / (rA + 27.13f);
    final float geA = Math.signum(vc.discountingFactors[1] * g) * 400.0f * gA / (gA + 27.13f);
    final float beA = Math.signum(vc.discountingFactors[2] * b) * 400.0f * bA / (bA + 27.13f);

    final float a = (float) (11.0 * reA + -12.0 * geA + beA) / 11.0f;
    final float b2 = (float) (reA + geA - 2.0 * beA) / 9.0f;

    final float u = (20.0f * reA + 20.0f * geA + 21.0f * beA) / 20.0f;
    final float p2 = (40.0f * reA + 20.0f * geA + beA) / 20.0f;
    // atan2 yields -180..180 degrees. The adjustment below keeps hue in [0, 360).
    float hue = (float) Math.atan2(b2, a) * 180.0f / 3.1415927f;

    if (hue < 0.0f) {
      hue += 360.0f;
    }
    else if (hue >= 360.0f) {
      hue -= 360.0f;
    }

    final float hr = hue * 3.1415927f / 180.0f;
    final float ac = p2 * vc.backgroundInduction;

    // compute J (lightness)
    final float j = (float) Math.pow(ac / vc.achromaticResponseWhite, vc.baseExponentialFactor * vc.surroundFactor) * 100.0f;

    Math.sqrt(j / 100.0f);

    // chroma, colorfulness and saturation
    final float ae = (float) (Math.cos((hue < 20.14 ? 360.0f + hue : hue) * 3.141592653589793 / 180.0 + 2.0) + 3.8);
    // 3846.1538 is 50000 / 13, and ae * 0.25 is the eccentricity factor.
    final float p1 = ae * 0.25f * 3846.1538f * vc.nc * vc.chromaticInduction;
    final float t = p1 * (float) Math.sqrt(b2 * b2 + a * a) / (u + 0.305f);
    // With n = 0, the first factor is pow(0.64, 0.73).
    final float alpha = (float) Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73) * (float) Math.pow(t, 0.9);
    final float cc = alpha * (float) Math.sqrt(j / 100.0);
    final float m = cc * vc.flRoot;
    Math.sqrt(alpha * vc.surroundFactor / (vc.achromaticResponseWhite + 4.0f));
    // 43.85965 is 1 / 0.0228, so M* = ln(1 + 0.0228 M) / 0.0228. M = 0 gives M* = 0.
    final float mStar = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;
    final float aStar = mStar * (float) Math.cos(hr);
    final float bStar = mStar * (float) Math.sin(hr);

    // CAM16-UCS lightness
    final float jStar = 1.7f * j / (0.007f * j + 1.0f);

    return new Cam16Color(hue, cc, j, jStar, aStar, bStar);
  }

  /**
   * Creates a new instance of {@link Cam16Color} from a JCH color value.
   *
   * @param jd JCH color; lightness <em>(j)</em>
   * @param cd JCH color; chroma <em>(c)</em>
   * @param hd JCH color; hue in degrees
   * @return a new instance of {@link Cam16Color}
   */
  public static Cam16Color fromJch(final float jd, final float cd, final float hd) {
    // Only J, C and h are given. M and the UCS coordinates are derived from them with the same
    // formulas as fromRgb.
    final ViewingConditions vc = ViewingConditions.DEFAULT;
    final float c = vc.surroundFactor;
    final double jRatio = jd / 100.0;
    Math.sqrt(jRatio);
    final float awPlus4 = vc.achromaticResponseWhite + 4.0f;
    final float m = cd * vc.flRoot;
    Math.sqrt(cd / (float) Math.sqrt(jRatio) * c / awPlus4);
    final float mstar = 43.85965f * (float) Math.log(1.0 + 0.0228 * m);
    final double hr = 3.1415927f * hd / 180.0f;
    final float bStar = mstar * (float) Math.sin(hr);
    final float aStar = mstar * (float) Math.cos(hr);

    return new Cam16Color(hd, cd, jd, 1.7f * jd / (0.007f * jd + 1.0f), aStar, bStar);
  }

  /**
   * Transforms the color back into XYZ color space and converts the result to a color value.
   *
   * @param vc the viewing conditions
   * @return the color value built from the XYZ coordinates.
   */
  public int toXyz(ViewingConditions vc) {
    // Zero chroma or lightness gives alpha = 0, avoiding division by sqrt(0).
    final float alpha = (chroma == 0.0 || lightness == 0.0) ? 0.0f : chroma / (float) Math.sqrt(lightness / 100.0);
    final float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73), 1.0 / 0.9);
    final float hRad = hue * 3.1415927f / 180.0f;
    final float eHue = 0.25f * (float) (Math.cos(2.0 + hRad) + 3.8);
    final float ac = vc.achromaticResponseWhite * (float) Math.pow(lightness / 100.0, 1.0 / vc.surroundFactor / vc.baseExponentialFactor);
    final float p1 = eHue * 3846.1538f * vc.nc * vc.chromaticInduction;
    final float p2 = ac / vc.backgroundInduction;
    final float hSin = (float) Math.sin(hRad);
    final float hCos = (float) Math.cos(hRad);
    // This inverts the a/b opponent formulas used in fromRgb. A denominator near zero makes gamma
    // blow up.
    final float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
    final float a = gamma * hCos;
    final float b = gamma * hSin;
    final float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
    final float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
    final float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;
    // This inverts 400x / (x + 27.13). As |rA| approaches 400 the value grows without bound, and
    // above 400 it would turn negative, so max clamps it to 0.
    final float rF = (float) Math.max(0.0, 27.13 * Math.abs(rA) / (400.0 - Math.abs(rA)));
    final float rS = Math.signum(rA);
    final float r = rS * (100.0f / vc.fl) * (float) Math.pow(rF, 1.0 / 0.42);
    final float gF = (float) Math.max(0.0, 27.13 * Math.abs(gA) / (400.0 - Math.abs(gA)));
    final float gS = Math.signum(gA);
    final float g = gS * (100.0f / vc.fl) * (float) Math.pow(gF, 1.0 / 0.42);
    final float bF = (float) Math.max(0.0, 27.13 * Math.abs(bA) / (400.0 - Math.abs(bA)));
    final float bS = Math.signum(bA);
    final float b2 = bS * (100.0f / vc.fl) * (float) Math.pow(bF, 1.0 / 0.42);
    // Dividing undoes the discounting multiplication applied in fromRgb.
    final float rCScaled = r / vc.discountingFactors[0];
    final float gCScaled = g / vc.discountingFactors[1];
    final float bCScaled = b2 / vc.discountingFactors[2];
    final float[][] matrix = ColorMatrices.CONE_TO_XYZ;
    final float x = matrix[0][0] * rCScaled + matrix[0][1] * gCScaled + matrix[0][2] * bCScaled;
    final float y = matrix[1][0] * rCScaled + matrix[1][1] * gCScaled + matrix[1][2] * bCScaled;
    final float z = matrix[2][0] * rCScaled + matrix[2][1] * gCScaled + matrix[2][2] * bCScaled;

    return XyzColor.of(x, y, z);
  }
}
