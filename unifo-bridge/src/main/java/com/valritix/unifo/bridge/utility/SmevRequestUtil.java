/*
 * Builds SMEV request metadata once. The first getInstance call runs the constructor, which fills
 * a static MessageType with sender, recipient, originator, type code and timestamp. Organisation
 * codes and names come from PropertyUtil, so the properties file must be readable before this
 * class is first used.
 */
package com.valritix.unifo.bridge.utility;

import com.valritix.unifo.bridge.exception.UNIFOException;

import java.util.Date;

import ru.ixberix.smev.rev110801.MessageType;
import ru.ixberix.smev.rev110801.OrgExternalType;

public class SmevRequestUtil {
	
	private static SmevRequestUtil instance		  = null;
	private static MessageType message       	  = null;
	
	public static SmevRequestUtil getInstance() throws UNIFOException {
		if (instance == null){
             instance = new SmevRequestUtil();
		}
		return instance;
	}

	protected  SmevRequestUtil() throws UNIFOException {
		// заполним метаданные
		message = new MessageType();
        OrgExternalType orgExternal = new OrgExternalType();
		OrgExternalType rcpExternal = new OrgExternalType();
        try {
            orgExternal.setCode(PropertyUtil.getInstance().getProperty("unifo.ext.mnemonic"));
            orgExternal.setName(PropertyUtil.getInstance().getProperty("unifo.ext.name"));
            message.setSender(orgExternal);

            rcpExternal.setCode(PropertyUtil.getInstance().getProperty("unifo.mnemonic"));
            rcpExternal.setName(PropertyUtil.getInstance().getProperty("unifo.name"));
            message.setRecipient(rcpExternal);
            // Sender and originator are the same OrgExternalType object, so changing one changes
            // the other.
            message.setOriginator(orgExternal);
            message.setTypeCode("Request");
            // The timestamp is taken once, when the instance is built.
            message.setDate(DateTimeUtil.date2GregorianDateTime(new Date()));
			
		} catch (Exception e) {
			// Any failure, including an unreadable properties file, is rethrown as UNIFOException
			// carrying only the original message text.
			throw new UNIFOException (e.getMessage());
		}
	}

}
