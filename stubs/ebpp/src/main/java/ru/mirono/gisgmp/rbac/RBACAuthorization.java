// Stand-in for the GIS GMP RBAC service: participant status and operation rights.
package ru.mirono.gisgmp.rbac;

import com.valritix.gisgmp.GisGmpConstants.AvailableOperations;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.dao.support.DataAccessUtils;

public class RBACAuthorization {

    private static final String PERMISSION = "from Permission p where p.senderId = :senderId"
            + " and p.roleId = :roleId and p.operation = :operation";

    @PersistenceContext
    private EntityManager em;

    /** Throws EmptyResultDataAccessException for an unknown participant. */
    public Integer participantStatus(String senderId, String roleId) {
        return DataAccessUtils.requiredSingleResult(em.createQuery(
                "select p.status from Participant p where p.senderId = :senderId and p.roleId = :roleId", Integer.class)
                .setParameter("senderId", senderId).setParameter("roleId", roleId).getResultList());
    }

    public boolean authorize(String senderId, String operationCode, String roleId) {
        return em.createQuery("select count(p) " + PERMISSION, Long.class).setParameter("senderId", senderId)
                .setParameter("roleId", roleId).setParameter("operation", operationCode).getSingleResult() > 0;
    }

    /** Throws EmptyResultDataAccessException when the operation is not allowed. */
    public String operationAccessMode(String senderId, AvailableOperations operation, String roleId) {
        return DataAccessUtils.requiredSingleResult(em.createQuery("select p.accessMode " + PERMISSION, String.class)
                .setParameter("senderId", senderId).setParameter("roleId", roleId)
                .setParameter("operation", operation.code()).getResultList());
    }
}
