// Stand-in for androidx.core, used only so the project's code can build and run under Robolectric.
package androidx.core.app;

import android.content.Context;
import android.os.Process;

/** The one helper the project calls. */
public class ActivityCompat {
    /**
     * Unlike androidx's ActivityCompat, this class offers nothing else, such as
     * requestPermissions.
     */
    protected ActivityCompat() {
    }

    /** The framework's own check of permission for this process: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
