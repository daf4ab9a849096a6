/*
 * Publishes two JAX-WS endpoints that echo requests. Only the first endpoint carries
 * SigningHandler. On outbound messages, that handler serializes the SOAP message, passes the bytes
 * to the crypto client obtained under "smev-stub", and replaces the SOAP part with the bytes
 * returned. Any failure becomes an IllegalStateException.
 */
package com.valritix.unifo.stubs.smev;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Endpoint;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import ru.dravevel.cryptoservice._1.CryptoServiceClient;
import ru.mirono.smevunifoservice.SmevUnifoService;
import ru.mirono.smevunifoservice.UnifoTransferMsg;

/**
 * Stand-in for the external UNIFO service: answers each UnifoTransferMsg with the same content.
 * Replies from /SmevUnifoService are signed through the crypto service stand-in; replies from
 * /SmevUnifoService/unsigned are not.
 */
@WebService(serviceName = "SmevUnifoService", portName = "SmevUnifoServiceSOAP",
        targetNamespace = "http://mirono.ru/SmevUnifoService/",
        endpointInterface = "ru.mirono.smevunifoservice.SmevUnifoService")
public class SmevUnifoServiceStub implements SmevUnifoService {

    public UnifoTransferMsg unifoTransferMsg(UnifoTransferMsg parameters) {
        return parameters;
    }

    /** Publishes the signed and the unsigned endpoint on localhost:port; returns the signed one's URL. */
    public static String publish(int port) {
        String url = "http://localhost:" + port + "/SmevUnifoService";
        Endpoint signed = Endpoint.create(new SmevUnifoServiceStub());
        signed.getBinding().setHandlerChain(Collections.<Handler>singletonList(new SigningHandler()));
        signed.publish(url);
        Endpoint.publish(url + "/unsigned", new SmevUnifoServiceStub());
        return url;
    }

    public static void main(String[] args) {
        String url = publish(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("SmevUnifoService stand-in at " + url + " (unsigned replies at " + url + "/unsigned)");
    }

    /** Signs every outgoing reply. */
    static class SigningHandler implements SOAPHandler<SOAPMessageContext> {

        public boolean handleMessage(SOAPMessageContext context) {
            if (Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    context.getMessage().writeTo(out);
                    byte[] signed = CryptoServiceClient.getInstance("smev-stub").getService()
                            .createSmevHeaderSecurity(out.toByteArray());
                    context.getMessage().getSOAPPart().setContent(new StreamSource(new ByteArrayInputStream(signed)));
                    context.getMessage().saveChanges();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }

        public boolean handleFault(SOAPMessageContext context) {
            return true;
        }

        public void close(MessageContext context) {
        }

        public Set<QName> getHeaders() {
            return Collections.emptySet();
        }
    }
}
