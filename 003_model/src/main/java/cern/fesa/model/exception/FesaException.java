package cern.fesa.model.exception;

/**
 * Raised by the back end when a document, a project or a service cannot do what was asked.
 */
public class FesaException extends Exception {
    private static final long serialVersionUID = 1L;

    public FesaException(String message) {
        super(message);
    }

    public FesaException(String message, Throwable cause) {
        super(message, cause);
    }
}
