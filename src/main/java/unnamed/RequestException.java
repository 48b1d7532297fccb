/*
 * Checked exception for request errors, with or without a message.
 */
package unnamed;

public final class RequestException extends Exception {

    public RequestException() {

    }

    public RequestException(String message) {
        super(message);
    }
}
