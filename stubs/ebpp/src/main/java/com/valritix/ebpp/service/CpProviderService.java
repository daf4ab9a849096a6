// Stand-in for the EBPP platform's CP provider service.
package com.valritix.ebpp.service;

import com.valritix.ebpp.model.CpProvider;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.dao.support.DataAccessUtils;

public class CpProviderService {

    @PersistenceContext
    private EntityManager em;

    /** Throws EmptyResultDataAccessException when there is no such provider. */
    public CpProvider findByEbppId(String ebppId) {
        return DataAccessUtils.requiredSingleResult(em.createQuery(
                "select p from CpProvider p where p.ebppId = :ebppId", CpProvider.class)
                .setParameter("ebppId", ebppId).getResultList());
    }
}
