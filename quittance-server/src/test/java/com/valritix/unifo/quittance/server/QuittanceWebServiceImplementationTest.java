/*
 * Tests QuittanceWebServiceImplementation end to end. Before each test, a Spring web application
 * context is loaded from applicationContext.xml into a mock servlet context, and it is closed
 * after the test. The service object is created with new rather than taken from that context. The
 * call helper sends getQuittanceForAdb requests with the ADB role. The tests then check either the
 * returned quittances or the result code in the error block, and read the database through JPQL to
 * see which payments were linked, flagged or quitted.
 */
package com.valritix.unifo.quittance.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valritix.ebpp.model.Payment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.valritix.gisgmp._2000.acknowledgmentservice.Response;

import ru.mirono.gisgmp.xsd._116.doacknowledgment.DoAcknowledgmentRequestType;
import ru.mirono.gisgmp.xsd._116.doacknowledgment.DoAcknowledgmentResponseType.Quittances.Quittance;

/** Runs the service in its own Spring context on the stand-in's seed, a fresh database per test. */
public class QuittanceWebServiceImplementationTest {

    /**
     * The figures in the comments are the seeded amounts; bill ids are 20 characters, and payment
     * ids, UNKNOWN included, are 32, so UNKNOWN fails only because it is absent from the data, not
     * because of its length.
     */
    private static final String BILL1 = "18810000000000000001"; // 1000.00
    private static final String BILL2 = "18810000000000000002"; // 500.00
    private static final String P1 = "10471020010005233009202200000001"; // 600.00, bank BIK
    private static final String P2 = "10471020010005233009202200000002"; // 400.00, UFK code
    private static final String P3 = "10471020010005233009202200000003"; // 250.00, cash
    private static final String UNKNOWN = "ffffffffffffffffffffffffffffffff";

    private final MockServletContext servletContext = new MockServletContext();
    private final ContextLoader contextLoader = new ContextLoader();
    private QuittanceWebServiceImplementation service;

    @Before
    public void start() {
        // The config location must be set as an init parameter before initWebApplicationContext
        // runs, because that call reads it to find the Spring XML.
        servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:applicationContext.xml");
        contextLoader.initWebApplicationContext(servletContext);
        service = new QuittanceWebServiceImplementation();
    }

    @After
    public void stop() {
        contextLoader.closeWebApplicationContext(servletContext);
    }

    /**
     * Builds a request holding the bill id and the payment ids in the given order; an id passed
     * twice stays twice in the list, as the duplicate-P3 case needs.
     */
    private Response call(String senderId, String billId, String... paymentIds) {
        Request request = new Request();
        request.setSenderId(senderId);
        request.setRoleId("ADB");
        request.setRequest(new DoAcknowledgmentRequestType());
        request.getRequest().setSupplierBillID(billId);
        request.getRequest().setPayments(new DoAcknowledgmentRequestType.Payments());
        request.getRequest().getPayments().getPaymentSystemIdentifier().addAll(Arrays.asList(paymentIds));
        return service.getQuittanceForAdb(request);
    }

    /**
     * Only for responses that carry an error block; the ChargeNotLoaded case returns one with
     * result code "0" even when it succeeds.
     */
    private static String code(Response response) {
        return response.getError().getRequestProcessResult().getResultCode();
    }

    /**
     * Opens its own EntityManager from the current context's factory bean and closes it in
     * finally, also when the query throws.
     */
    private <T> List<T> query(String jpql, Class<T> type) {
        EntityManager em = ContextLoader.getCurrentWebApplicationContext().getBean(EntityManagerFactory.class)
                .createEntityManager();
        try {
            return em.createQuery(jpql, type).getResultList();
        } finally {
            em.close();
        }
    }

