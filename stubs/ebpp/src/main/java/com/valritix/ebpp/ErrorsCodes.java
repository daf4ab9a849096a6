// Stand-in for the EBPP platform's error codes: only those the acknowledgment service uses.
package com.valritix.ebpp;

public enum ErrorsCodes {
    UNIFO2("Charge {0} not found"),
    UNIFO3("Payments {0} are already quitted with the charge"),
    UNIFO4("Payments not found: {0}"),
    UNIFO21("The sender is not a participant"),
    UNIFO23("The participant is not active"),
    UNIFO30("The participant may not do this operation"),
    EBPP6000("Internal error");

    final String message;

    ErrorsCodes(String message) {
        this.message = message;
    }

    public String value() {
        return name();
    }
}
