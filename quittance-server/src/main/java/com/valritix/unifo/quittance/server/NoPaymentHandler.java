/*
 * Handles an acknowledgment whose payment list is just "PaymentNotLoaded". It marks the bill's
 * charge as force-reconciled, stores one new active payment-to-charge record for it, and returns
 * that record as the only quittance. handle passes its body to the transaction aspect and requires
 * a transaction opened by the caller; handle_aroundBody0 does the work through the services and
 * entity manager. Every failure ends as a CustomException whose response holds a stored error
 * chosen by the kind of failure. getUnpaidBalance supplies the balance for the new record.
 */
package com.valritix.unifo.quittance.server;

import com.valritix.ebpp.model.Charge;
import com.valritix.ebpp.model.PaymentsToCharge;
import com.valritix.ebpp.model.cr7.ErrorEntity;
import com.valritix.ebpp.service.ChargeService;
import com.valritix.ebpp.service.PaymentService;
import com.valritix.gisgmp.GisGmpConstants;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.valritix.gisgmp._2000.acknowledgmentservice.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.util.Assert;

import ru.mirono.gisgmp.xsd._116.doacknowledgment.DoAcknowledgmentResponseType;

/**
 * Обработчик, при поступлении от ГИС сообщения-квитанции, не
 * содержащей платежей ("PaymentNotLoaded").
 */
