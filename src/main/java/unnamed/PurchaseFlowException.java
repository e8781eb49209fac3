/*
 * A checked exception that carries only a message, with no error code.
 */
package unnamed;

public class PurchaseFlowException extends Exception {

    public PurchaseFlowException(String message) {
        super(message);
    }
}
