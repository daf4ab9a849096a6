/*
 * Turns an incoming UnifoTransferMsg into an error reply and serialises it as a DOM Document.
 * errorCreate finds the SMEV schema revision from the class of the first content element and hands
 * off to the matching error overload. Each overload copies the incoming header and builds a new
 * message-data section. That section holds an export or import error response made by
 * ExportDataResponseImpl or ImportDataResponseImpl, with a fresh PostBlock and an ErrInfo. The
 * result is marshalled through JAXBUtil. Input that does not match a known layout raises
 * UNIFOException.
 */
package com.valritix.unifo.bridge.xsd.model;

import com.valritix.unifo.bridge.exception.UNIFOException;
import com.valritix.unifo.bridge.utility.JAXBUtil;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

import ru.ixberix.smev.rev110801.AppDataType;
import ru.ixberix.smev.rev110801.MessageDataType;
import ru.ixberix.smev.rev110801.MessageType;
import ru.ixberix.smev.rev110801.ObjectFactory;
import ru.mirono.smevunifoservice.UnifoTransferMsg;

public class UnifoBridgeError {

    private static final String SMEV_UNKNOWN_VERSION = "Unknown SMEV version";
    private static final String UNKNOWN_MESSAGE_DATA_TYPE = "Unknown message data type";

    /**
     * Expects exactly two content elements: the header first, then the message data. Any other
     * count, or a header of neither revision, ends in the "Unknown SMEV version" exception. The
     * second element is cast to the data type of the same revision as the header; if they differ,
     * the cast throws ClassCastException.
     */
    public Document errorCreate(UnifoTransferMsg event, String errorCode, String errorDesc) throws Exception {
        if (event.getContent().size() == 2) {
            if (event.getContent().get(0).getValue() instanceof MessageType) {
                return error((MessageType) event.getContent().get(0).getValue(), (MessageDataType) event.getContent().get(1).getValue(), errorCode, errorDesc);
            }
            if (event.getContent().get(0).getValue() instanceof ru.ixberix.smev.rev111111.MessageType) {
                return error((ru.ixberix.smev.rev111111.MessageType) event.getContent().get(0).getValue(), (ru.ixberix.smev.rev111111.MessageDataType) event.getContent().get(1).getValue(), errorCode, errorDesc);
            }
        }
        throw new UNIFOException(SMEV_UNKNOWN_VERSION);
    }

    /**
     * The reply keeps the caller's original header object. Only the application data is replaced
     * with an error response.
     */
    protected Document error(MessageType messageType, MessageDataType messageDataType, String errorCode, String errorDesc) throws JAXBException, IOException, ParserConfigurationException, TransformerException, UNIFOException {
        UnifoTransferMsg message = new UnifoTransferMsg();
        AppDataType appDataType = new AppDataType();
        MessageDataType messageData = new MessageDataType();
        // The header is added before the message data. This keeps the content order that
        // errorCreate itself expects at indexes 0 and 1.
        message.getContent().add(new ObjectFactory().createMessage(messageType));
        // Export is checked first. If the request carries an ExportData or an ExportDataResponse,
        // the reply is an ExportDataResponse, even when import fields are also set. Otherwise, an
        // ImportData or ImportDataResponse leads to an ImportDataResponse. With none of the four
        // set, UNIFOException is thrown.
        if (messageDataType.getAppData().getExportData() == null &&
                messageDataType.getAppData().getExportDataResponse() == null) {
            if (messageDataType.getAppData().getImportData() == null &&
                    messageDataType.getAppData().getImportDataResponse() == null) {
                throw new UNIFOException(UNKNOWN_MESSAGE_DATA_TYPE);
            }
            appDataType.setImportDataResponse(ImportDataResponseImpl.create(PostBlockImpl.create(), ErrInfoImpl.create(errorCode, errorDesc)));
        } else {
            appDataType.setExportDataResponse(ExportDataResponseImpl.create(PostBlockImpl.create(), ErrInfoImpl.create(errorCode, errorDesc)));
        }
        messageData.setAppData(appDataType);
        message.getContent().add(new ObjectFactory().createMessageData(messageData));
        // Marshals the whole UnifoTransferMsg into a DOM Document instead of a string, so callers
        // can work with the XML tree.
        return JAXBUtil.jaxbObjectToDom(UnifoTransferMsg.class, message);
    }

    /**
     * Same flow for the other schema revision. The header, data and factory classes come from that
     * revision, while the export and import response payloads use the same builders as the first
     * overload.
     */
    protected Document error(ru.ixberix.smev.rev111111.MessageType messageType, ru.ixberix.smev.rev111111.MessageDataType messageDataType, String errorCode, String errorDesc) throws JAXBException, IOException, ParserConfigurationException, TransformerException, UNIFOException {
        UnifoTransferMsg message = new UnifoTransferMsg();
        ru.ixberix.smev.rev111111.AppDataType appDataType = new ru.ixberix.smev.rev111111.AppDataType();
        ru.ixberix.smev.rev111111.MessageDataType messageData = new ru.ixberix.smev.rev111111.MessageDataType();
        message.getContent().add(new ru.ixberix.smev.rev111111.ObjectFactory().createMessage(messageType));
        if (messageDataType.getAppData().getExportData() == null &&
                messageDataType.getAppData().getExportDataResponse() == null) {
            if (messageDataType.getAppData().getImportData() == null &&
                    messageDataType.getAppData().getImportDataResponse() == null) {
                throw new UNIFOException(UNKNOWN_MESSAGE_DATA_TYPE);
            }
            appDataType.setImportDataResponse(ImportDataResponseImpl.create(PostBlockImpl.create(), ErrInfoImpl.create(errorCode, errorDesc)));
        } else {
            appDataType.setExportDataResponse(ExportDataResponseImpl.create(PostBlockImpl.create(), ErrInfoImpl.create(errorCode, errorDesc)));
        }
        messageData.setAppData(appDataType);
        // The message-data element is created by that revision's ObjectFactory, so it is
        // marshalled under that revision's element definition.
        message.getContent().add(new ru.ixberix.smev.rev111111.ObjectFactory().createMessageData(messageData));
        return JAXBUtil.jaxbObjectToDom(UnifoTransferMsg.class, message);
    }
}
