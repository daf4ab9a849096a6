/*
 * Holds a helper shared by the quittance handlers that writes a stored error's code and message
 * into the response's error ticket.
 */
package com.valritix.unifo.quittance.server;

import com.valritix.ebpp.model.cr7.ErrorEntity;

import org.valritix.gisgmp._2000.acknowledgmentservice.Response;

import ru.mirono.gisgmp.xsd._116.errinfo.ResultInfo;
import ru.mirono.gisgmp.xsd._116.ticket.TicketType;

/**
 * Базовый класс формирования сообщения-квитанции.
 * Расширение: задача расширение класс и реализовать метод accept.
 */
public abstract class AbstractQuittanceHandler implements QuittanceHandler{

    /**
     * Replaces any error already on out with a new ticket whose result carries the entity's code
     * and description; error must not be null.
     */
    public void setErrInfo(Response out, ErrorEntity error) {
        out.setError(new TicketType());
        out.getError().setRequestProcessResult(new ResultInfo());
        out.getError().getRequestProcessResult().setResultCode(error.getCode());
        out.getError().getRequestProcessResult().setResultDescription(error.getMessage());
    }

}
