/*
 * Declares three operations: accept tests a Request, handle works on a Request and its Response,
 * and filter takes a DoAcknowledgmentResponseType.
 */
package com.valritix.unifo.quittance.server;

import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.valritix.gisgmp._2000.acknowledgmentservice.Response;

import ru.mirono.gisgmp.xsd._116.doacknowledgment.DoAcknowledgmentResponseType;

public interface QuittanceHandler {
    public void handle( Request in, Response out );
    public void filter( DoAcknowledgmentResponseType out );
    public boolean accept(Request in);
}
