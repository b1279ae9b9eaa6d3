// Stand-in for an analytics service (none is named in the code): each report is logged.
package analytics;

import android.util.Log;

public class Analytics {
    public static void track(String kind, String value) {
        Log.i("Analytics", kind + ": " + value);
    }
}
