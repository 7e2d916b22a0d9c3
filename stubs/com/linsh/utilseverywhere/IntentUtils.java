// Stand-in for utilseverywhere's IntentUtils (com.linsh.utilseverywhere), not served on Maven Central: opens system screens with real Intents.
package com.linsh.utilseverywhere;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Intents that need no caller context: they start from the running application. */
public class IntentUtils {

    /** Opens this app's details page in the system settings, where its permissions are granted. */
    public static void gotoPermissionSetting() {
        Context context = currentApplication();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The process's Application, as android.app.ActivityThread keeps it. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
