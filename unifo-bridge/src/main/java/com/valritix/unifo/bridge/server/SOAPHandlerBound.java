/*
 * Turns each inbound request into a signed message, forwards it to an external system and hands
 * back that system's reply, or an error body, as the response. handleMessage first reads the
 * target URL, the isGisGMP flag and the base64 ReqSrc and source fields from the incoming
 * envelope. For a GIS GMP request carrying ReqSrc, the decoded ReqSrc becomes the message to sign.
 * Otherwise the decoded source payload is put into the body. The transferRequest wrapper is then
 * removed, the crypto service adds the SMEV signature, and SoapUtil sends the result. When
 * sign.smev.request.check is true, the reply's signature is verified before the reply is used.
 */
package com.valritix.unifo.bridge.server;

import com.valritix.unifo.bridge.parser.Parser;
import com.valritix.unifo.bridge.utility.Base64Util;
import com.valritix.unifo.bridge.utility.PropertyUtil;
import com.valritix.unifo.bridge.utility.SoapUtil;
import com.valritix.unifo.bridge.xsd.model.UnifoBridgeError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ru.dravevel.cryptoservice._1.CheckSmevHeaderSecurityResponse;
import ru.dravevel.cryptoservice._1.CryptoServiceClient;

public class SOAPHandlerBound implements SOAPHandler<SOAPMessageContext> {

	/**
	 * Error codes and descriptions for the UnifoBridgeError reply: 28 for a failure while handling
	 * or forwarding the request, 27 when the check of the external reply's signature fails.
	 */
	private static final String COMMON_ERROR_CODE = "28";
	private static final String COMMON_ERROR_DESC = "Ошибка вызова внешней системы";
	private static final String SIGNATURE_ERROR_CODE = "27";
	private static final String SIGNATURE_ERROR_DESC = "Произошла ошибка при проверке ЭЦП. Ваш запрос не был обработан.";
	private static final String UTF8 = "UTF-8";

	private static Logger log = LoggerFactory.getLogger(SOAPHandlerBound.class);

	public SOAPHandlerBound() throws Exception {
	}

	/**
	 * Claims no SOAP header blocks, so this handler marks no mustUnderstand header as understood.
	 */
	public Set<QName> getHeaders() {
		return Collections.emptySet();
	}

