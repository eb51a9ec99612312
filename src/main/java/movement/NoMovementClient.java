package movement;

import android.os.IInterface;

/** Remote interface through which the Movement service reports no-movement and movement. */
public interface NoMovementClient extends IInterface { }
