/*
 * Pulls values out of XML messages given as bytes. Each lookup method parses the bytes into a
 * namespace-aware DOM with DOCTYPE declarations rejected, takes the first element matching a name,
 * and returns one of three things: its text, its serialized markup or, for UnifoTransferMsg, an
 * object unmarshalled through JAXBUtil. When the element is missing, each lookup throws a plain
 * Exception whose message carries the whole document as serialized by nodeToString. The instance
 * methods keep no state, so the shared object from getInstance only gives callers something to
 * call them on.
 */
package com.valritix.unifo.bridge.parser;

import com.valritix.unifo.bridge.utility.JAXBUtil;
import com.sun.xml.bind.v2.util.DataSourceSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ru.mirono.smevunifoservice.UnifoTransferMsg;

public class Parser {

	private static final String UNIFO_TRANSFER_MSG = "UnifoTransferMsg";
	private static final String HTTP_MIRONO_RU_SMEV_UNIFO_SERVICE_NS = "http://mirono.ru/SmevUnifoService/";
	private static final String DISALLOW_DOCTYPE_FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	/**
	 * Created on the first getInstance call. Being protected and non-final, it can also be set
	 * from this package or a subclass, and getInstance then returns that object.
	 */
	protected static Parser instance = null;
	private static Logger log = LoggerFactory.getLogger(Parser.class);

	/**
	 * Synchronized so that two threads making the first call at the same time still share one
	 * instance.
	 */
	public synchronized static Parser getInstance() {
		if (instance == null) {
			instance = new Parser();
		}
		return instance;
	}

	/**
	 * Static, unlike the other lookups. It matches on namespace URI and local name, so the element
	 * is found whatever prefix the message gives it. Only the first match is used.
	 */
	public static UnifoTransferMsg getUnifoTransferMsg(byte[] source) throws Exception {
		DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();
		dbfDoc.setNamespaceAware(true);
		// Reject DOCTYPE declarations so no external entities get resolved
		dbfDoc.setFeature(DISALLOW_DOCTYPE_FEATURE, true);
		Document doc = dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(source));
		Node node = null;
		if ((node = doc.getElementsByTagNameNS(HTTP_MIRONO_RU_SMEV_UNIFO_SERVICE_NS, UNIFO_TRANSFER_MSG).item(0)) != null) {
			// The element is serialized back to markup without an XML declaration, and that string
			// is unmarshalled as UnifoTransferMsg.
			return (UnifoTransferMsg) JAXBUtil.xmlToJaxbObject(UnifoTransferMsg.class, nodeToString(node));
		} else {
			// The whole parsed document goes into the exception text, so a large input gives a
			// long message.
			throw new Exception("Unknown input Object: " + nodeToString(doc));
		}
	}

	public String getExtSystemUrl(byte[] source) throws TransformerException, Exception {
		DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();
		dbfDoc.setNamespaceAware(true);
		dbfDoc.setFeature(DISALLOW_DOCTYPE_FEATURE, true);
		Document doc = dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(source));
		Node node = null;
		// getElementsByTagName compares the element's qualified name, so a prefixed element such
		// as ns:url is not found here. For an element with children, getTextContent joins all of
		// their text.
		if ((node = doc.getElementsByTagName("url").item(0)) != null) {
			return node.getTextContent();
		} else {
			throw new Exception("Unknown input Object: " + nodeToString(doc));
		}
	}

	public String getExtSystemName(byte[] source) throws TransformerException, Exception {
		DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();
		dbfDoc.setNamespaceAware(true);
		dbfDoc.setFeature(DISALLOW_DOCTYPE_FEATURE, true);
		Document doc = dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(source));
		Node node = null;
		if ((node = doc.getElementsByTagName("system").item(0)) != null) {
			// Unlike getExtSystemUrl and getNodeByName, this returns the element's markup with its
			// tags, not just its text.
			return nodeToString(node);
		} else {
			throw new Exception("Unknown input Object: " + nodeToString(doc));
		}
	}

	public String getNodeByName(byte[] source, String name) throws TransformerException, Exception {
		DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();
		dbfDoc.setNamespaceAware(true);
		dbfDoc.setFeature(DISALLOW_DOCTYPE_FEATURE, true);
		Document doc = dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(source));
		Node node = null;
		// Uses the same qualified-name match as getExtSystemUrl, with the name supplied by the
		// caller. For example, name ReqSrc gives the text of the first unprefixed ReqSrc element.
		if ((node = doc.getElementsByTagName(name).item(0)) != null) {
			return node.getTextContent();
		} else {
			throw new Exception("Unknown input Object: " + nodeToString(doc));
		}
	}

	/**
	 * Only a DataSourceSource is parsed; any other Source, or null, gives null. Its stream must be
	 * a ByteArrayInputStream, or the cast throws ClassCastException.
	 */
	protected Document SourceToDocument(Source source) throws SAXException, IOException, ParserConfigurationException {
		Document doc = null;
		if (source instanceof DataSourceSource) {
			DataSourceSource datasource = (DataSourceSource) source;
			ByteArrayInputStream inputStream = (ByteArrayInputStream) datasource.getInputStream();
			DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();
			dbfDoc.setNamespaceAware(true);
			dbfDoc.setFeature(DISALLOW_DOCTYPE_FEATURE, true);
			doc = dbfDoc.newDocumentBuilder().parse(inputStream);

		}
		return doc;
	}

	/**
	 * Writes the node and its whole subtree as markup without an XML declaration, using an
	 * identity transformer. A transform failure is passed on to the caller.
	 */
	private static String nodeToString(Node node) throws TransformerException {
		StringWriter sw = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException te) {
			throw te;
		}
		return sw.toString();
	}
}
