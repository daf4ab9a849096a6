/*
 * Exposes the acknowledgment SOAP endpoint. Each request is validated and then passed, with a
 * fresh Response, to the factory's handlers. Extending SpringBeanAutowiringSupport lets the
 * instance the JAX-WS runtime creates receive its @Autowired fields. Failures are never thrown to
 * the caller; they become an error ticket in the returned Response.
 */
package com.valritix.unifo.quittance.server;

import com.valritix.ebpp.EBPPException;
import com.valritix.ebpp.ErrorsCodes;
import com.valritix.unifo.quittance.server.validator.RequestValidator;

import javax.jws.WebService;
import javax.xml.ws.BindingType;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.valritix.gisgmp._2000.acknowledgmentservice.AcknowledgmentService;
import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.valritix.gisgmp._2000.acknowledgmentservice.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

import ru.mirono.gisgmp.xsd._116.errinfo.ResultInfo;
import ru.mirono.gisgmp.xsd._116.ticket.TicketType;

@WebService (
        portName = "AcknowledgmentServiceSOAP",
        serviceName = "AcknowledgmentService",
        targetNamespace = "http://www.valritix.org/AcknowledgmentService/",
        endpointInterface = "org.valritix.gisgmp._2000.acknowledgmentservice.AcknowledgmentService"
)
@BindingType(value = "http://schemas.xmlsoap.org/wsdl/soap/http")
public class QuittanceWebServiceImplementation extends SpringBeanAutowiringSupport implements AcknowledgmentService {

    private final static Logger logger = LoggerFactory.getLogger(QuittanceWebServiceImplementation.class);

    @Autowired
    private BasicQuittanceFactory factory;
    @Autowired
    private RequestValidator requestValidator;

    // JAX-WS needs this public no-argument constructor, and the superclass constructor does the
    // autowiring.
    public QuittanceWebServiceImplementation() {

    }

    @Override
        public Response getQuittanceForAdb( Request parameters ) {
            // It is created before the try so that both catch branches can write an error into the
            // object that is returned.
            Response response = new Response();
        try {
             // Validation runs first, so an invalid request throws before any handler runs.
             requestValidator.validate(parameters);
             factory.runHandlers(parameters, response);
        } catch (CustomException e) {
            logger.error("Custom exception occurred. " + ExceptionUtils.getFullStackTrace(e));
            // An error a handler already set is kept; otherwise the exception's code and message
            // become the result.
            if (response.getError() == null) {
                TicketType error = new TicketType();
                ResultInfo requestProcessResult = new ResultInfo();
                requestProcessResult.setResultCode(e.getCode());
                requestProcessResult.setResultDescription(e.getMessage());
                error.setRequestProcessResult(requestProcessResult);
                response.setError(error);
            }
        } catch (Exception e) {
            // Any other exception gets the generic EBPP6000 code and message, which replace any
            // error already set.
            TicketType error = new TicketType();
            ResultInfo requestProcessResult = new ResultInfo();
            requestProcessResult.setResultCode(ErrorsCodes.EBPP6000.value());
            requestProcessResult.setResultDescription(EBPPException.getMsg(ErrorsCodes.EBPP6000));
            error.setRequestProcessResult(requestProcessResult);
            response.setError(error);
            logger.error("Error occurred. " + ExceptionUtils.getFullStackTrace(e));
        }
        return response;
    }
}
