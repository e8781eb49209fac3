/*
 * Stand-in for Google Play Billing (the Play Store's billing service), which cannot be had here.
 * Members called by the project only.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
