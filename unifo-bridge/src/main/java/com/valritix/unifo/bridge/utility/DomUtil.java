/*
 * Copies a DOM node into a new, standalone, namespace-aware Document by turning it into text and
 * parsing that text back.
 */
package com.valritix.unifo.bridge.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DomUtil {
    public static Document nodeToDom(Node node) throws  UnsupportedEncodingException,
            SAXException, IOException, ParserConfigurationException,
            TransformerException {
        DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();
        dbfDoc.setNamespaceAware(true);
        // The node is serialized by JAXBUtil.nodeToString and reparsed from its UTF-8 bytes, so
        // the result shares no nodes with the input. Namespace awareness keeps each element's
        // namespace bound after parsing.
        return dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(JAXBUtil.nodeToString(node).getBytes("UTF-8")));
    }

    private static Document parse(byte[] bt) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();
        dbfDoc.setNamespaceAware(true);
        return dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(bt));
    }
}
