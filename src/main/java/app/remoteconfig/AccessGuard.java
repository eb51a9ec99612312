/*
 * Admits a binder call only from this app's own uid or from a uid one of whose packages has a
 * signature matching this app's; any other caller gets a SecurityException.
 */
package app.remoteconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

/** Lets through only callers that are this app or an app signed like it. */
public final class AccessGuard {
  public static void check(Context context) {
    final int caller = Binder.getCallingUid();
    if (caller == Process.myUid()) {
      return;
    }
    final PackageManager packageManager = context.getPackageManager();
    final String[] callerPackages = packageManager.getPackagesForUid(caller);
    // A null package list, as for an unknown uid, skips the loop and ends in the exception.
    if (callerPackages != null) {
      for (String callerPackage : callerPackages) {
        if (packageManager.checkSignatures(context.getPackageName(), callerPackage) == PackageManager.SIGNATURE_MATCH) {
          return;
        }
      }
    }
    throw new SecurityException("Caller " + caller + " may not access the remote configuration");
  }
}
