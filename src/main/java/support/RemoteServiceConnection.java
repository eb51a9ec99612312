/*
 * Logs each event of a service binding with the component's name: a connection at info level, and
 * a lost connection or a null binding as warnings. The package name is kept as a public field for
 * callers.
 */
package support;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.remoteconfig.AppLog;

/** The connection to a package's remote configuration service; it logs what happens to it. */
public final class RemoteServiceConnection implements ServiceConnection {
    public final String packageName;

    public RemoteServiceConnection(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.info("Connected to remote configuration service %s", name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLog.warn("Disconnected from remote configuration service %s", name);
    }

    /**
     * The platform calls this when the bound service returned null from onBind.
     */
    @Override
    public void onNullBinding(ComponentName name) {
        AppLog.warn("Remote configuration service %s gave no binder", name);
    }
}