	/**
	 * Always returns false. On an inbound request, JAX-WS then stops inbound processing, skips the
	 * endpoint and sends the context's current message back as the response. Whatever this method
	 * leaves in the context, the external reply or an error body, is therefore what the caller
	 * receives.
	 */
	public boolean handleMessage(SOAPMessageContext messageContext) {
		// Holds the signed request once signing has run; the error replies take their
		// UnifoTransferMsg from it.
		byte[] inputSource = null;
		try {
			SOAPPart soapPart = messageContext.getMessage().getSOAPPart();
			SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
			log.info("unifo-bridge-stub-impl: {}", nodeToString(soapEnvelope));
			SOAPBody body = soapEnvelope.getBody();
			Boolean outboundProperty = (Boolean) messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

			// A response on its way out is only logged. Returning false stops the rest of the
			// outbound chain, but the message is still sent.
			if (outboundProperty) {
				log.debug("Outbound message: " + nodeToString(soapEnvelope));
				return false;
			}

			// If there is no url element, this throws and handling continues in the general catch
			// below.
			String url = Parser.getInstance().getExtSystemUrl(nodeToString(soapEnvelope).getBytes(UTF8));
			String isGisGMP = "";
			// The flag is optional. If it is absent, the lookup's exception is logged and the flag
			// stays empty, which counts as not GIS GMP.
			try {
			    isGisGMP = Parser.getInstance().getNodeByName(nodeToString(soapEnvelope).getBytes(UTF8), "isGisGMP");
			} catch (Exception ex) {
                log.error(ex.getMessage(), ex);
			}
			String originalSoap = null;
			// ReqSrc is optional too: any exception while finding or decoding it leaves
			// originalSoap null, and nothing is logged.
			try {
				originalSoap = new String(Base64Util.Base64Decode(Parser.getInstance().getNodeByName(nodeToString(soapEnvelope).getBytes(UTF8), "ReqSrc")), UTF8);
			} catch (Exception ex) {
				// do nothing
			}
			// The body is rebuilt from source unless isGisGMP is exactly true and ReqSrc was also
			// read. For example, isGisGMP of TRUE with ReqSrc present still takes this branch,
			// because the comparison is case-sensitive.
			if (!isGisGmp(isGisGMP) || originalSoap == null) {
				
				// Change SOAP message
				Document newBody =
	                    parse(Base64Util.Base64Decode(Parser.getInstance().getNodeByName(
	                            nodeToString(soapEnvelope).getBytes(UTF8), "source")));
				// addDocument appends the parsed root element to the body beside its existing
				// content, and saveChanges then commits the edited message.
				body.addDocument(newBody);
				log.debug(nodeToString(body));
				messageContext.getMessage().saveChanges();
			}
			// Get the message
            Node resp = body.getElementsByTagNameNS("http://www.garvevel.com/unifoBridge/", "transferRequest").item(0);
			// Delete transport Info 
			if (resp != null) {
				// Removing the wrapper leaves only the payload to be signed. Without this element,
				// the RuntimeException below sends the request to the runtime catch. The removal
				// also runs in the GIS GMP branch, where the signed ReqSrc later replaces the
				// whole SOAP part.
				resp.getParentNode().removeChild(resp);
			} else {
		        throw new RuntimeException("Unknown type message");
			}

			CryptoServiceClient cryptoSrvClient;
			byte[] signedBytes = null;
			
			// The crypto service client is looked up by the name in property otr.sign.service. The
			// same name is used for the reply check below.
			cryptoSrvClient = CryptoServiceClient.getInstance(PropertyUtil.getInstance().getProperty("otr.sign.service"));
			// SMEV sign
			signedBytes = cryptoSrvClient.getService().createSmevHeaderSecurity(
			        isGisGmp(isGisGMP) && originalSoap != null ? originalSoap.getBytes(UTF8)
                            : nodeToString(soapEnvelope).getBytes(UTF8));
			// Stored before the SOAP part is replaced, so that the error branches can read the
			// UnifoTransferMsg from the signed bytes.
			inputSource = signedBytes;
			// The signed bytes are parsed again and replace the whole SOAP part, so only what was
			// signed is sent.
			messageContext.getMessage().getSOAPPart().setContent(new DOMSource(parse(signedBytes)));

			messageContext.getMessage().saveChanges();
			log.debug("Sending to external system message: \n {}",
			        nodeToString(messageContext.getMessage().getSOAPPart().getEnvelope()));
			// The reply returned by sendSoapEnvelope becomes the context's message only after the
			// check below passes.
			SoapUtil su = SoapUtil.getInstance();
			// Send message to external system
			SOAPMessage sm = su.sendSoapEnvelope(url, messageContext.getMessage());
			// Получаем ответ и проверяем  подпись
			boolean isValid = true;
			// if SIGN.SMEV.REQUEST.CHECK = true verify SMEV sign else not verify
			if (PropertyUtil.getInstance().getProperty("sign.smev.request.check").equalsIgnoreCase("true")) {
			    // The reply is serialized and checked only when sign.smev.request.check equals
			    // true in any letter case. Otherwise isValid stays true and the reply is accepted
			    // as it is.
			    CheckSmevHeaderSecurityResponse checkResultResponse = 
			            CryptoServiceClient.getInstance(PropertyUtil.getInstance().getProperty("otr.sign.service"))
			            .getService().checkSmevHeaderSecurity(nodeToString(sm.getSOAPPart().getEnvelope()).getBytes(UTF8));
			    // Only a result code of VALID, in any letter case, counts as a good signature; any
			    // other code is treated as invalid.
			    isValid = "VALID".equalsIgnoreCase(checkResultResponse.getResultCode());
			}
			if (!isValid) {
				// The code-27 error replaces the request's body contents and goes back as the
				// response instead of the external reply.
				UnifoBridgeError bridgeError = new UnifoBridgeError();
				Document doc = bridgeError.errorCreate(Parser.getUnifoTransferMsg(inputSource), SIGNATURE_ERROR_CODE,
				        SIGNATURE_ERROR_DESC);
				messageContext.getMessage().getSOAPPart().getEnvelope().getBody().removeContents();
				messageContext.getMessage().getSOAPPart().getEnvelope().getBody().addDocument(doc);
				messageContext.getMessage().saveChanges();
				log.debug("Signaure external system don't valid: \n"
				        + nodeToString(messageContext.getMessage().getSOAPPart().getEnvelope()));
				return false;
			} else {
				log.info("Receive from external system : \n" + nodeToString(sm.getSOAPPart().getEnvelope()));
				// The external reply becomes the context's message, and the return false at the
				// end sends it back to the caller.
				messageContext.setMessage(sm);
			}
		} catch (RuntimeException re) {
			// A runtime failure, such as a missing transferRequest, gets a code-28 error body that
			// replaces the current body contents. If building that body fails as well, the failure
			// is only logged and the message is left unchanged.
			log.error(re.getMessage(), re);
			UnifoBridgeError bridgeError = new UnifoBridgeError();
			try {
				log.error(re.getMessage(), re);
				Document doc = bridgeError.errorCreate(Parser.getUnifoTransferMsg(inputSource), COMMON_ERROR_CODE,
				        COMMON_ERROR_DESC);
				messageContext.getMessage().getSOAPPart().getEnvelope().getBody().removeContents();
				messageContext.getMessage().getSOAPPart().getEnvelope().getBody().addDocument(doc);
				messageContext.getMessage().saveChanges();
				log.debug(nodeToString(messageContext.getMessage().getSOAPPart().getEnvelope()));
			} catch (Exception e) {
				log.error("Error create UnifoBridgeError: ", e);
			}
		} catch (Exception exc) {
			// Builds the same code-28 reply for checked exceptions, such as a missing url or
			// source element or a parse failure.
			log.error(exc.getMessage(), exc);
			UnifoBridgeError bridgeError = new UnifoBridgeError();
			try {
				Document doc = bridgeError.errorCreate(Parser.getUnifoTransferMsg(inputSource), COMMON_ERROR_CODE,
				        COMMON_ERROR_DESC);
				messageContext.getMessage().getSOAPPart().getEnvelope().getBody().removeContents();
				messageContext.getMessage().getSOAPPart().getEnvelope().getBody().addDocument(doc);
				messageContext.getMessage().saveChanges();
				log.debug(nodeToString(messageContext.getMessage().getSOAPPart().getEnvelope()));
			} catch (Exception e) {
				log.error("Error create UnifoBridgeError: ", e);
			}
		}
		return false;
	}

