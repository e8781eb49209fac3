/*
 * A checked exception that carries a message together with an error code string.
 */
package unnamed;

public class SakashoErrorException extends Exception {

    public final String errorCode;

    public SakashoErrorException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
