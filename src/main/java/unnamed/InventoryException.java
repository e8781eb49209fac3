/*
 * Signals a billing connection or SKU query that failed in BillingHelper.
 */
package unnamed;

public class InventoryException extends Exception {

    public InventoryException(String message) {
        super(message);
    }
}
