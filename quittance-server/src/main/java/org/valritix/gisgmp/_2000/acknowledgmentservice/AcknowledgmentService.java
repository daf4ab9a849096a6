/*
 * A JAX-WS SOAP endpoint interface with one operation, getQuittanceForAdb, which takes a Request
 * and returns a Response. With the BARE parameter style, the Request element is the whole SOAP
 * body of the call and the Response element is the whole body of the reply, so there is no wrapper
 * element named after the operation.
 */
package org.valritix.gisgmp._2000.acknowledgmentservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The port type and the SOAPAction use this namespace, while the Request and Response elements use
 * the other namespace named on the method; changing either one changes the XML that clients must
 * send or read.
 */
@WebService(name = "AcknowledgmentService", targetNamespace = "http://www.valritix.org/AcknowledgmentService/")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // @XmlSeeAlso makes JAXB add these six object factories to the context for this service, so
    // classes from all six packages can be bound, even those that no method signature names.
    org.valritix.gisgmp._2000.acknowledgmentservice.ObjectFactory.class,
    ru.mirono.gisgmp.xsd._116.doacknowledgment.ObjectFactory.class,
    ru.mirono.gisgmp.xsd._116.errinfo.ObjectFactory.class,
    ru.mirono.gisgmp.xsd._116.organization.ObjectFactory.class,
    ru.mirono.gisgmp.xsd._116.paymentinfo.ObjectFactory.class,
    ru.mirono.gisgmp.xsd._116.ticket.ObjectFactory.class
})
public interface AcknowledgmentService {

    /**
     * 
     * @param parameters
     * @return
     *     returns org.valritix.gisgmp._2000.acknowledgmentservice.Response
     */
    @WebMethod(action = "http://www.valritix.org/AcknowledgmentService/getQuittanceForAdb")
    @WebResult(name = "Response", targetNamespace = "http://valritix.org/gisgmp/2000/AcknowledgmentService", partName = "parameters")
    public Response getQuittanceForAdb(
        @WebParam(name = "Request", targetNamespace = "http://valritix.org/gisgmp/2000/AcknowledgmentService", partName = "parameters")
        Request parameters);

}