	/**
	 * Only the exact, case-sensitive string true counts; null and the empty string give false.
	 */
	private boolean isGisGmp(String isGisGMP) {
		return "true".equals(isGisGMP);
	}

	/**
	 * Only logs the fault. Returning true lets fault processing continue through the chain.
	 */
	public boolean handleFault(SOAPMessageContext messageContext) {

		try {
			log.debug("handleFault:" + nodeToString(messageContext.getMessage().getSOAPPart().getEnvelope()));
		} catch (SOAPException e) {
			log.error(e.getMessage(), e);
		}
		return true;
	}

	public void close(MessageContext messageContext) {

	}

	/**
	 * On a transform failure this logs and returns the text written so far, which may be empty,
	 * instead of throwing. The Parser lookups then get that text as their input.
	 */
	private String nodeToString(Node node) {
		StringWriter sw = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException te) {
			log.error("nodeToString Transformer Exception");
		}
		return sw.toString();
	}

	/**
	 * Parses raw bytes into a namespace-aware DOM. Both the decoded source payload and the signed
	 * message go through here.
	 */
	private Document parse(byte[] bt) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();
		dbfDoc.setNamespaceAware(true);
		// Reject DOCTYPE declarations so no external entities get resolved
		dbfDoc.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(bt));
	}

}
