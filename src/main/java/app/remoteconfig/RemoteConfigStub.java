/*
 * Serves a configuration data-store interface over Binder. Incoming calls reach onTransact, which
 * hands them to dispatchTransaction. That method checks the interface descriptor for user call
 * codes, reads each code's arguments from the parcel, calls the matching getter or listener
 * method, and writes the reply. Each getter and listener method first runs AccessGuard.check with
 * the service's application context. The getters give back the caller's default, or false for
 * getBoolean, and the replies echo that value.
 */
package app.remoteconfig;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralvenex.myco.appconfiguration.ListenerMatcher;
import com.ralvenex.myco.application.RemoteConfigurationService;

import java.util.ArrayList;
import java.util.List;

public final class RemoteConfigStub extends Binder implements RemoteConfigDataStore {
  public static final int NO_FLAGS = 0;
  /**
   * Owning service: supplies the context for every access check, and its connections collection is
   * the lock and search target when a listener is removed.
   */
  public final RemoteConfigurationService service;

  public RemoteConfigStub(RemoteConfigurationService service) {
    this.service = service;
    // Registering this object under the descriptor lets a caller in the same process get it back
    // from queryLocalInterface, instead of going through a proxy.
    this.attachInterface(this, "com.ralvenex.myco.application.IRemoteConfigurationDataStore");
  }

  @Override public IBinder asBinder() {
    return this;
  }

  @Override public void registerListener(RemoteConfigListener listener) {
    final Context ctx = service.getApplicationContext();
    try {
      if (false) {
        throw new RemoteException();
      }
      AccessGuard.check(ctx);
    }
    catch (RemoteException ex) {
      AppLog.errorWithThrowable(ex, "Failed to link to death of remote listener.");
    }
  }

  @Override public void unregisterListener(RemoteConfigListener listener) {
    // The lock is held across the access check and the whole stream, so the search runs while no
    // other holder of the same lock changes connections. findFirst passes at most one matching
    // entry to ListenerCallback.
    synchronized (service.connections) {
      final Context ctx = service.getApplicationContext();
      AccessGuard.check(ctx);
      service.connections.stream()
        .filter(new ListenerMatcher(4, listener))
        .findFirst()
        .ifPresent(new ListenerCallback(this, 1, null));
    }
  }

  /**
   * The key is not consulted; after the access check the result is false for any key.
   */
  public boolean getBoolean(String key) {
    final Context ctx = service.getApplicationContext();
    AccessGuard.check(ctx);
    return false;
  }

  /**
   * Returns def unchanged, so getBooleanOrDefault("k", true) yields true.
   */
  public boolean getBooleanOrDefault(String key, boolean def) {
    final Context ctx = service.getApplicationContext();
    AccessGuard.check(ctx);
    return def;
  }

  public float getFloat(String key, float def) {
    final Context ctx = service.getApplicationContext();
    AccessGuard.check(ctx);
    return def;
  }

  public int getInt(int def, String key) {
    final Context ctx = service.getApplicationContext();
    AccessGuard.check(ctx);
    return def;
  }

  public long getLong(String key, long def) {
    final Context ctx = service.getApplicationContext();
    AccessGuard.check(ctx);
    return def;
  }

  public String getString(String key, String def) {
    final Context ctx = service.getApplicationContext();
    AccessGuard.check(ctx);
    return def;
  }

