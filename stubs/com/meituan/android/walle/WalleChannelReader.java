// Stand-in for the APK channel reader (not served): no APK here carries a channel, so the given
// default is returned.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
