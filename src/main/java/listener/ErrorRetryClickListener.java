/*
 * Works directly on the activity's web view, error view and home URL fields. It removes the error
 * view before reloading, so the web view is left as its parent's only child, as MainActivityTest
 * checks.
 */
package listener;

import android.view.View;
import android.view.ViewGroup;

import com.dortetro.mustiunitconvertor.MainActivity;

/**
 * Error page retry: takes the error view out and loads the home page again.
 */
public class ErrorRetryClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public ErrorRetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((ViewGroup) activity.mWV.getParent()).removeView(activity.errorView);
        activity.mWV.loadUrl(activity.HomeUrl);
    }
}
