// Stand-in for the EBPP platform's quittance: a charge reconciled with a payment (or with none).
package com.valritix.ebpp.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class PaymentsToCharge {
    @Id
    private String guid;
    @Temporal(TemporalType.TIMESTAMP)
    private Date creationDate;
    @Temporal(TemporalType.TIMESTAMP)
    private Date changeDate;
    private int status;
    private boolean isActive;
    private BigDecimal balance;
    @ManyToOne
    private Charge charge;
    @ManyToOne
    private Payment payment;
    private int isReconcilable;

    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
    public void setChangeDate(Date changeDate) { this.changeDate = changeDate; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean getIsActive() { return isActive; }
    public void setIsActive(boolean isActive) { this.isActive = isActive; }
    public BigDecimal getBalance() { return balance; }
    public void setBalance(BigDecimal balance) { this.balance = balance; }
    public Charge getCharge() { return charge; }
    public void setCharge(Charge charge) { this.charge = charge; }
    public Payment getPayment() { return payment; }
    public void setPayment(Payment payment) { this.payment = payment; }
    public void setIsReconcilable(int isReconcilable) { this.isReconcilable = isReconcilable; }
}
