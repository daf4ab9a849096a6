// Stand-in for the EBPP platform's quittance (payment-to-charge) lookups.
package com.valritix.ebpp.service;

import com.valritix.ebpp.model.PaymentsToCharge;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

public class PaymentToChargeService {

    @PersistenceContext
    private EntityManager em;

    /** The quittances with these guids, highest balance (earliest reconciled) first. */
    public List<PaymentsToCharge> findPaymentToCharge(List<String> guids) {
        if (guids.isEmpty()) return new ArrayList<PaymentsToCharge>();
        return em.createQuery("select q from PaymentsToCharge q where q.guid in :guids order by q.balance desc",
                PaymentsToCharge.class).setParameter("guids", guids).getResultList();
    }

    /** Those of the payment ids that an active quittance already links to the charge. */
    public List<String> findAlreadyQuittedPaymentsId(String billNum, List<String> paymentIds) {
        return em.createQuery("select distinct q.payment.paymentId from PaymentsToCharge q"
                + " where q.isActive = true and q.charge.billNum = :billNum and q.payment.paymentId in :ids",
                String.class).setParameter("billNum", billNum).setParameter("ids", paymentIds).getResultList();
    }
}
