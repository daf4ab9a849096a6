/*
 * JAX-WS endpoint interface for the bridge, with one operation: transferRequest takes a
 * RequestType and returns a BinaryType, both in the unifoBridge namespace.
 */
package com.garvevel.unifobridge;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * BARE style makes the transferRequest element itself the whole body payload, and XmlSeeAlso loads
 * the package ObjectFactory's element mappings into the JAXB context.
 */
@WebService(name = "unifoBridge", targetNamespace = "http://www.garvevel.com/unifoBridge/")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    ObjectFactory.class
})
public interface UnifoBridge {

    /**
     * 
     * @param parameters
     * @return
     *     returns com.garvevel.unifobridge.BinaryType
     */
    @WebMethod(action = "http://www.garvevel.com/unifoBridge/transferRequest")
    @WebResult(name = "transferResponse", targetNamespace = "http://www.garvevel.com/unifoBridge/", partName = "parameters")
    public BinaryType transferRequest(
        @WebParam(name = "transferRequest", targetNamespace = "http://www.garvevel.com/unifoBridge/", partName = "parameters")
        RequestType parameters);

}
