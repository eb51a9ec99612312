package app.remoteconfig;

import android.os.IInterface;

/** A listener of remote configuration changes. */
public interface RemoteConfigListener extends IInterface {
}
