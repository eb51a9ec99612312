package app.remoteconfig;

import android.os.IInterface;

/** The remote configuration data store that RemoteConfigStub serves. */
public interface RemoteConfigDataStore extends IInterface {
  /**
   * A listener may live in another process; RemoteConfigListenerProxy stands for it then.
   */
  void registerListener(RemoteConfigListener listener);

  void unregisterListener(RemoteConfigListener listener);
}
