/*
 * Holds the share, pay and report singletons as public fields of one eagerly built singleton.
 * initActivity passes a context to Share and Pay, and Pay keeps the application context it will
 * build its WeChat API from. Report needs no context.
 */
package com.jaltetro.tps;

import android.content.Context;

import com.jaltetro.tps.pay.PayModule;
import com.jaltetro.tps.report.ReportModule;
import com.jaltetro.tps.share.ShareModule;

/**
 * Entry to the share, pay and report modules.
 */
public class TPS {

    private static final TPS ourInstance = new TPS();

    public static TPS getInstance() {
        return ourInstance;
    }

    public final ShareModule Share = ShareModule.getInstance();
    public final PayModule Pay = PayModule.getInstance();
    public final ReportModule Report = ReportModule.getInstance();

    private TPS() {
    }

    public void initActivity(Context context) {
        Share.init(context);
        Pay.init(context);
    }
}
