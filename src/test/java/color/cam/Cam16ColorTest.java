/*
 * Checks the CAM16 colour code on seven opaque colours: a colour taken in with fromRgb and out
 * with toXyz under default viewing conditions must give back the same packed ARGB, and rebuilding
 * from lightness, chroma and hue must match brightness and both opponent values within 0.001.
 */
package color.cam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cam16ColorTest {
    static final int[] COLORS = {0xFF336699, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF808080, 0xFFE8A317};

    @Test
    public void rgbRoundTripsThroughCam16() {
        for (int color : COLORS) {
            // Hex strings make a failing colour readable, e.g. ff336699.
            assertEquals(Integer.toHexString(color), Integer.toHexString(Cam16Color.fromRgb(color).toXyz(ViewingConditions.DEFAULT)));
        }
    }

    @Test
    public void jchGivesTheSameUcsCoordinates() {
        for (int color : COLORS) {
            final Cam16Color rgb = Cam16Color.fromRgb(color);
            final Cam16Color jch = Cam16Color.fromJch(rgb.lightness, rgb.chroma, rgb.hue);
            assertEquals(rgb.brightness, jch.brightness, 1e-3);
            assertEquals(rgb.opponentA, jch.opponentA, 1e-3);
            assertEquals(rgb.opponentB, jch.opponentB, 1e-3);
        }
    }
}
