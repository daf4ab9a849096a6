/*
 * Turns an incoming SMEV message (rev111111 types) and a charges export response into SOAP text
 * built from the rev120315 and gisgmp 116 JAXB types. Spring first injects the context and two
 * classpath templates, then afterPropertiesSet reads both templates into strings. Conversion fills
 * the new message header, a response message with a fresh request id, and a copy of every charge.
 * It marshals the message and message data as fragments and wraps them between the soap16 template
 * and fixed closing tags. validate separately checks an XML stream against a schema file while
 * unmarshalling it.
 */
package com.valritix.unifo.bridge.server;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.ClassPathResource;

import ru.ixberix.smev.rev111111.MessageDataType;
import ru.ixberix.smev.rev111111.MessageType;
import ru.ixberix.smev.rev120315.AppDataType;
import ru.ixberix.smev.rev120315.OrgExternalType;
import ru.ixberix.smev.rev120315.StatusType;
import ru.ixberix.smev.rev120315.TypeCodeType;
import ru.mirono.gisgmp.xsd._116.message.ObjectFactory;
import ru.mirono.gisgmp.xsd._116.message.ResponseMessageType;
import ru.mirono.gisgmp.xsd._116.pgu_chargesresponse.ExportChargesResponseType;
import ru.mirono.xsd.pgu_chargesresponse.ExportChargesResponse;
import ru.mirono.xsd.postblock.PostBlock;
import ru.mirono.xsd.responsetemplate.ResponseTemplate;
import ru.rosrazna.xsd.smevunifoservice.ExportDataResponse;

/**
 * Default "export" service skel implementation.
 *
 */
public class DefaultExportService implements ApplicationContextAware, InitializingBean {

    /**
     * Also set by setApplicationContext. Conversion uses it to fetch the "marshaller" bean on
     * every call.
     */
    @Autowired
    private ApplicationContext ctx;

    @Autowired
    @Qualifier("soap15")
    private ClassPathResource soap15Rs;

    @Qualifier("soap16")
    @Autowired
    private ClassPathResource soap16Rs;

    /**
     * These hold the template texts read in afterPropertiesSet. soap16 is the prefix of every
     * converted output, so conversion needs that step to have run first.
     */
    private String soap15;
    private String soap16;

    private int socketTimeout;
    private int connectTimeout;

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Elements are marshalled in list order into one buffer. One that fails ends the conversion
     * with its JAXBException. The marshaller needs JAXB_FRAGMENT so no declaration appears between
     * elements.
     */
    private String convertJaxbElements(List<JAXBElement<?>> jaxbList, Marshaller marshaller) throws JAXBException {
        StringWriter writer = new StringWriter(2048);
        for (JAXBElement el : jaxbList) {
            marshaller.marshal(el, writer);
        }
        return writer.toString();
    }

