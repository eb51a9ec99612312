package appstate;

/** A keyed app state as the device's EMM agent takes it. */
public final class LogEvent {
    public final String key;
    public final int severity;
    public final String message;
    public final String data;

    /**
     * No field is checked here; ProxyTask copies each one as is into the app state bundle.
     */
    public LogEvent(String key, int severity, String message, String data) {
        this.key = key;
        this.severity = severity;
        this.message = message;
        this.data = data;
    }
}
