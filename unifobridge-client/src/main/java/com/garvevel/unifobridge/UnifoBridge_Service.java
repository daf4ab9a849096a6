/*
 * Builds a JAX-WS client for the unifoBridge service and hands out typed UnifoBridge proxies for
 * its unifoBridgeSOAP port. A static initializer parses the default WSDL URL once and stores any
 * failure, which the no-argument constructor reads through __getWsdlLocation. The two-argument
 * constructor uses a caller-supplied WSDL and service name instead.
 */
package com.garvevel.unifobridge;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "unifoBridge", 
                  wsdlLocation = "file:/var/lib/jenkins/jobs/RNIP-deploy/workspace/sources/other/unifo-bridge-mix/unifo-bridge-server-stub/src/main/resources/wsdl/unifoBridge.wsdl",
                  targetNamespace = "http://www.garvevel.com/unifoBridge/") 
public class UnifoBridge_Service extends Service {

    private final static URL UNIFOBRIDGE_WSDL_LOCATION;
    private final static WebServiceException UNIFOBRIDGE_EXCEPTION;

    /**
     * The runtime looks up the WSDL's service element by this name, so it must match the
     * annotation's targetNamespace and name.
     */
    private final static QName UNIFOBRIDGE_QNAME = new QName("http://www.garvevel.com/unifoBridge/", "unifoBridge");
    // A malformed default WSDL location is kept and only thrown when the default constructor is used
    static {
        URL url = null;
        WebServiceException e = null;
        try {
            // Constructing the URL only checks syntax, so a missing file shows up later, when the
            // Service constructor reads the WSDL.
            url = new URL("file:/var/lib/jenkins/jobs/RNIP-deploy/workspace/sources/other/unifo-bridge-mix/unifo-bridge-server-stub/src/main/resources/wsdl/unifoBridge.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        UNIFOBRIDGE_WSDL_LOCATION = url;
        UNIFOBRIDGE_EXCEPTION = e;
    }

    /**
     * This constructor never reads the stored default URL or exception, so it still works when the
     * default location is malformed.
     */
    public UnifoBridge_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public UnifoBridge_Service() {
        super(__getWsdlLocation(), UNIFOBRIDGE_QNAME);
    }

    /**
     * @return
     *     returns UnifoBridge
     */
    @WebEndpoint(name = "unifoBridgeSOAP")
    public UnifoBridge getUnifoBridgeSOAP() {
        return super.getPort(new QName("http://www.garvevel.com/unifoBridge/", "unifoBridgeSOAP"), UnifoBridge.class);
    }

    /**
     * @param features
     * A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns UnifoBridge
     */
    @WebEndpoint(name = "unifoBridgeSOAP")
    public UnifoBridge getUnifoBridgeSOAP(WebServiceFeature... features) {
        // Uses the same port QName as the no-argument variant and differs only in the features
        // applied to the proxy.
        return super.getPort(new QName("http://www.garvevel.com/unifoBridge/", "unifoBridgeSOAP"), UnifoBridge.class, features);
    }

    /**
     * The stored exception is thrown from inside the super call, so construction stops before the
     * Service is initialized.
     */
    private static URL __getWsdlLocation() {
        if (UNIFOBRIDGE_EXCEPTION != null) {
            throw UNIFOBRIDGE_EXCEPTION;
        }
        return UNIFOBRIDGE_WSDL_LOCATION;
    }

}
