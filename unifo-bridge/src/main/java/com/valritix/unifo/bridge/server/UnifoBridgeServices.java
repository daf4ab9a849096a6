/*
 * Exposes the generated bridge interface as a SOAP endpoint, with port, service name and namespace
 * fixed by the annotation, and every call passes through the handlers listed in handler-chain.xml.
 */
package com.valritix.unifo.bridge.server;

import com.garvevel.unifobridge.BinaryType;
import com.garvevel.unifobridge.RequestType;
import com.garvevel.unifobridge.UnifoBridge;

import javax.jws.HandlerChain;
import javax.jws.WebService;

@WebService(portName = "unifoBridgeSOAP",
        serviceName = "unifoBridge",
        targetNamespace = "http://www.garvevel.com/unifoBridge/",
        endpointInterface = "com.garvevel.unifobridge.UnifoBridge")
@HandlerChain(file="handler-chain.xml")
public class UnifoBridgeServices implements UnifoBridge {

    @Override
    public BinaryType transferRequest(RequestType parameters) {
        return null;
    }
}
