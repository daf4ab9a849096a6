// Stand-in for the EBPP platform's payment, identified by its 32-character payment system id.
package com.valritix.ebpp.model;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Payment {
    @Id
    private String paymentId;
    private BigDecimal amount;
    private int serviceFlag;
    /** The drawer's BIK: 9 characters for a bank, otherwise a UFK code; null for cash. */
    private String bik;
    private String supplierBillNum;
    @ManyToOne
    private Charge charge;

    public String getPaymentId() { return paymentId; }
    public BigDecimal getAmount() { return amount; }
    public int getServiceFlag() { return serviceFlag; }
    public void setServiceFlag(int serviceFlag) { this.serviceFlag = serviceFlag; }
    public String getBik() { return bik; }
    public void setSupplierBillNum(String supplierBillNum) { this.supplierBillNum = supplierBillNum; }
    public void setCharge(Charge charge) { this.charge = charge; }
}
