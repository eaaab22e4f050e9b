/*
 * Dialog button handler that ends the held activity, ignoring which dialog or button fired it, so
 * any button it is attached to closes the screen.
 */
package listener;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel: finishes the activity.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
