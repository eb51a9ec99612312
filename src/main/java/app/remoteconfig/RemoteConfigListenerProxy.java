package app.remoteconfig;

import android.os.IBinder;

/** Proxy to a remote configuration listener in another process. */
public final class RemoteConfigListenerProxy implements RemoteConfigListener {
  /** The binder of the remote listener. */
  public IBinder remote;

  /**
   * ListenerMatcher compares by this binder, so it is null until remote is set.
   */
  @Override public IBinder asBinder() {
    return remote;
  }
}
