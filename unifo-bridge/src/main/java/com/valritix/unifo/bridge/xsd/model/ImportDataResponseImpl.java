/*
 * Builds an ImportDataResponse whose Ticket carries the given PostBlock and ErrInfo.
 * UnifoBridgeError uses it to answer import requests with an error result.
 */
package com.valritix.unifo.bridge.xsd.model;

import ru.mirono.xsd.errinfo.ErrInfo;
import ru.mirono.xsd.postblock.PostBlock;
import ru.mirono.xsd.ticket.Ticket;
import ru.rosrazna.xsd.smevunifoservice.ImportDataResponse;

public class ImportDataResponseImpl {

    /**
     * The ErrInfo is stored as the Ticket's request-processing result; the Ticket is the whole
     * response body.
     */
    public static ImportDataResponse create(PostBlock postBlock, ErrInfo errInfo) {
        ImportDataResponse importDataResponse = new ImportDataResponse();
        Ticket ticket = new Ticket();
        ticket.setPostBlock(postBlock);
        ticket.setRequestProcessResult(errInfo);
        importDataResponse.setTicket(ticket);
        return importDataResponse;
    }
}
