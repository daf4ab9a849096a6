/*
 * Integration tests that publish the SMEV stub and the bridge endpoint on free local ports once
 * per class. They then drive the bridge with hand-built SOAP envelopes sent through SoapUtil, or
 * through generated JAX-WS clients. Requests are built by message(), serialized by envelopeBody(),
 * and wrapped and base64-encoded by transfer(). Replies are parsed back with Parser and read at
 * content index 0 (Message) and index 1 (MessageData). Error cases check the ErrInfo codes 28 and
 * 27, and call UnifoBridgeError.errorCreate directly.
 */
package com.valritix.unifo.bridge.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvevel.unifobridge.BinaryType;
import com.garvevel.unifobridge.RequestType;
import com.garvevel.unifobridge.UnifoBridge_Service;
import com.valritix.unifo.bridge.exception.UNIFOException;
import com.valritix.unifo.bridge.parser.Parser;
import com.valritix.unifo.bridge.utility.Base64Util;
import com.valritix.unifo.bridge.utility.JAXBUtil;
import com.valritix.unifo.bridge.utility.SoapUtil;
import com.valritix.unifo.bridge.utility.SoapUtilException;
import com.valritix.unifo.bridge.xsd.model.AppDataTypeImpl;
import com.valritix.unifo.bridge.xsd.model.MessageDataTypeImpl;
import com.valritix.unifo.bridge.xsd.model.MessageTypeImpl;
import com.valritix.unifo.bridge.xsd.model.UnifoBridgeError;
import com.valritix.unifo.stubs.smev.SmevUnifoServiceStub;

import java.net.ServerSocket;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dravevel.cryptoservice._1.CryptoServiceClient;
import ru.ixberix.smev.rev110801.MessageDataType;
import ru.ixberix.smev.rev110801.MessageType;
import ru.ixberix.smev.rev110801.ObjectFactory;
import ru.mirono.smevunifoservice.SmevUnifoService_Service;
import ru.mirono.smevunifoservice.UnifoTransferMsg;
import ru.mirono.xsd.errinfo.ErrInfo;
import ru.rosrazna.xsd.smevunifoservice.ExportData;
import ru.rosrazna.xsd.smevunifoservice.ImportData;

/**
 * The bridge as it is published with its handler chain, forwarding to the UNIFO service stand-in.
 * Settings: src/test/config (rnip.properties.path, set by surefire).
 */
public class UnifoBridgeServicesTest {

    /**
     * Address of the published SMEV stub, used as the forward target and also called directly by
     * one test.
     */
    private static String smevUrl;
    private static String bridgeUrl;

    /**
     * Runs once per class, so both endpoints stay up for every test and the static URLs are set
     * before any test reads them.
     */
    @BeforeClass
    public static void publish() throws Exception {
        smevUrl = SmevUnifoServiceStub.publish(freePort());
        // Nothing listens on this port until Endpoint.publish binds it on the next line.
        bridgeUrl = "http://localhost:" + freePort() + "/unifoBridge";
        Endpoint.publish(bridgeUrl, new UnifoBridgeServices());
    }

    @Test
    public void forwardsSignedRequestAndReturnsSignedReply() throws Exception {
        // A null reqSrc leaves out the GIS GMP fields, so the bridge is given only the target url
        // and the source message.
        String reply = transfer(smevUrl, envelopeBody(message(null, new ImportData())), null);

        // The crypto service's SMEV header security check on the reply bytes must report VALID.
        assertEquals("VALID", CryptoServiceClient.getInstance("check").getService()
                .checkSmevHeaderSecurity(reply.getBytes("UTF-8")).getResultCode());
        // Index 0 holds the Message header and index 1 the MessageData, in the order message()
        // adds them.
        UnifoTransferMsg answer = Parser.getUnifoTransferMsg(reply.getBytes("UTF-8"));
        assertEquals("MIRONO_SYS_1", ((MessageType) answer.getContent().get(0).getValue()).getSender().getCode());
        assertNotNull(((MessageDataType) answer.getContent().get(1).getValue()).getAppData().getImportData());
    }