  public List<String> getStringList(String key, List<String> def) {
    final Context ctx = service.getApplicationContext();
    AccessGuard.check(ctx);
    return def;
  }

  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Only codes from FIRST_CALL_TRANSACTION through LAST_CALL_TRANSACTION must carry the
    // descriptor, and enforceInterface throws on a mismatch. System codes such as
    // INTERFACE_TRANSACTION skip this check.
    if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
      data.enforceInterface("com.ralvenex.myco.application.IRemoteConfigurationDataStore");
    }
    switch(code) {
      case IBinder.INTERFACE_TRANSACTION -> {
        reply.writeString("com.ralvenex.myco.application.IRemoteConfigurationDataStore");
        return true;
      }
      // The reply is always the int 0, meaning false, no matter what the getter returns.
      case 7 -> {
        final String key = data.readString();
        getBoolean(key);
        reply.writeNoException();
        reply.writeInt(0);
        return true;
      }
      // Booleans travel as ints: any nonzero value reads as true, and the reply writes 1 for true
      // and 0 for false.
      case 6 -> {
        final String key = data.readString();
        final boolean def = (data.readInt() != 0);
        getBooleanOrDefault(key, def);
        reply.writeNoException();
        reply.writeInt(def ? 1 : 0);
        return true;
      }
      case 5 -> {
        final String key = data.readString();
        final float def = data.readFloat();
        getFloat(key, def);
        reply.writeNoException();
        reply.writeFloat(def);
        return true;
      }
      // The reply echoes the default read from the request, so key "k" with default 42 answers 42.
      case 3 -> {
        final String key = data.readString();
        final int def = data.readInt();
        getInt(def, key);
        reply.writeNoException();
        reply.writeInt(def);
        return true;
      }
      case 4 -> {
        final String key = data.readString();
        final long def = data.readLong();
        getLong(key, def);
        reply.writeNoException();
        reply.writeLong(def);
        return true;
      }
      case 1 -> {
        final String key = data.readString();
        final String def = data.readString();
        getString(key, def);
        reply.writeNoException();
        reply.writeString(def);
        return true;
      }
      case 2 -> {
        final String key = data.readString();
        // The default list is read and written back as it came, including a null list.
        final ArrayList<String> def = data.createStringArrayList();
        getStringList(key, def);
        reply.writeNoException();
        reply.writeStringList(def);
        return true;
      }
      case 8 -> {
        // A null binder gives a null listener. If the binder's local interface is a
        // RemoteConfigListener, the caller is in this process and that object is used directly.
        // Otherwise a RemoteConfigListenerProxy wraps the binder.
        final IBinder listenerToken = data.readStrongBinder();
        RemoteConfigListener listener = null;
        if (listenerToken != null) {
          final IInterface listenerLocal = listenerToken.queryLocalInterface("com.ralvenex.myco.application.IRemoteConfigurationListener");
          if (listenerLocal != null && listenerLocal instanceof RemoteConfigListener) {
            listener = (RemoteConfigListener)listenerLocal;
          }
          else {
            final RemoteConfigListenerProxy proxy = new RemoteConfigListenerProxy();
            listener = proxy;
            proxy.remote = listenerToken;
          }
        }
        registerListener(listener);
        reply.writeNoException();
        return true;
      }
      // Unwraps the listener the same way as code 8, then removes it.
      case 9 -> {
        final IBinder listenerToken = data.readStrongBinder();
        RemoteConfigListener listener = null;
        if (listenerToken != null) {
          final IInterface listenerLocal = listenerToken.queryLocalInterface("com.ralvenex.myco.application.IRemoteConfigurationListener");
          if (listenerLocal != null && listenerLocal instanceof RemoteConfigListener) {
            listener = (RemoteConfigListener)listenerLocal;
          }
          else {
            final RemoteConfigListenerProxy proxy = new RemoteConfigListenerProxy();
            listener = proxy;
            proxy.remote = listenerToken;
          }
        }
        unregisterListener(listener);
        reply.writeNoException();
        return true;
      }
      // Unhandled codes go to Binder.onTransact, which answers the platform's built-in
      // transactions and returns false for the rest.
      default -> {
        return super.onTransact(code, data, reply, flags);
      }
    }
  }

  @Override public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Binder calls this for every incoming transaction, and all decoding happens in
    // dispatchTransaction.
    return dispatchTransaction(code, data, reply, flags);
  }
}
