package movement;

import android.os.Binder;

/** A Binder without any behaviour of its own. */
public final class EmptyBinder extends Binder { }
