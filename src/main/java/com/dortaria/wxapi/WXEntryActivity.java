/*
 * Receives intents delivered to this activity, hands each one to the Share and Pay handlers of
 * TPS, and closes at once. It does this both on first launch and when it is reused through
 * onNewIntent.
 */
package com.dortaria.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.jaltetro.tps.TPS;

public class WXEntryActivity extends Activity {
    IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TPS.getInstance().Share.onNewIntent(getIntent(), true);
        TPS.getInstance().Pay.onNewIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before that intent is
        // forwarded.
        setIntent(intent);
        TPS.getInstance().Share.onNewIntent(intent, true);
        TPS.getInstance().Pay.onNewIntent(intent);
        finish();
    }
}
