/*
 * Builds SMEV message headers wrapped in a JAX-WS Holder, so they can be passed where a header
 * parameter is read and written. Both factory methods set the sender and originator to the same
 * organisation: its code comes from MnemonicsIdentifier and its name is a fixed constant. Both set
 * the type code to "Request" and stamp the current time. They differ only in the recipient: one
 * uses a fixed code and name, the other uses the code passed in. Each call builds fresh objects,
 * so no state is shared between headers.
 */
package com.valritix.unifo.bridge.xsd.model;

import com.valritix.unifo.bridge.properties.MnemonicsIdentifier;
import com.valritix.unifo.bridge.utility.DateTimeUtil;

import java.util.Date;

import javax.xml.ws.Holder;

import ru.ixberix.smev.rev110801.MessageType;
import ru.ixberix.smev.rev110801.OrgExternalType;

public class MessageTypeImpl {
    
    /**
     * Fixed display name written as the name of the sending organisation.
     */
    private final static String MIRONO = "Федеральное Казначейство РФ";
    
    /**
     * Uses the built-in recipient code "SYS_1" with a generic name, for callers that do not pick a
     * recipient.
     */
    public static Holder<MessageType> create() {
        MessageType msg = new MessageType();
        OrgExternalType sndExternal = new OrgExternalType();
        OrgExternalType rcpExternal = new OrgExternalType();
        sndExternal.setCode(MnemonicsIdentifier.get());
        sndExternal.setName(MIRONO);
        msg.setSender(sndExternal);
        // One OrgExternalType instance is both sender and originator, so changing one of them
        // later also changes the other.
        msg.setOriginator(sndExternal);
        rcpExternal.setCode("SYS_1");
        rcpExternal.setName("External Organization");
        msg.setRecipient(rcpExternal);
        msg.setTypeCode("Request");
        // Stamped with the time of this call, converted to an XML Gregorian date-time.
        msg.setDate(DateTimeUtil.date2GregorianDateTime(new Date()));
        return new Holder<MessageType>(msg);
    }
    
    /**
     * The recipient code is also used as its display name. For example, create("ABC") gives a
     * recipient with code "ABC" and name "ABC".
     */
    public static Holder<MessageType> create(String codeRecipient) {
        MessageType msg = new MessageType();
        OrgExternalType sndExternal = new OrgExternalType();
        OrgExternalType rcpExternal = new OrgExternalType();
        sndExternal.setCode(MnemonicsIdentifier.get());
        sndExternal.setName(MIRONO);
        msg.setSender(sndExternal);
        msg.setOriginator(sndExternal);
        rcpExternal.setCode(codeRecipient);
        rcpExternal.setName(codeRecipient);
        msg.setRecipient(rcpExternal);
        msg.setTypeCode("Request");
        msg.setDate(DateTimeUtil.date2GregorianDateTime(new Date()));
        return new Holder<MessageType>(msg);
    }

}
