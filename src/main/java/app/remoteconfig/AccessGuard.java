package app.remoteconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

/** Lets through only callers that are this app or are signed like it. */
public final class AccessGuard {
  public static void check(Context context) {
    final int caller = Binder.getCallingUid();
    if (caller != Process.myUid()
        && context.getPackageManager().checkSignatures(Process.myUid(), caller) != PackageManager.SIGNATURE_MATCH) {
      throw new SecurityException("Caller " + caller + " may not access the remote configuration");
    }
  }
}
