package com.jalletix.appnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reacts to package install and remove broadcasts for packages other than this app.
 */
public class AppReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context ctx, Intent intent) {
    String action = intent.getAction();
    Bundle extras = intent.getExtras();

      // Broadcasts without extras or a data URI are dropped. The package name is the
      // scheme-specific part of that URI.
      if (extras == null || intent.getData() == null)
      return;
    String pkgName = intent.getData().getSchemeSpecificPart();

    Boolean mReplacing = false;
    // The mere presence of EXTRA_REPLACING counts as an update, whatever its value.
    if (extras.containsKey(Intent.EXTRA_REPLACING)) {
      mReplacing = true;
    }

    if(pkgName.equalsIgnoreCase(ctx.getPackageName())) {
    	return;
    }
    
    // check if package has internet.. else ignore it
    if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED) && !mReplacing) {

      // Only fresh installs are looked at here. Packages without the INTERNET permission are
      // skipped, as are unknown packages.
      PackageManager pm = ctx.getPackageManager();
      String name = null;
      try {
        ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
		if(pm.checkPermission("android.permission.INTERNET", ai.packageName)!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
        name = (String)pm.getApplicationLabel(ai);
      } catch (PackageManager.NameNotFoundException nnfe) {
        nnfe.printStackTrace();
      }
    }
    if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED) && !mReplacing) {
    }

  }

}
