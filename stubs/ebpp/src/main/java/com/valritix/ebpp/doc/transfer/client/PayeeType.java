// Stand-in for the EBPP document-transfer payee (INN and KPP).
package com.valritix.ebpp.doc.transfer.client;

public class PayeeType {
    private final String inn;
    private final String kpp;

    public PayeeType(String inn, String kpp) {
        this.inn = inn;
        this.kpp = kpp;
    }

    public String getINN() { return inn; }
    public String getKPP() { return kpp; }
}
