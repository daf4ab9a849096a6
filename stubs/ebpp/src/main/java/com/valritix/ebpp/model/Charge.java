// Stand-in for the EBPP platform's charge (a bill to be paid).
package com.valritix.ebpp.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Charge {
    @Id
    private String billNum;
    private BigDecimal amount;
    private int reconcilePaymentsStatus;
    private String kbk;
    private String okato;
    private String payerIdentifier;
    @ManyToOne
    private Service service;
    @OneToMany(mappedBy = "charge")
    private List<PaymentsToCharge> paymentsToCharges = new ArrayList<PaymentsToCharge>();

    public String getBillNum() { return billNum; }
    public BigDecimal getAmount() { return amount; }
    public int getReconcilePaymentsStatus() { return reconcilePaymentsStatus; }
    public void setReconcilePaymentsStatus(int status) { reconcilePaymentsStatus = status; }
    public String getKbk() { return kbk; }
    public String getOkato() { return okato; }
    public String getPayerIdentifier() { return payerIdentifier; }
    public Service getService() { return service; }
    public List<PaymentsToCharge> getPaymentsToCharges() { return paymentsToCharges; }
}
