package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx.core's ActivityCompat: hands the request on to the activity's own.
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This stub calls Activity.requestPermissions directly, which exists only from API 23; the
        // androidx method also handles older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
