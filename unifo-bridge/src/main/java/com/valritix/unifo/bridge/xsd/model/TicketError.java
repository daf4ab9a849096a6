/*
 * A Ticket subclass that comes already filled in as an error reply. Its constructor stores the
 * given code and description as the request-processing result. It also attaches a new PostBlock
 * with a random ID, the current timestamp and the sender identifier. Field initialisers run before
 * the constructor body, so all three fields are ready when the body uses them.
 */
package com.valritix.unifo.bridge.xsd.model;

import com.valritix.unifo.bridge.utility.DateTimeUtil;

import java.util.Date;
import java.util.UUID;

import ru.mirono.xsd.errinfo.ErrInfo;
import ru.mirono.xsd.postblock.PostBlock;
import ru.mirono.xsd.ticket.Ticket;

public class TicketError extends Ticket {

    private ErrInfo errorInfo = new ErrInfo();
    private PostBlock block = new PostBlock();
    /**
     * Resolved when each instance is created, through the cached SenderIdentifier lookup.
     */
    private String senderIdentifier = SenderIdentifier.get();

    public TicketError(String codeError, String descError) { 
        errorInfo.setErrorCode(codeError);
        errorInfo.setErrorDescription(descError);
        setRequestProcessResult(errorInfo);
        // Builds the same kind of header that PostBlockImpl.create produces, but inline, and
        // reuses the block field.
        block.setID(UUID.randomUUID().toString());
        block.setTimeStamp(DateTimeUtil.date2GregorianDateTime(new Date()));
        block.setSenderIdentifier(senderIdentifier);
        setPostBlock(block);
    }

}
