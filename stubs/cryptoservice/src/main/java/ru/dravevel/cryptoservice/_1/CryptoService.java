/*
 * Envelopes are parsed with a namespace-aware DOM parser that rejects a DOCTYPE. Body and Header
 * are found as direct children in the envelope's own namespace. Signing uses the one RSA 2048-bit
 * key pair made when the instance is built: it tags the Body with wsu:Id "body", adds a Header
 * when there is none, appends the signature inside a new wsse:Security element and serialises the
 * document. Checking looks only at the first Signature element in the document.
 */
package ru.dravevel.cryptoservice._1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Collections;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the crypto service port. Signs the SOAP Body of an envelope with an XML Signature
 * (key pair made in-process, public key carried as KeyValue) in a wsse:Security header, and checks
 * such a signature.
 */
public class CryptoService {

    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    private static final String BODY_ID = "body";

    private final XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
    private final KeyPair keyPair;

    CryptoService() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] createSmevHeaderSecurity(byte[] soapEnvelope) {
        try {
            Document doc = parse(soapEnvelope);
            Element envelope = doc.getDocumentElement();
            Element body = child(envelope, "Body");
            body.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:wsu", WSU);
            body.setAttributeNS(WSU, "wsu:Id", BODY_ID);
            body.setIdAttributeNS(WSU, "Id", true);
            Element header = child(envelope, "Header");
            if (header == null) {
                header = doc.createElementNS(envelope.getNamespaceURI(), envelope.getPrefix() + ":Header");
                envelope.insertBefore(header, body);
            }
            Element security = doc.createElementNS(WSSE, "wsse:Security");
            header.appendChild(security);

            Reference reference = factory.newReference("#" + BODY_ID,
                    factory.newDigestMethod(DigestMethod.SHA256, null),
                    Collections.singletonList(factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
                    null, null);
            SignedInfo signedInfo = factory.newSignedInfo(
                    factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                    factory.newSignatureMethod(RSA_SHA256, null), Collections.singletonList(reference));
            KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
            KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(keyInfoFactory.newKeyValue(keyPair.getPublic())));
            factory.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(keyPair.getPrivate(), security));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("Signing failed: " + e.getMessage(), e);
        }
    }

    /**
     * "VALID" only when a signature is there, its one reference is the Body and it validates with
     * the key it carries; anything else is "INVALID".
     */
    public CheckSmevHeaderSecurityResponse checkSmevHeaderSecurity(byte[] soapEnvelope) {
        try {
            Document doc = parse(soapEnvelope);
            Element body = child(doc.getDocumentElement(), "Body");
            NodeList signatures = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
            if (signatures.getLength() > 0 && body.hasAttributeNS(WSU, "Id")) {
                body.setIdAttributeNS(WSU, "Id", true);
                DOMValidateContext context = new DOMValidateContext(new KeyValueSelector(), signatures.item(0));
                XMLSignature signature = factory.unmarshalXMLSignature(context);
                String bodyRef = "#" + body.getAttributeNS(WSU, "Id");
                if (signature.getSignedInfo().getReferences().size() == 1
                        && bodyRef.equals(((Reference) signature.getSignedInfo().getReferences().get(0)).getURI())
                        && signature.validate(context)) {
                    return new CheckSmevHeaderSecurityResponse("VALID");
                }
            }
        } catch (Exception e) {
            // an envelope that can't be read carries no valid signature
        }
        return new CheckSmevHeaderSecurityResponse("INVALID");
    }

    private static Document parse(byte[] bytes) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())
                    && parent.getNamespaceURI().equals(n.getNamespaceURI())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static class KeyValueSelector extends KeySelector {
        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, javax.xml.crypto.AlgorithmMethod method,
                javax.xml.crypto.XMLCryptoContext context) throws KeySelectorException {
            for (Object content : keyInfo.getContent()) {
                if (content instanceof KeyValue) {
                    try {
                        final PublicKey key = ((KeyValue) content).getPublicKey();
                        return new KeySelectorResult() {
                            public java.security.Key getKey() {
                                return key;
                            }
                        };
                    } catch (java.security.KeyException e) {
                        throw new KeySelectorException(e);
                    }
                }
            }
            throw new KeySelectorException("No KeyValue in the signature");
        }
    }
}
