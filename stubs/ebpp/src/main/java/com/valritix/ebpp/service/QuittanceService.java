// Stand-in for the EBPP platform's reconciliation of a charge with its payments.
package com.valritix.ebpp.service;

import com.valritix.ebpp.model.Charge;
import com.valritix.ebpp.model.Payment;
import com.valritix.ebpp.model.PaymentsToCharge;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;

public class QuittanceService {

    /** Quittance statuses: fully paid, and paid in part. */
    static final int RECONCILED = 1;
    static final int PARTLY_RECONCILED = 2;

    @PersistenceContext
    private EntityManager em;

    @Autowired
    private ChargeService chargeService;

    /**
     * Each payment linked to the charge and not yet reconciled with it gets a new active quittance
     * whose balance is the charge amount less the payments reconciled so far; the charge's earlier
     * quittances become inactive. Returns the new quittances' guids separated by commas. Runs in
     * the caller's transaction.
     */
    public String runReconcileChargeWithId(String billNum) {
        Charge charge = chargeService.findChargeByBillNum(billNum);
        List<Payment> linked = em.createQuery(
                "select p from Payment p where p.charge = :charge order by p.paymentId", Payment.class)
                .setParameter("charge", charge).getResultList();
        Set<String> reconciled = new HashSet<String>(em.createQuery(
                "select q.payment.paymentId from PaymentsToCharge q where q.charge = :charge", String.class)
                .setParameter("charge", charge).getResultList());
        BigDecimal paid = BigDecimal.ZERO;
        List<Payment> fresh = new ArrayList<Payment>();
        for (Payment payment : linked) {
            if (reconciled.contains(payment.getPaymentId())) paid = paid.add(payment.getAmount());
            else fresh.add(payment);
        }
        if (fresh.isEmpty()) return "";

        Date now = new Date();
        for (PaymentsToCharge earlier : charge.getPaymentsToCharges()) {
            earlier.setIsActive(false);
            earlier.setChangeDate(now);
        }
        StringBuilder guids = new StringBuilder();
        for (Payment payment : fresh) {
            paid = paid.add(payment.getAmount());
            PaymentsToCharge quittance = new PaymentsToCharge();
            quittance.setGuid(UUID.randomUUID().toString());
            quittance.setCreationDate(now);
            quittance.setIsActive(true);
            quittance.setBalance(charge.getAmount().subtract(paid));
            quittance.setStatus(quittance.getBalance().signum() > 0 ? PARTLY_RECONCILED : RECONCILED);
            quittance.setCharge(charge);
            quittance.setPayment(payment);
            quittance.setIsReconcilable(1);
            em.persist(quittance);
            charge.getPaymentsToCharges().add(quittance);
            charge.setReconcilePaymentsStatus(quittance.getStatus());
            guids.append(guids.length() == 0 ? "" : ",").append(quittance.getGuid());
        }
        return guids.toString();
    }
}
