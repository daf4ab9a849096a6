// Stand-in for the EBPP platform's checked exception carrying an error code and its message.
package com.valritix.ebpp;

public class EBPPException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum SEVERITY { FATAL }

    /** The code and message of the fault. */
    public static class FaultInfo {
        private final String code;
        private final String errorMessage;

        FaultInfo(String code, String errorMessage) {
            this.code = code;
            this.errorMessage = errorMessage;
        }

        public String getCode() { return code; }
        public String getErrorMessage() { return errorMessage; }
    }

    private final FaultInfo faultInfo;

    public EBPPException(ErrorsCodes code, SEVERITY severity) {
        super(code.value() + ": " + getMsg(code));
        faultInfo = new FaultInfo(code.value(), getMsg(code));
    }

    /** The code's message; {0} marks where a bill number or a list of ids goes. */
    public static String getMsg(ErrorsCodes code) {
        return code.message;
    }

    public FaultInfo getFaultInfo() {
        return faultInfo;
    }
}
