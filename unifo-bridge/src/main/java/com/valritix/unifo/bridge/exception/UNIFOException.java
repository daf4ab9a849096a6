/*
 * Checked exception for the UNIFO protocol, with the four standard constructors passing an
 * optional message and cause straight to Exception.
 */
package com.valritix.unifo.bridge.exception;

/**
 * Класс исключения протокола "УНИФО"
 */
public class UNIFOException extends Exception {

    private static final long serialVersionUID = -6578493296121624464L;

    public UNIFOException() {
        super();
    }

    public UNIFOException(String message, Throwable cause) {
        super(message, cause);
    }

    public UNIFOException(String message) {
        super(message);
    }

    public UNIFOException(Throwable cause) {
        super(cause);
    }
}