    /**
     * Returns null when the app data holds no export response. It also returns null when any step
     * throws, for example when the response template, post block or charges argument is null,
     * because the catch block below only prints the trace.
     */
    private String convertUnifo15ToUnifo16(MessageType msg15, MessageDataType msgData15, ExportChargesResponse charges) {

        String out = null;
        try {
            ru.ixberix.smev.rev120315.MessageType msg16 = new ru.ixberix.smev.rev120315.MessageType();
            ru.ixberix.smev.rev120315.MessageDataType msgData16 = new ru.ixberix.smev.rev120315.MessageDataType();

            msgData16.setAppData(new AppDataType());
            ResponseMessageType responseMsgType16 = new ResponseMessageType();
            // Each call gets a distinct request id: the prefix I_ followed by a 36-character
            // random UUID.
            responseMsgType16.setRqId("I_".concat(UUID.randomUUID().toString()));
            // The response message goes into the app data before it is filled. Later setters on
            // responseMsgType16 still reach the output because the list holds the same object.
            msgData16.getAppData().getAny().add(new ObjectFactory().createResponseMessage(responseMsgType16));
            ExportChargesResponseType chargesResponse = new ExportChargesResponseType();
            chargesResponse.setCharges(new ExportChargesResponseType.Charges());

            // Date, exchange type, origin reference and service code are copied from the source
            // message. Service name, sender and type code are fixed values here.
            msg16.setDate(msg15.getDate());
            msg16.setExchangeType(msg15.getExchangeType());
            msg16.setOriginRequestIdRef(msg15.getOriginRequestIdRef());
            msg16.setServiceName("Service1");
            msg16.setSender(new OrgExternalType());
            msg16.getSender().setCode("123456789");
            msg16.getSender().setName("111111");
            msg16.setTypeCode(TypeCodeType.GFNC);

            // Originator and recipient are copied field by field only when the source has them;
            // otherwise they stay unset in the output.
            if (msg15.getOriginator() != null) {
                msg16.setOriginator(new OrgExternalType());
                msg16.getOriginator().setCode(msg15.getOriginator().getCode());
                msg16.getOriginator().setName(msg15.getOriginator().getName());
            }
            if (msg15.getRecipient() != null) {
                msg16.setRecipient(new OrgExternalType());
                msg16.getRecipient().setCode(msg15.getRecipient().getCode());
                msg16.getRecipient().setName(msg15.getRecipient().getName());
            }

            msg16.setStatus(StatusType.RESULT);
            msg16.setExchangeType(msg15.getExchangeType());
            msg16.setServiceCode(msg15.getServiceCode());
            msg16.setTypeCode(TypeCodeType.GFNC);

            ru.ixberix.smev.rev111111.AppDataType appData15 = msgData15.getAppData();
            ExportDataResponse export = appData15.getExportDataResponse();
            // instanceof is false for null, so this only filters out a missing export response,
            // which ends the conversion with null.
            ExportDataResponse response15 = (export instanceof ExportDataResponse) ? export : null;
            if (response15 == null) {
                return null;
            }
            ResponseTemplate responseTemplate15 = response15.getResponseTemplate();
            PostBlock postblock15 = responseTemplate15.getPostBlock();

            responseMsgType16.setId(postblock15.getID());
            responseMsgType16.setSenderIdentifier(postblock15.getSenderIdentifier());
            responseMsgType16.setTimestamp(postblock15.getTimeStamp());

            ExportChargesResponse.Charges chargesBulk15 = charges.getCharges();
            ExportChargesResponseType.Charges charges16 = chargesResponse.getCharges();

            // The element wraps the same chargesResponse object whose Charges list is filled in
            // the loop below. Charge entries added after this line are therefore still marshalled.
            JAXBElement<ExportChargesResponseType> jaxbChargesResponse = new JAXBElement<ExportChargesResponseType>(
                    new QName("http://mirono.ru/gisgmp/xsd/116/MessageData", "ExportChargesResponse"),
                    ExportChargesResponseType.class,
                    chargesResponse);

            responseMsgType16.setResponseMessageData(jaxbChargesResponse);
            ArrayList<JAXBElement<?>> jaxbList = new ArrayList<JAXBElement<?>>(2);

            jaxbList.add(new ru.ixberix.smev.rev120315.ObjectFactory().createMessage(msg16));
            jaxbList.add(new ru.ixberix.smev.rev120315.ObjectFactory().createMessageData(msgData16));
            // JAXB_FRAGMENT is set on the bean fetched from the context so that each of the two
            // elements is written without its own XML declaration.
            Marshaller marshaller16 = ctx.getBean("marshaller", Marshaller.class);

            marshaller16.setProperty(Marshaller.JAXB_FRAGMENT, true);

            // Without a source charges list, the output has an empty Charges element and hasMore
            // is never set.
            if (chargesBulk15 == null) {
                out = convertJaxbElements(jaxbList, marshaller16);
                // The appended closing tags end the envelope, body and ns4:UnifoTransferMsg
                // elements, so the soap16 template must leave those three open.
                out = new StringBuilder(32768).append(soap16).append(out)
                        .append("</ns4:UnifoTransferMsg></soapenv:Body></soapenv:Envelope>").toString();

                return out;
            }

            charges16.setHasMore(false);
            List<ExportChargesResponse.Charges.ChargeInfo> listOfCharges = chargesBulk15.getChargeInfo();

            // Each source entry becomes one new entry in the same order. The quittance field is
            // taken from the source's income status.
            for (ExportChargesResponse.Charges.ChargeInfo item : listOfCharges) {
                ExportChargesResponseType.Charges.ChargeInfo chInfo16 = new ExportChargesResponseType.Charges.ChargeInfo();
                chInfo16.setAmountToPay(item.getAmountToPay());
                chInfo16.setChargeData(item.getChargeData());
                // An IsRevoked element is always created; its value is copied only when the source
                // entry has one, so a missing source flag leaves an empty element.
                chInfo16.setIsRevoked(new ExportChargesResponseType.Charges.ChargeInfo.IsRevoked());
                if (item.getIsRevoked() != null) {
                    chInfo16.getIsRevoked().setValue(item.getIsRevoked().isValue());
                }
                chInfo16.setQuittanceWithPaymentStatus(item.getQuittanceWithIncomeStatus());

                charges16.getChargeInfo().add(chInfo16);
            }

            out = convertJaxbElements(jaxbList, marshaller16);
            out = new StringBuilder(16384).append(soap16).append(out)
                    .append("</ns4:UnifoTransferMsg></soapenv:Body></soapenv:Envelope>").toString();


        } catch (Exception e) {
            System.err.println(ExceptionUtils.getFullStackTrace(e));
        }

        return out;
    }

    /**
     * Method validates a given xml in accordance with supplied schema.
     *
     * @param schemaSrc   XML schema
     * @param unmarshaller   JAXB unmarshaller
     * @param stream   Incoming XML stream
     *
     * @throws Exception: if any error occurred
     */
    public void validate(String schemaSrc, Unmarshaller unmarshaller, InputStream stream) throws Exception {
        // The schema is loaded from a file path on every call and attached to the given
        // unmarshaller, which keeps it and the CustomValidator handler for later use.
        SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Schema schema = sf.newSchema(new File(schemaSrc));
        unmarshaller.setSchema(schema);
        unmarshaller.setEventHandler(new CustomValidator());
        // The unmarshalled object is discarded. Failure is signalled only by an exception from
        // parsing, the schema or the event handler.
        unmarshaller.unmarshal(stream);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ctx = applicationContext;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Try-with-resources closes both streams even if reading one fails. IOUtils.toString
        // without an encoding decodes using the platform default charset.
        try (InputStream in15 = soap15Rs.getInputStream(); InputStream in16 = soap16Rs.getInputStream()) {
            soap15 = IOUtils.toString(in15);
            soap16 = IOUtils.toString(in16);
        }
    }
}
