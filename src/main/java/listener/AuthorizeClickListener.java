/*
 * Dialog button handler that ignores which dialog or button fired it. The context supplies the
 * package name and the activity starts the settings screen.
 */
package listener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * To Authorize: opens this app's page in the system settings.
 */
public class AuthorizeClickListener implements DialogInterface.OnClickListener {

    private final Context context;
    private final Activity activity;

    public AuthorizeClickListener(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details-settings action takes its target app from a package: URI, so without this
        // data it has no app page to open.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        activity.startActivity(intent);
    }
}
