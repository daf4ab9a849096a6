// Stand-in for the GIS GMP constants: only those the acknowledgment service uses.
package com.valritix.gisgmp;

public final class GisGmpConstants {

    private GisGmpConstants() {
    }

    /** The service flag of a payment whose service has been provided. */
    public static final int SERVICE_PROVIDED = 1;

    public enum ReconcileStatus {
        FORCED_RECONCILE(4);

        private final int value;

        ReconcileStatus(int value) { this.value = value; }

        public int value() { return value; }
    }

    public enum ParticipantStatus {
        ACTIVE(1);

        private final int code;

        ParticipantStatus(int code) { this.code = code; }

        public int code() { return code; }
    }

    /** Operation codes as stored in the RBAC permissions. */
    public enum AvailableOperations {
        DOSPMT, FRCDQT, IMPCHRG;

        public String code() { return name(); }
    }

    /** OWN: the participant acts only on its own (or its services providers') charges. */
    public enum AccessMode {
        OWN;

        public String code() { return name(); }
    }
}
