package movement;

import android.os.IInterface;

/** Remote interface of the Movement service. */
public interface Movement extends IInterface { }
