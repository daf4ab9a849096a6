/*
 * Builds one UnifoTransferMsg whose content is a message element followed by a message-data
 * element wrapping an empty ImportData, and sends it two ways. First it calls the SmevUnifoService
 * port directly. Then it marshals the same request to XML, encodes it as UTF-8 bytes and passes
 * those bytes, with the target URL, to the unifoBridge's transferRequest. Each reply is printed:
 * JAXB elements through JAXBUtil.jaxbObjectToStr, and the bridge's any-content as DOM nodes
 * through nodeToString. Both proxies read their WSDL from the endpoint plus "?wsdl", so both
 * services must be reachable before main starts.
 */
package com.valritix.unifo.examples;

import com.garvevel.unifobridge.BinaryType;
import com.garvevel.unifobridge.RequestType;
import com.garvevel.unifobridge.UnifoBridge_Service;
import com.valritix.unifo.bridge.utility.JAXBUtil;
import com.valritix.unifo.bridge.xsd.model.AppDataTypeImpl;
import com.valritix.unifo.bridge.xsd.model.MessageDataTypeImpl;
import com.valritix.unifo.bridge.xsd.model.MessageTypeImpl;

import java.net.URL;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import ru.ixberix.smev.rev110801.ObjectFactory;
import ru.mirono.smevunifoservice.SmevUnifoService_Service;
import ru.mirono.smevunifoservice.UnifoTransferMsg;
import ru.rosrazna.xsd.smevunifoservice.ImportData;

/**
 * Sends one UNIFO request straight to a SmevUnifoService and once through the unifoBridge.
 * Arguments: [SmevUnifoService URL] [unifoBridge URL].
 */
public class ClientExample {

    public static void main(String[] args) throws Exception {
        // With no arguments both URLs fall back to localhost defaults; one argument replaces only
        // the SmevUnifoService URL, and a second one replaces the bridge URL.
        String smevUrl = args.length > 0 ? args[0] : "http://localhost:8091/SmevUnifoService";
        String bridgeUrl = args.length > 1 ? args[1] : "http://localhost:8080/unifoBridge";

        // The app data carries an ImportData with no fields set, so the request has no import
        // content of its own beyond the message header.
        AppDataTypeImpl appData = new AppDataTypeImpl();
        appData.setData(new ImportData());
        MessageDataTypeImpl messageData = new MessageDataTypeImpl();
        messageData.setAppData(appData);
        ObjectFactory factory = new ObjectFactory();
        UnifoTransferMsg request = new UnifoTransferMsg();
        // The message element is added before the message data, and the content list is marshalled
        // in that order; the ObjectFactory wraps the value taken from MessageTypeImpl.create() in
        // its JAXBElement.
        request.getContent().add(factory.createMessage(MessageTypeImpl.create().value));
        request.getContent().add(factory.createMessageData(messageData));

        // (a) straight to the UNIFO service
        UnifoTransferMsg reply = new SmevUnifoService_Service(new URL(smevUrl + "?wsdl"),
                new QName("http://mirono.ru/SmevUnifoService/", "SmevUnifoService"))
                .getSmevUnifoServiceSOAP().unifoTransferMsg(request);
        System.out.println("SmevUnifoService replied:");
        for (JAXBElement<?> element : reply.getContent()) {
            // getName() gives the qualified element name of each returned part, printed ahead of
            // its marshalled text.
            System.out.println("  " + element.getName() + ": " + JAXBUtil.jaxbObjectToStr(element));
        }

        // (b) through the bridge, which signs it and forwards it to the UNIFO service
        RequestType transfer = new RequestType();
        // The bridge gets the plain endpoint URL as data, without the "?wsdl" suffix that the
        // proxies use to fetch the service description.
        transfer.setUrl(smevUrl);
        // The source is the same request object sent in step (a), so both paths carry identical
        // XML.
        transfer.setSource(JAXBUtil.jaxbObjectToXml(request).getBytes("UTF-8"));
        BinaryType relayed = new UnifoBridge_Service(new URL(bridgeUrl + "?wsdl"),
                new QName("http://www.garvevel.com/unifoBridge/", "unifoBridge"))
                .getUnifoBridgeSOAP().transferRequest(transfer);
        System.out.println("unifoBridge relayed:");
        // Each item of getAny() is cast to a DOM Node; an item of any other type would throw
        // ClassCastException here.
        for (Object element : relayed.getAny()) {
            System.out.println("  " + JAXBUtil.nodeToString((org.w3c.dom.Node) element));
        }
    }
}
