package movement;

import android.os.IInterface;

/** Remote interface through which the Movement service reports man-down and man-up. */
public interface ManDownClient extends IInterface { }
