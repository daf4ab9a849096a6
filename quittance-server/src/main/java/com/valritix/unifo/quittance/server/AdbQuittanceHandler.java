/*
 * Handles an acknowledgment request that lists real payment identifiers. It binds those payments
 * to the charge named by the bill id, runs reconciliation, and answers with one quittance per
 * resulting payment-to-charge link. handle passes its body as a closure to the Spring transaction
 * aspect, which requires a transaction the caller has already opened. The body runs in
 * handle_aroundBody0 using the injected services and entity manager. accept is the exact
 * complement of NoPaymentHandler.accept.
 */
package com.valritix.unifo.quittance.server;

import com.valritix.ebpp.model.Charge;
import com.valritix.ebpp.model.Payment;
import com.valritix.ebpp.model.PaymentsToCharge;
import com.valritix.ebpp.model.cr7.ErrorEntity;
import com.valritix.ebpp.service.ChargeService;
import com.valritix.ebpp.service.PaymentService;
import com.valritix.ebpp.service.PaymentToChargeService;
import com.valritix.ebpp.service.QuittanceService;

import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.valritix.gisgmp._2000.acknowledgmentservice.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

import ru.mirono.gisgmp.xsd._116.doacknowledgment.DoAcknowledgmentResponseType;

/**
 * Обработчика успешного сальдирования квитанций.
 */
@Component
public class AdbQuittanceHandler extends AbstractQuittanceHandler {
    private static final Logger logger = LoggerFactory.getLogger(AdbQuittanceHandler.class);

    @Autowired
    private ChargeService           chargeService;
    @Autowired
    private PaymentService          paymentService;
    @Autowired
    private QuittanceService        quittanceService;
    @Autowired
    private PaymentToChargeService  paymentToChargeService;
    @Autowired
    protected QuittanceConverter quittanceConverter;
    @Autowired
    private NoPaymentHandler noPaymentHandler;

    @PersistenceContext
    private EntityManager em;

    /**
     * Static join-point descriptor for handle. ajc$preClinit builds it once at class
     * initialization, and handle passes it to the transaction aspect on every call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    /**
     * True exactly when NoPaymentHandler rejects the request, so a request whose only payment id
     * is "PaymentNotLoaded" never reaches this handler.
     */
    @Override
    public boolean accept(Request in) {
        //для квитанции, которая не попала в предыдущий обработчик, возвращае "true".
        return !noPaymentHandler.accept(in);
    }

    //обработка выполняется внутри транзакционного аспекта
    @Override
    @Transactional(propagation = Propagation.MANDATORY, rollbackFor = Exception.class)
    public void handle(Request parameters, Response res){
        // With MANDATORY propagation the aspect refuses to run without an active transaction.
        // rollbackFor Exception makes any escaping exception, CustomException included, roll back
        // the payment merges below.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] {this, parameters, res};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new AdbQuittanceHandler$AjcClosure1(args), ajc$tjp_0);
    }

    static final void handle_aroundBody0(AdbQuittanceHandler self, Request parameters, Response res) {
        try {

            String billId = parameters.getRequest().getSupplierBillID();
            List<String> paymentsIds = parameters.getRequest().getPayments().getPaymentSystemIdentifier();

            Charge charge = self.chargeService.findChargeByBillNum(billId);

            //Проверка наличия значения paymentSystemId в платежах
            List<Payment> payments = self.paymentService.getPaymentsWithIds(paymentsIds);
            // Every requested id must resolve to a payment. For example, three ids with only two
            // payments found rejects the whole request before any payment is changed.
            if (payments.size() != paymentsIds.size()) { //если количество найденных потеже платежей нехватает хоть одного платежа
                ErrorEntity error;
                try {
                    // The error text comes from a stored ErrorEntity looked up by a fixed id. The
                    // translator aspect may rethrow a lookup failure as Spring's
                    // DataAccessException; otherwise the original exception is rethrown.
                    error = self.em.find(ErrorEntity.class, "5191ebfe-1151-4f0f-8d4c-6d7cfce5c737");
                } catch (RuntimeException ex) {
                    JpaExceptionTranslatorAspect.aspectOf()
                            .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(ex);
                    throw ex;
                }
                self.setErrInfo(res, error);
                // CustomException carries the filled response and passes through the outer catch
                // unchanged.
                throw new CustomException(res);
            }

            // Payments are linked and merged before reconciliation runs, in the same transaction,
            // so a later failure rolls these merges back as well.
            for (Payment payment : payments) {
                payment.setCharge(charge);
                payment.setSupplierBillNum(billId);
                self.paymentService.merge(payment);
            }

            //вызываем сальдирование квитанций
            String quittancesDeployed = self.quittanceService.runReconcileChargeWithId(billId);

            //забираем все p2c связанные с сальдированной квитанцией, и формируем ответ пользователю
            String[] quittanceIds = StringUtils.split(quittancesDeployed, ",");
            // The reconcile call returns comma-separated ids. commons-lang split drops empty
            // tokens between adjacent commas, so "a,,b" gives [a, b], and removeAllBlank filters
            // the list further before it is used for the lookup.
            List<String> ids = com.valritix.ebpp.StringUtils.removeAllBlank(Arrays.asList(quittanceIds));


            List<PaymentsToCharge> quittanceOnPaymentList = self.paymentToChargeService.findPaymentToCharge(ids);
            // Response data is built fresh, replacing any earlier data, with one converted
            // quittance per payment-to-charge row, in the order the service returns them.
            res.setData(new DoAcknowledgmentResponseType());
            res.getData().setQuittances(new DoAcknowledgmentResponseType.Quittances());
            for (PaymentsToCharge each : quittanceOnPaymentList) {
                res.getData().getQuittances().getQuittance().add(self.quittanceConverter.toQuittanceType(each));
            }
        }catch (Exception e) {
            // CustomException already holds a filled response and is rethrown as is. Any other
            // failure is logged with its full stack trace and wrapped in a RuntimeException, and
            // res gets no error info.
            if (e instanceof CustomException)
                throw (CustomException) e;

            logger.error("Error occurred. " + ExceptionUtils.getFullStackTrace(e));
            throw new RuntimeException("Error while processing", e);
        }


    }

	/**
	 * Leaves the response unchanged.
	 */
	@Override
	public void filter(DoAcknowledgmentResponseType out) {
		// Must override method simplistic.
	}

    /**
     * Runs once from the static initializer and builds the method-execution join point for
     * handle(Request, Response) that handle passes to the aspect.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("AdbQuittanceHandler.java", AdbQuittanceHandler.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handle", "com.valritix.unifo.quittance.server.AdbQuittanceHandler",
                "org.valritix.gisgmp._2000.acknowledgmentservice.Request:org.valritix.gisgmp._2000.acknowledgmentservice.Response",
                "parameters:res", "", "void"), 61);
    }

}
