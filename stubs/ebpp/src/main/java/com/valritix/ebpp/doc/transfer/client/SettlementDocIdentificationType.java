// Stand-in for the EBPP document-transfer settlement document identification (a payment's).
package com.valritix.ebpp.doc.transfer.client;

public class SettlementDocIdentificationType {

    /** The drawer of the settlement document. */
    public static class Drawer {
        private final String bik;

        public Drawer(String bik) { this.bik = bik; }

        public String getBIK() { return bik; }
    }

    private final String settlementDocNum;
    private final Drawer drawer;

    public SettlementDocIdentificationType(String settlementDocNum, String drawerBik) {
        this.settlementDocNum = settlementDocNum;
        this.drawer = new Drawer(drawerBik);
    }

    public String getSettlementDocNum() { return settlementDocNum; }
    public Drawer getDrawer() { return drawer; }
}
