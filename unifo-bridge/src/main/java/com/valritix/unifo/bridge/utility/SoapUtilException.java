/*
 * Unchecked exception for failures in SOAP utility code; each of its four constructors passes the
 * message and/or cause straight to RuntimeException.
 */
package com.valritix.unifo.bridge.utility;

public class SoapUtilException extends RuntimeException {

    private static final long serialVersionUID = -8536779461979769516L;

    public SoapUtilException() {
        super();
    }

    public SoapUtilException(String message) {
        super(message);
    }

    public SoapUtilException(Throwable cause) {
        super(cause);
    }

    public SoapUtilException(String message, Throwable cause) {
        super(message, cause);
    }


}
