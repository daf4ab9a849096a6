/*
 * A JAX-WS client that parses a fixed WSDL location once, when the class loads, and hands out
 * typed SOAP proxies for one port. A bad URL is stored rather than thrown, and it surfaces only
 * when the no-argument constructor asks for the location. The two-argument constructor skips that
 * stored URL and its error. Both getters ask the base Service for the same port.
 */
package ru.mirono.smevunifoservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SmevUnifoService", targetNamespace = "http://mirono.ru/SmevUnifoService/", wsdlLocation = "file:/var/lib/jenkins/jobs/RNIP-release-minor/workspace/sources/target/checkout/sources/other/unifo-bridge-mix/unifo-bridge-server-smev-stub/src/main/resources/wsdl/SmevUnifoService.wsdl")
public class SmevUnifoService_Service extends Service {

	private final static URL SMEVUNIFOSERVICE_WSDL_LOCATION;
	/**
	 * Holds the parse failure, if any, and stays null whenever the location above is set.
	 */
	private final static WebServiceException SMEVUNIFOSERVICE_EXCEPTION;
	private final static QName SMEVUNIFOSERVICE_QNAME = new QName(
			"http://mirono.ru/SmevUnifoService/", "SmevUnifoService");
	static {
		URL url = null;
		WebServiceException e = null;
		try {
			url = new URL(
					"file:/var/lib/jenkins/jobs/RNIP-release-minor/workspace/sources/target/checkout/sources/other/unifo-bridge-mix/unifo-bridge-server-smev-stub/src/main/resources/wsdl/SmevUnifoService.wsdl");
		} catch (MalformedURLException ex) {
			// The error is wrapped and kept rather than thrown, so loading the class never fails
			// because of the URL.
			e = new WebServiceException(ex);
		}
		SMEVUNIFOSERVICE_WSDL_LOCATION = url;
		SMEVUNIFOSERVICE_EXCEPTION = e;
	}

	public SmevUnifoService_Service() {
		super(__getWsdlLocation(), SMEVUNIFOSERVICE_QNAME);
	}

	public SmevUnifoService_Service(URL wsdlLocation, QName serviceName) {
		// The caller's URL and QName are used as given, so a stored parse error never affects this
		// path.
		super(wsdlLocation, serviceName);
	}

	/**
	 * 
	 * @return returns SmevUnifoService
	 */
	@WebEndpoint(name = "SmevUnifoServiceSOAP")
	public SmevUnifoService getSmevUnifoServiceSOAP() {
		// The port QName shares the service namespace, and the proxy returned implements
		// SmevUnifoService.
		return super.getPort(new QName("http://mirono.ru/SmevUnifoService/",
				"SmevUnifoServiceSOAP"), SmevUnifoService.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
	 *            on the proxy. Supported features not in the
	 *            <code>features</code> parameter will have their default values.
	 * @return returns SmevUnifoService
	 */
	@WebEndpoint(name = "SmevUnifoServiceSOAP")
	public SmevUnifoService getSmevUnifoServiceSOAP(WebServiceFeature... features) {
		return super.getPort(new QName("http://mirono.ru/SmevUnifoService/",
				"SmevUnifoServiceSOAP"), SmevUnifoService.class, features);
	}

	private static URL __getWsdlLocation() {
		// This rethrows the same stored instance on every call, so each later no-argument
		// construction fails in the same way.
		if (SMEVUNIFOSERVICE_EXCEPTION != null) {
			throw SMEVUNIFOSERVICE_EXCEPTION;
		}
		return SMEVUNIFOSERVICE_WSDL_LOCATION;
	}

}