    @Test
    public void adbQuittanceHandlerLinksAndReconcilesPayments() {
        Response response = call("ADB001", BILL1, P1, P2);
        assertNull(response.getError());
        List<Quittance> quittances = response.getData().getQuittances().getQuittance();
        assertEquals(2, quittances.size());
        // Worked balance: BILL1 is 1000.00, so after P1 (600.00) 400.00 is left, and after P2
        // (400.00) nothing is left.
        assertEquals(new BigDecimal("400.00"), quittances.get(0).getBalance());
        // The first quittance carries P1's bank BIK and the second carries P2's UFK code, matching
        // the seeded payment kinds.
        assertEquals("044525225", quittances.get(0).getPaymentIdentificationData().getBank().getBIK());
        assertEquals(P1, quittances.get(0).getPaymentIdentificationData().getSystemIdentifier());
        assertEquals(new BigDecimal("0.00"), quittances.get(1).getBalance());
        assertEquals("7300", quittances.get(1).getPaymentIdentificationData().getUFK());
        assertEquals("7710000001", quittances.get(1).getPayeeINN());
        assertEquals("45382000", quittances.get(1).getOKTMO());
        assertEquals("1010000000007701234567", quittances.get(1).getPayerIdentifier());
        // Ordering by paymentId makes the comparison independent of the order in which the links
        // were stored.
        assertEquals(Arrays.asList(P1, P2), query("select p.paymentId from Payment p where p.charge.billNum = '"
                + BILL1 + "' order by p.paymentId", String.class));

        // The validator now finds the payments quitted; a payment id given twice fails in the
        // handler and links nothing.
        assertEquals("UNIFO3", code(call("ADB001", BILL1, P2)));
        assertEquals("EBPP4004", code(call("ADB001", BILL1, P3, P3)));
        // The count of 2 shows the rejected calls left the links from the first call as they were.
        assertEquals(2L, query("select count(p) from Payment p where p.charge is not null", Long.class).get(0)
                .longValue());
    }

    @Test
    public void noPaymentHandlerForceReconcilesOnce() {
        // "PaymentNotLoaded" is not a seeded payment id; it still yields one quittance, with that
        // text in the UFK field and bill status "4".
        Response response = call("ADB001", BILL2, "PaymentNotLoaded");
        assertNull(response.getError());
        List<Quittance> quittances = response.getData().getQuittances().getQuittance();
        assertEquals(1, quittances.size());
        assertEquals("PaymentNotLoaded", quittances.get(0).getPaymentIdentificationData().getUFK());
        assertEquals("4", quittances.get(0).getBillStatus());
        // compareTo is used because BigDecimal.equals also compares scale, so 0 and 0.00 would
        // differ.
        assertEquals(0, BigDecimal.ZERO.compareTo(quittances.get(0).getBalance()));

        // Repeating the same call is refused with EBPP4009, and only one quittance row exists
        // afterwards.
        assertEquals("EBPP4009", code(call("ADB001", BILL2, "PaymentNotLoaded")));
        assertEquals(1L, query("select count(q) from PaymentsToCharge q", Long.class).get(0).longValue());
    }

    @Test
    public void serviceProvidedHandlerSetsServiceFlags() {
        // For the "ChargeNotLoaded" bill, the payments are not linked to a charge; instead they
        // get serviceFlag 1.
        assertEquals("0", code(call("ADB001", "ChargeNotLoaded", P1, P2)));
        assertEquals(Arrays.asList(P1, P2), query("select p.paymentId from Payment p where p.serviceFlag = 1"
                + " order by p.paymentId", String.class));

        // Unlike the seeded-bill case, which rejects an unknown id with UNIFO4, this path succeeds
        // and only lists UNKNOWN as not found; P3 is not listed.
        Response response = call("ADB001", "ChargeNotLoaded", P3, UNKNOWN);
        assertNull(response.getError());
        assertEquals(Arrays.asList(UNKNOWN), response.getData().getPaymentsNotFound().getPaymentSystemIdentifier());
    }

    @Test
    public void requestValidatorRejects() {
        assertEquals("UNIFO21", code(call("NOBODY", BILL1, P1)));
        assertEquals("UNIFO30", code(call("CP0001", BILL1, P1)));     // known only as a CP provider
        assertEquals("UNIFO23", code(call("ADB003", BILL1, P1)));     // not active
        assertEquals("UNIFO30", code(call("ADB002", "ChargeNotLoaded", P1))); // no DOSPMT
        assertEquals("UNIFO30", code(call("ADB001", BILL1, "123")));  // short payment id
        // A bill id of valid length that is not in the data gives UNIFO2.
        assertEquals("UNIFO2", code(call("ADB001", "18810000000000000099", P1)));
        Response unknownPayment = call("ADB001", BILL1, P1, UNKNOWN);
        assertEquals("UNIFO4", code(unknownPayment));
        // The description is the UNIFO4 text with the missing ids put in place of its marker.
        assertEquals("Payments not found: " + UNKNOWN,
                unknownPayment.getError().getRequestProcessResult().getResultDescription());
        assertEquals("UNIFO30", code(call("ADB002", BILL1, P1)));     // OWN mode, payee not its own
        // None of the rejected calls above linked any payment to a charge.
        assertEquals(0, query("select p from Payment p where p.charge is not null", Payment.class).size());
    }
}
