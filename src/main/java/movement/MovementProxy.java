package movement;

/** Proxy to a remote Movement service. */
public final class MovementProxy implements Movement {

    public MovementProxy() {}

    /** The binder of the remote service. */
    public android.os.IBinder remote;
    /**
     * Returns null until remote is set after construction.
     */
    @Override
    public final android.os.IBinder asBinder() { return remote; }
}
