package support;

import android.app.Service;

/** Helper of a remote configuration service; it keeps the service it was made for. */
public final class RemoteServiceHelper {
    public final Service service;

    public RemoteServiceHelper(Service service) {
        // Keeps the service as given.
        this.service = service;
    }
}
