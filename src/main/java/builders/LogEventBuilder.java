package builders;

/** The values of a LogEvent being built; each is checked when the event is made. */
public final class LogEventBuilder {
    public final int kind;
    public Object key;
    public Object severity;
    public Object message;
    public Object data;

    /**
     * Only kind is fixed here; the values are set afterwards as untyped objects.
     */
    public LogEventBuilder(int kind) {
        this.kind = kind;
    }
}
