package movement;

/** Binder base for the Movement interface. */
public abstract class MovementStub extends android.os.Binder implements Movement {

    /**
     * Zero means no transaction flags are set.
     */
    public static final int FLAG_NONE = 0;
}
