/*
 * Stand-in for the Sakasho game-server SDK, which cannot be had here. Members called by the
 * project only.
 */
package jp.dena.sakasho.app;

import android.app.Activity;
import android.os.Bundle;

import unnamed.PurchaseRecoveryHandler;

/**
 * The activity in which a purchase runs. When created, it records itself as the running
 * handler's purchasingActivity and completes that handler's wait.
 */
public class SakashoIabPurchasingActivityV2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PurchaseRecoveryHandler handler = PurchaseRecoveryHandler.getInstance();
        if (handler != null) {
            handler.purchasingActivity = this;
            handler.complete(true);
        }
    }
}
