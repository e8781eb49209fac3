/*
 * Indexes Billing Library purchases by SKU, with a later duplicate SKU replacing the earlier one;
 * getSkus returns a new list of the distinct SKUs in no fixed order.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PurchaseIndex {
    Map<String, Purchase> purchasesBySku = new HashMap<>();

    public PurchaseIndex(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            purchasesBySku.put(purchase.getSku(), purchase);
        }
    }

    public final List<String> getSkus() {
        return new ArrayList<>(purchasesBySku.keySet());
    }
}
