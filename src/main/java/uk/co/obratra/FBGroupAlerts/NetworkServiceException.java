/*
 * Unchecked exception that classifies a network-layer failure with a Reason and can carry the
 * exception that caused it.
 */
package uk.co.obratra.FBGroupAlerts;

public class NetworkServiceException extends RuntimeException {

    private final Reason reason;
    /**
     * The wrapped exception is kept in its own field rather than passed to the superclass, so
     * getCause() stays null.
     */
    private final Exception innerException;

    public NetworkServiceException(Reason reason) {
        this.reason = reason;
        innerException=null;
    }
    public NetworkServiceException(Reason reason, Exception inner) {
        this.reason = reason;
        this.innerException=inner;
    }

    public Reason getReason() {
        return reason;
    }
    public Exception getInnerException() {
        return innerException;
    }

    public enum Reason {
        ERROR_NETWORK_CONNECTION, ERROR_INVALID_RESPONSE, ERROR_INVALID_REQUEST, ERROR_IN_USE, ERROR_FAILED, ERROR_LOGIN_FAILED, ERROR_NOT_FOUND
    }



}
