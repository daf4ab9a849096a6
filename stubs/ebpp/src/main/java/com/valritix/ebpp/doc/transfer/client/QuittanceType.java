// Stand-in for the EBPP document-transfer quittance; QuittanceTypeConverter fills it.
package com.valritix.ebpp.doc.transfer.client;

import java.math.BigDecimal;

import javax.xml.datatype.XMLGregorianCalendar;

public class QuittanceType {

    /** The balance left to pay. */
    public static class Balance {
        private final BigDecimal value;

        public Balance(BigDecimal value) { this.value = value; }

        public BigDecimal getValue() { return value; }
    }

    XMLGregorianCalendar creationDate;
    Balance balance;
    String billStatus;
    String supplierBillID;
    SettlementDocIdentificationType paymentIdentification;
    String kbk;
    String okato;
    String payeeINN;
    String payeeKPP;
    PayerIdentificationType payerIdentification;
    String bik;
    String accountNumber;

    public XMLGregorianCalendar getCreationDate() { return creationDate; }
    public Balance getBalance() { return balance; }
    public String getBillStatus() { return billStatus; }
    public String getSupplierBillID() { return supplierBillID; }
    public SettlementDocIdentificationType getPaymentIdentification() { return paymentIdentification; }
    public String getKBK() { return kbk; }
    public String getOKATO() { return okato; }
    public String getPayeeINN() { return payeeINN; }
    public String getPayeeKPP() { return payeeKPP; }
    public PayerIdentificationType getPayerIdentification() { return payerIdentification; }
    public String getBIK() { return bik; }
    public String getAccountNumber() { return accountNumber; }
}
