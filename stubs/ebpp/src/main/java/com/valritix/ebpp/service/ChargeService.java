// Stand-in for the EBPP platform's charge service.
package com.valritix.ebpp.service;

import com.valritix.ebpp.model.Charge;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.dao.support.DataAccessUtils;

public class ChargeService {

    @PersistenceContext
    private EntityManager em;

    /** Throws EmptyResultDataAccessException when there is no such charge. */
    public Charge findChargeByBillNum(String billNum) {
        return DataAccessUtils.requiredSingleResult(em.createQuery(
                "select c from Charge c where c.billNum = :billNum", Charge.class)
                .setParameter("billNum", billNum).getResultList());
    }
}
