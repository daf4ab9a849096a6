// Stand-in for the EBPP platform's BS provider service.
package com.valritix.ebpp.service;

import com.valritix.ebpp.model.BsProvider;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.dao.support.DataAccessUtils;

public class BsProviderService {

    @PersistenceContext
    private EntityManager em;

    /** Throws EmptyResultDataAccessException when there is no such provider. */
    public BsProvider findByEbppId(String ebppId) {
        return DataAccessUtils.requiredSingleResult(em.createQuery(
                "select p from BsProvider p where p.ebppId = :ebppId", BsProvider.class)
                .setParameter("ebppId", ebppId).getResultList());
    }
}
