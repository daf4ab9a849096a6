/*
 * A JAX-WS SOAP endpoint interface with a single operation, UnifoTransferMsg, which receives a
 * UnifoTransferMsg element and answers with an element of the same name and type, both in this
 * service's own namespace. With the BARE parameter style, each element is the whole SOAP body,
 * with no wrapper named after the operation.
 */
package ru.mirono.smevunifoservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * JAXB also loads the two object factories listed below, so classes from both packages can appear
 * inside the message even though the method signature does not name them.
 */
@WebService(name = "SmevUnifoService", targetNamespace = "http://mirono.ru/SmevUnifoService/")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    ru.ixberix.smev.rev110801.ObjectFactory.class,
    ru.ixberix.smev.rev111111.ObjectFactory.class
})
public interface SmevUnifoService {

    /**
     * 
     * @param parameters
     * @return
     *     returns ru.mirono.smevunifoservice.UnifoTransferMsg
     */
    @WebMethod(operationName = "UnifoTransferMsg", action = "http://mirono.ru/SmevUnifoService/UnifoTransferMsg")
    @WebResult(name = "UnifoTransferMsg", targetNamespace = "http://mirono.ru/SmevUnifoService/", partName = "parameters")
    public UnifoTransferMsg unifoTransferMsg(
        @WebParam(name = "UnifoTransferMsg", targetNamespace = "http://mirono.ru/SmevUnifoService/", partName = "parameters")
        UnifoTransferMsg parameters);

}
