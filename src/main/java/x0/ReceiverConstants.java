package x0;

/** Flags of the receivers that the services register. */
public final class ReceiverConstants {
    public static final int RECEIVER_FLAGS = 0;
}
