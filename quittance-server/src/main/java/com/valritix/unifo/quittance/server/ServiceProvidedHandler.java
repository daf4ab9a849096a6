/*
 * Acknowledges payments for requests flagged "ChargeNotLoaded": the payment system identifiers in
 * the request are looked up, each stored payment is marked as service provided, and the response
 * either lists the identifiers with no stored payment or carries a ticket with result code "0".
 * Spring must already have a transaction open when handle is called, so the merged flag changes
 * are committed or rolled back with the caller's work.
 */
package com.valritix.unifo.quittance.server;

import com.valritix.ebpp.model.Payment;
import com.valritix.ebpp.service.PaymentService;
import com.valritix.gisgmp.GisGmpConstants;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.valritix.gisgmp._2000.acknowledgmentservice.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.gisgmp.xsd._116.doacknowledgment.DoAcknowledgmentRequestType;
import ru.mirono.gisgmp.xsd._116.doacknowledgment.DoAcknowledgmentResponseType;
import ru.mirono.gisgmp.xsd._116.errinfo.ResultInfo;
import ru.mirono.gisgmp.xsd._116.ticket.TicketType;

@Component
public class ServiceProvidedHandler extends AbstractQuittanceHandler {

    private final static Logger logger = LoggerFactory.getLogger(ServiceProvidedHandler.class);

    @Autowired
    private PaymentService paymentService;
    
    @PersistenceContext
    private EntityManager em;

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void handle(Request in, Response out) {
        DoAcknowledgmentRequestType.Payments payments = in.getRequest().getPayments();
        // Without a payments block there is nothing to acknowledge, so the request fails through
        // CustomException.
        if (payments == null) {
            throw new CustomException(out);
        }

        List<String> paymentsIdentifiers = payments.getPaymentSystemIdentifier();

        List<Payment> paymentsDb = paymentService.getPaymentsWithIds(paymentsIdentifiers);
        // Payments whose service flag is already SERVICE_PROVIDED are not merged again.
        for (Payment payment : paymentsDb) {
            if ( payment.getServiceFlag() != GisGmpConstants.SERVICE_PROVIDED) {
                payment.setServiceFlag( GisGmpConstants.SERVICE_PROVIDED );
                // The merge applies the flag change through the caller's persistence context, so
                // nothing reaches the database until that transaction commits.
                em.merge(payment);
            }
            // This removes matches from the request's own list, every copy of each. After the loop it
            // holds only the identifiers that have no stored payment.
            paymentsIdentifiers.removeAll(Collections.singleton(payment.getPaymentId()));
        }

        // For example, identifiers A, B and C with stored payments A and C leave only B, so the
        // response lists B as not found and no ticket is set.
        if (!paymentsIdentifiers.isEmpty()) {
            out.setData(new DoAcknowledgmentResponseType());
            out.getData().setPaymentsNotFound(new DoAcknowledgmentResponseType.PaymentsNotFound());
            out.getData().getPaymentsNotFound().getPaymentSystemIdentifier().addAll(paymentsIdentifiers);
        } else {
            // When every identifier was matched, success is reported as a ticket with result code
            // "0" placed in the error slot rather than as response data.
            TicketType ticket = new TicketType();
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.setResultCode("0");
            ticket.setRequestProcessResult(resultInfo);
            out.setError(ticket);
        }
    }

    @Override
    public void filter(DoAcknowledgmentResponseType out) {
    }

    @Override
    public boolean accept(Request in) {
        // This handler takes only requests whose SupplierBillID is exactly "ChargeNotLoaded".
        if ("ChargeNotLoaded".equals(in.getRequest().getSupplierBillID())) return true;
        return false;
    }
}