    @Test
    public void gisGmpModeSendsTheOriginalEnvelope() throws Exception {
        // Built before the other message, whose header must not change its recipient.
        UnifoTransferMsg gisGmp = message("GISGMP", new ExportData());
        String source = envelopeBody(message(null, new ImportData()));
        String original = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + envelopeBody(gisGmp) + "</s:Body></s:Envelope>";

        // The reply carries the GISGMP recipient and ExportData, which only the original envelope
        // contains, so the bridge must have sent original instead of source.
        UnifoTransferMsg answer = Parser.getUnifoTransferMsg(transfer(smevUrl, source, original).getBytes("UTF-8"));
        assertEquals("GISGMP", ((MessageType) answer.getContent().get(0).getValue()).getRecipient().getCode());
        assertNotNull(((MessageDataType) answer.getContent().get(1).getValue()).getAppData().getExportData());
    }

    @Test
    public void failedCallAnswersCode28AndUnsignedReplyCode27() throws Exception {
        // A free port with nothing bound to it, so the forwarded call cannot connect.
        String closed = "http://localhost:" + freePort() + "/SmevUnifoService";

        // Import and export requests both get code 28, each in its own response element: the
        // ticket for import, the response template for export.
        MessageDataType imported = data(transfer(closed, envelopeBody(message(null, new ImportData())), null));
        assertError("28", imported.getAppData().getImportDataResponse().getTicket().getRequestProcessResult());
        MessageDataType exported = data(transfer(closed, envelopeBody(message(null, new ExportData())), null));
        assertError("28", exported.getAppData().getExportDataResponse().getResponseTemplate().getRequestProcessResult());

        // The stub's /unsigned path is expected to yield code 27.
        MessageDataType unsigned = data(transfer(smevUrl + "/unsigned", envelopeBody(message(null, new ImportData())), null));
        assertError("27", unsigned.getAppData().getImportDataResponse().getTicket().getRequestProcessResult());
    }

    @Test
    public void bridgeClientReadsTheRelayedReply() throws Exception {
        RequestType request = new RequestType();
        request.setUrl(smevUrl);
        // The generated client takes source as raw bytes, and the JAXB binding does the base64
        // encoding that transfer() does by hand.
        request.setSource(envelopeBody(message(null, new ImportData())).getBytes("UTF-8"));

        // The WSDL is fetched from the running bridge, and the QName must match the service name
        // in it.
        BinaryType reply = new UnifoBridge_Service(new URL(bridgeUrl + "?wsdl"),
                new QName("http://www.garvevel.com/unifoBridge/", "unifoBridge")).getUnifoBridgeSOAP().transferRequest(request);

        assertEquals(2, reply.getAny().size());
        Element message = (Element) reply.getAny().get(0);
        assertEquals("Message", message.getLocalName());
        // The namespace wildcard matches Code in any namespace. Item 0 is the first match in
        // document order and is expected to be the sender code.
        assertEquals("MIRONO_SYS_1", message.getElementsByTagNameNS("*", "Code").item(0).getTextContent());
        assertEquals("MessageData", ((Element) reply.getAny().get(1)).getLocalName());
    }

    @Test
    public void smevClientGetsTheReply() throws Exception {
        // Calls the stub directly, without the bridge, to check the generated SMEV client against
        // it.
        UnifoTransferMsg reply = new SmevUnifoService_Service(new URL(smevUrl + "?wsdl"),
                new QName("http://mirono.ru/SmevUnifoService/", "SmevUnifoService"))
                .getSmevUnifoServiceSOAP().unifoTransferMsg(message(null, new ExportData()));

        assertEquals("Request", ((MessageType) reply.getContent().get(0).getValue()).getTypeCode());
        assertNotNull(((MessageDataType) reply.getContent().get(1).getValue()).getAppData().getExportData());
    }

