package com.garvevel.unifobridge;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * JAX-WS client for the "unifoBridge" service. The no-argument constructor reads the WSDL from a
 * fixed local file path, so it only works where that file exists; elsewhere pass the WSDL URL and
 * service name to the two-argument constructor.
 */
@WebServiceClient(name = "unifoBridge", 
                  wsdlLocation = "file:/D:/my/git/unp/sources/other/unifo-bridge-mix/unifo-bridge-server-stub-impl/src/main/resources/wsdl/unifoBridge.wsdl",
                  targetNamespace = "http://www.garvevel.com/unifoBridge/") 
public class UnifoBridge_Service extends Service {

    private final static URL UNIFOBRIDGE_WSDL_LOCATION;
    private final static WebServiceException UNIFOBRIDGE_EXCEPTION;
    private final static QName UNIFOBRIDGE_QNAME = new QName("http://www.garvevel.com/unifoBridge/", "unifoBridge");

    static {
        // A malformed URL is kept rather than thrown, so loading this class never fails; the error
        // surfaces only when the no-argument constructor is used.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/D:/my/git/unp/sources/other/unifo-bridge-mix/unifo-bridge-server-stub-impl/src/main/resources/wsdl/unifoBridge.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        UNIFOBRIDGE_WSDL_LOCATION = url;
        UNIFOBRIDGE_EXCEPTION = e;
    }

    public UnifoBridge_Service() {
        super(__getWsdlLocation(), UNIFOBRIDGE_QNAME);
    }

    public UnifoBridge_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     *
     * @return
     *     returns UnifoBridge
     */
    @WebEndpoint(name = "unifoBridgeSOAP")
    public UnifoBridge getUnifoBridgeSOAP() {
        // The port QName must match the "unifoBridgeSOAP" port in the WSDL namespace, or getPort
        // fails.
        return super.getPort(new QName("http://www.garvevel.com/unifoBridge/", "unifoBridgeSOAP"), UnifoBridge.class);
    }

    /**
     *
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns UnifoBridge
     */
    @WebEndpoint(name = "unifoBridgeSOAP")
    public UnifoBridge getUnifoBridgeSOAP(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.garvevel.com/unifoBridge/", "unifoBridgeSOAP"), UnifoBridge.class, features);
    }

    /**
     * Rethrows the same stored exception on every no-argument construction while the URL is
     * invalid.
     */
    private static URL __getWsdlLocation() {
        if (UNIFOBRIDGE_EXCEPTION != null) {
            throw UNIFOBRIDGE_EXCEPTION;
        }
        return UNIFOBRIDGE_WSDL_LOCATION;
    }

}