@Component
public class NoPaymentHandler extends AbstractQuittanceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuittanceWebServiceImplementation.class);

    @Autowired
    protected QuittanceConverter quittanceConverter;

    @Autowired
    private ChargeService chargeService;

    @Autowired
    private PaymentService paymentService;

    @PersistenceContext
    private EntityManager em;

    /**
     * Static join-point descriptor for handle, built once by ajc$preClinit and passed to the
     * aspect on each call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    //обработка выполняется внутри транзакционного аспекта
    @Override
    @Transactional(propagation = Propagation.MANDATORY, rollbackFor = Exception.class)
    public void handle(Request parameters, Response res) {
        // With MANDATORY propagation the handler needs an active transaction. rollbackFor
        // Exception means a failed persist also undoes the status change merged earlier.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] {this, parameters, res};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new NoPaymentHandler$AjcClosure1(args), ajc$tjp_0);
    }

    static final void handle_aroundBody0(NoPaymentHandler self, Request parameters, Response res) {
        try {

            String senderId = parameters.getSenderId();
            String billId = parameters.getRequest().getSupplierBillID();
            // An empty bill or sender id throws IllegalArgumentException, which the generic catch
            // below turns into the generic stored error.
            Assert.hasText(billId, "billId cannot be null or empty");
            Assert.hasText(senderId, "senderId cannot be null or empty!");

            Charge charge = self.chargeService.findChargeByBillNum(billId);

            // A charge already in FORCED_RECONCILE status is rejected, so the same bill cannot get
            // a second forced quittance through this handler.
            if (charge.getReconcilePaymentsStatus() == GisGmpConstants.ReconcileStatus.FORCED_RECONCILE.value()) {
                //если квитанция уже с таким признаком, то она не должна попасть в этот обраотчик
                ErrorEntity error;
                try {
                    // Fixed-id ErrorEntity lookup. The translator aspect may rethrow a lookup
                    // failure as DataAccessException; otherwise the original exception is
                    // rethrown.
                    error = self.em.find(ErrorEntity.class, "6b9ddae5-3de9-40e6-9a83-e758f0d2e37f");
                } catch (RuntimeException ex) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(ex);
                    throw ex;
                }
                self.setErrInfo(res, error);
                throw new CustomException(res);
            }

            // The status changes on the charge before the record is created, and both changes
            // commit or roll back together.
            charge.setReconcilePaymentsStatus(GisGmpConstants.ReconcileStatus.FORCED_RECONCILE.value());
            self.paymentService.merge(charge);

            PaymentsToCharge quittance = new PaymentsToCharge();
            // Every record this handler creates gets a random GUID, no change date,
            // FORCED_RECONCILE status and the active flag.
            quittance.setGuid(UUID.randomUUID().toString());
            quittance.setCreationDate(new Date());
            quittance.setChangeDate(null);
            quittance.setStatus(GisGmpConstants.ReconcileStatus.FORCED_RECONCILE.value()); //всегда status=4
            quittance.setIsActive(true); //всегда isActive=true

            // Example: an amount of 100 with active quittances at 60 and 80 gives 60, which is
            // stored as the balance. With no active quittances the result equals the amount, 100,
            // and the balance is stored as zero. compareTo ignores scale, so 100.00 also counts as
            // equal.
            BigDecimal unpaidBalance = self.getUnpaidBalance(charge);
            if (unpaidBalance.compareTo(charge.getAmount()) == 0) {
                quittance.setBalance(BigDecimal.ZERO);
            } else {
                quittance.setBalance(unpaidBalance);
            }

            quittance.setCharge(charge);

            // Records from this handler are always stored as not reconcilable.
            quittance.setIsReconcilable(0);
            try {
                // Same translator handling as the lookups: a persistence failure may surface as
                // DataAccessException and ends in the generic catch below.
                self.em.persist(quittance);
            } catch (RuntimeException ex) {
                JpaExceptionTranslatorAspect.aspectOf()
                        .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(ex);
                throw ex;
            }
            // Data is built fresh and holds exactly one quittance, the record just persisted.
            res.setData(new DoAcknowledgmentResponseType());
            res.getData().setQuittances(new DoAcknowledgmentResponseType.Quittances());
            res.getData().getQuittances().getQuittance().add(self.quittanceConverter.toQuittanceType(quittance));
        } catch (EmptyResultDataAccessException ex) {
            // Reached when a lookup finds no row, for example no charge for the bill. The answer
            // uses the same fixed error id that AdbQuittanceHandler uses for missing payments.
            LOGGER.error("No charge found " + ExceptionUtils.getFullStackTrace(ex));
            ErrorEntity error;
            try {
                error = self.em.find(ErrorEntity.class, "5191ebfe-1151-4f0f-8d4c-6d7cfce5c737");
            } catch (RuntimeException e) {
                JpaExceptionTranslatorAspect.aspectOf()
                        .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
                throw e;
            }
            self.setErrInfo(res, error);
            throw new CustomException(res);
        } catch (Exception e) {
            // The CustomException from the status check passes through unchanged. Any other
            // failure, such as a failed Assert, is logged and answered with a third stored error.
            if (e instanceof CustomException)
                throw (CustomException) e;

            LOGGER.error("Error occured. NoPayment handler:" + ExceptionUtils.getFullStackTrace(e));
            ErrorEntity error;
            try {
                error = self.em.find(ErrorEntity.class, "cc83953e-b99b-4967-b33c-ed8529d34e65");
            } catch (RuntimeException e1) {
                JpaExceptionTranslatorAspect.aspectOf()
                        .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e1);
                throw e1;
            }
            self.setErrInfo(res, error);
            throw new CustomException(res);
        }


    }

    @Override
    public boolean accept(Request in) {
        // Example: [PaymentNotLoaded] is accepted; [PaymentNotLoaded, x], an empty list or any
        // other single id is not. The request must carry a payments element, since getPayments()
        // is used directly.
        List<String> paymentsIds = in.getRequest().getPayments().getPaymentSystemIdentifier();

        return paymentsIds != null //если PaymentSystemIdentifier не пуст
                && paymentsIds.size() == 1 //и в нем 1 элемент
                && "PaymentNotLoaded".equals(paymentsIds.get(0)); //и равен "PaymentNotLoaded"
    }

	/**
	 * Leaves the response unchanged.
	 */
	@Override
	public void filter(DoAcknowledgmentResponseType out) {
		// Must override method simplistic.
	}

	/**
	 * Starts from the charge amount and lowers it to the smallest balance among active quittances,
	 * so the result never exceeds the amount. Inactive quittances are ignored, and a null or empty
	 * collection returns the amount itself.
	 */
	private BigDecimal getUnpaidBalance(Charge charge){
        BigDecimal unpaidBalance = charge.getAmount();
        if (!CollectionUtils.isEmpty(charge.getPaymentsToCharges())) {
            for (PaymentsToCharge quittance : charge.getPaymentsToCharges()) {
                if (quittance.getIsActive())
                    unpaidBalance = unpaidBalance.min(quittance.getBalance());
            }
            return unpaidBalance;
        }
        return unpaidBalance;
    }

    /**
     * Runs once from the static initializer and builds the method-execution join point for
     * handle(Request, Response) that handle passes to the aspect.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("NoPaymentHandler.java", NoPaymentHandler.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handle", "com.valritix.unifo.quittance.server.NoPaymentHandler",
                "org.valritix.gisgmp._2000.acknowledgmentservice.Request:org.valritix.gisgmp._2000.acknowledgmentservice.Response",
                "parameters:res", "", "void"), 60);
    }
}