    @Test
    public void soapFaultRaisesSoapUtilExceptionNamingTheDestination() {
        try {
            // getInstance turns failOnError on, so checkFaults raises SoapUtilException for the
            // Fault reply. The catch-all in sendSoapEnvelope then passes its message on, so the
            // prefix is kept.
            SoapUtil.getInstance().sendSoapEnvelope(smevUrl, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<s:Body><unknown/></s:Body></s:Envelope>");
            fail("a Fault reply must raise SoapUtilException");
        } catch (SoapUtilException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Error in [" + smevUrl + "]: "));
        }
    }

    @Test
    public void errorCreateAnswersBothRevisionsAndRejectsOtherShapes() throws Exception {
        // Builds the request in the rev111111 schema, to show that errorCreate answers this
        // revision as well as rev110801.
        ru.ixberix.smev.rev111111.ObjectFactory rev111111 = new ru.ixberix.smev.rev111111.ObjectFactory();
        ru.ixberix.smev.rev111111.MessageType header = new ru.ixberix.smev.rev111111.MessageType();
        header.setTypeCode("Request");
        ru.ixberix.smev.rev111111.MessageDataType data = new ru.ixberix.smev.rev111111.MessageDataType();
        data.setAppData(new ru.ixberix.smev.rev111111.AppDataType());
        data.getAppData().setImportData(new ImportData());
        UnifoTransferMsg event = new UnifoTransferMsg();
        event.getContent().add(rev111111.createMessage(header));
        event.getContent().add(rev111111.createMessageData(data));

        // errorCreate returns a DOM document, which is bound back to UnifoTransferMsg so the error
        // code can be read.
        Document doc = new UnifoBridgeError().errorCreate(event, "28", "desc");
        UnifoTransferMsg answer = (UnifoTransferMsg) JAXBUtil.domToJaxbObject(UnifoTransferMsg.class, doc);
        ru.ixberix.smev.rev111111.MessageDataType answered = (ru.ixberix.smev.rev111111.MessageDataType) answer.getContent().get(1).getValue();
        assertError("28", answered.getAppData().getImportDataResponse().getTicket().getRequestProcessResult());

        UnifoTransferMsg headerOnly = new UnifoTransferMsg();
        headerOnly.getContent().add(new ObjectFactory().createMessage(new MessageType()));
        // This changes the data object that event already wraps, so event now has AppData without
        // ImportData.
        data.getAppData().setImportData(null);
        // Neither a header-only message nor one with empty AppData is accepted: each must throw
        // UNIFOException.
        for (UnifoTransferMsg other : new UnifoTransferMsg[] { headerOnly, event }) {
            try {
                new UnifoBridgeError().errorCreate(other, "28", "desc");
                fail("UNIFOException expected");
            } catch (UNIFOException expected) {
            }
        }
    }

    /**
     * Builds a two-part message, with Message at content index 0 and MessageData wrapping data at
     * index 1. A recipient, when given, goes into the header, where the GISGMP test reads it back.
     */
    private static UnifoTransferMsg message(String recipient, Object data) throws Exception {
        AppDataTypeImpl appData = new AppDataTypeImpl();
        appData.setData(data);
        MessageDataTypeImpl messageData = new MessageDataTypeImpl();
        messageData.setAppData(appData);
        ObjectFactory factory = new ObjectFactory();
        UnifoTransferMsg msg = new UnifoTransferMsg();
        msg.getContent().add(factory.createMessage((recipient == null ? MessageTypeImpl.create() : MessageTypeImpl.create(recipient)).value));
        msg.getContent().add(factory.createMessageData(messageData));
        return msg;
    }

    /** The message as the bridge's callers put it in the body, without the XML declaration. */
    private static String envelopeBody(UnifoTransferMsg msg) throws Exception {
        // Strips a leading declaration, so "<?xml version=\"1.0\"?><ns:UnifoTransferMsg…" becomes
        // "<ns:UnifoTransferMsg…" and can sit inside a Body element.
        return JAXBUtil.jaxbObjectToXml(msg).replaceFirst("^<\\?xml[^>]*\\?>", "");
    }

    private static String transfer(String url, String source, String reqSrc) throws Exception {
        // With reqSrc null, gis is empty and the request holds only url and source. Otherwise
        // isGisGMP true and the base64 of reqSrc follow source.
        String gis = reqSrc == null ? "" : "<isGisGMP>true</isGisGMP><ReqSrc>" + Base64Util.Base64Encode(reqSrc.getBytes("UTF-8")) + "</ReqSrc>";
        // url goes in as text exactly as given, while source is sent as the base64 of its UTF-8
        // bytes.
        return SoapUtil.getInstance().sendSoapEnvelope(bridgeUrl, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<b:transferRequest xmlns:b=\"http://www.garvevel.com/unifoBridge/\"><url>" + url + "</url><source>"
                + Base64Util.Base64Encode(source.getBytes("UTF-8")) + "</source>" + gis + "</b:transferRequest></s:Body></s:Envelope>");
    }

    private static MessageDataType data(String reply) throws Exception {
        // Takes the MessageData at content index 1, read in the rev110801 binding.
        return (MessageDataType) Parser.getUnifoTransferMsg(reply.getBytes("UTF-8")).getContent().get(1).getValue();
    }

    private static void assertError(String code, ErrInfo result) {
        assertEquals(code, result.getErrorCode());
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS pick a free port. The socket closes on return, so only the number is
        // handed back for later binding.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
