// Stand-in for the EBPP platform's payment service.
package com.valritix.ebpp.service;

import com.valritix.ebpp.model.Charge;
import com.valritix.ebpp.model.Payment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

public class PaymentService {

    @PersistenceContext
    private EntityManager em;

    /** The stored payments among the ids, each once. */
    public List<Payment> getPaymentsWithIds(List<String> ids) {
        if (ids.isEmpty()) return new ArrayList<Payment>();
        return em.createQuery("select p from Payment p where p.paymentId in :ids", Payment.class)
                .setParameter("ids", ids).getResultList();
    }

    /** The ids that have no payment. */
    public Set<String> notAvailableIds(List<String> ids) {
        Set<String> result = new LinkedHashSet<String>(ids);
        for (Payment payment : getPaymentsWithIds(ids)) {
            result.remove(payment.getPaymentId());
        }
        return result;
    }

    public Payment merge(Payment payment) {
        return em.merge(payment);
    }

    public Charge merge(Charge charge) {
        return em.merge(charge);
    }
}
