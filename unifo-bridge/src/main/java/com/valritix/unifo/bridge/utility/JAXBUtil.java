/*
 * Converts XML between DOM, string and JAXB-object forms using one JAXBContext, which is built
 * when the class loads. That context knows the UNIFO transfer message and both revisions of the
 * SMEV message types. Each marshalling or unmarshalling method first checks the context and throws
 * a JAXBException if it could not be built. Marshallers and unmarshallers are created per call,
 * while the context is shared. DomUtil relies on nodeToString to copy nodes.
 */
package com.valritix.unifo.bridge.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ru.ixberix.smev.rev110801.MessageDataType;
import ru.ixberix.smev.rev110801.MessageType;
import ru.ixberix.smev.rev110801.ObjectFactory;
import ru.mirono.smevunifoservice.UnifoTransferMsg;

public class JAXBUtil {
    private static final String JAXB_CONTEXT_IS_NULL = "JAXB context is null";
    /**
     * Stays null if creation fails, so later conversions fail with a JAXBException instead of a
     * class-loading error.
     */
    final static JAXBContext context = initContext ();

    /**
     * Registers both ObjectFactory classes and the message types, so elements of the transfer
     * message and of either SMEV revision can be read or written. On failure the exception is
     * dropped and null is returned.
     */
    private static JAXBContext initContext() {
        try {
        	 return JAXBContext.newInstance(UnifoTransferMsg.class,
                ObjectFactory.class,
                MessageType.class,
                MessageDataType.class,
                ru.ixberix.smev.rev111111.MessageDataType.class,
                ru.ixberix.smev.rev111111.ObjectFactory.class,
                ru.ixberix.smev.rev111111.MessageType.class);
        } catch (JAXBException e) {
            return null;
        }
    }
	
	/*
	 * Преобразовать DOM дерево в строку
	 */
	public static String nodeToString(Node node) throws TransformerException {
	    StringWriter sw = new StringWriter();
	    // A transformer with no stylesheet copies the node unchanged into the writer.
	    Transformer t = TransformerFactory.newInstance().newTransformer();
		t.transform(new DOMSource(node), new StreamResult(sw));
	    return sw.toString();
	}

    /**
     * The root element of the document decides which bound type is returned.
     */
    public static Object domToJaxbObject(Class cl, Document dom) throws JAXBException {

        if (context == null) {
            throw new JAXBException(JAXB_CONTEXT_IS_NULL);
        }
        Unmarshaller unMarshaller = context.createUnmarshaller();
        Object obj = unMarshaller.unmarshal(dom);
	    return obj;
    }

    public static Object xmlToJaxbObject(Class cl, String xml) throws JAXBException {
		// The string is encoded as UTF-8, so the parser does not depend on the platform's default
		// charset.
		InputStream in = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
        if (context == null) {
            throw new JAXBException(JAXB_CONTEXT_IS_NULL);
        }
        Unmarshaller unMarshaller = context.createUnmarshaller();
		// Binding to the given class makes JAXB read the root element as that type whatever its
		// tag name is. getValue then removes the JAXBElement wrapper.
		JAXBElement<Object> root = unMarshaller.unmarshal(new StreamSource(in), cl);
		return root.getValue();
	}

	/**
	 * Writes a complete UTF-8 XML string; the object must be something the context can marshal as
	 * a root element.
	 */
	public static String jaxbObjectToXml(Object obj) throws JAXBException, IOException {
        String xml = null;
		try {
            if (context == null) {
                throw new JAXBException(JAXB_CONTEXT_IS_NULL);
            }
			Marshaller marshaller = context.createMarshaller();
			StringWriter xout = new StringWriter();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

			marshaller.marshal(obj, xout);

			xml = xout.toString();
			xout.close();
		} catch (JAXBException e) {
			throw e;
		}
		catch (IOException e) {
			throw e;
		}
		return xml;
	}
	
	/**
	 * Преобразовать JAXBElement в строку
	 */
	public static <T> String jaxbObjectToStr(JAXBElement<T> jaxbObject) throws JAXBException, IOException  {
        String xml;
		try {
            if (context == null) {
                throw new JAXBException(JAXB_CONTEXT_IS_NULL);
            }
			Marshaller marshaller = context.createMarshaller();
			// Clears any schema, so the output is not validated while it is marshalled.
			marshaller.setSchema(null);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			// Fragment mode leaves out the XML declaration, and formatted output indents the text,
			// so the result can be embedded in a larger document.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
			StringWriter xout = new StringWriter();
			marshaller.marshal(jaxbObject, xout);
			xml = xout.toString();
			xout.close();
		} catch (JAXBException e) {
			throw e;
		}
		catch (IOException e) {
			throw e;
		}
		return xml;
	}
	
	/**
	 * Marshals the element into a fresh namespace-aware Document and returns it, with the element
	 * as its root.
	 */
	public static <T> Document jaxbObjectToDom(JAXBElement<T> jaxbObject) throws JAXBException, IOException, ParserConfigurationException, TransformerException  {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document xmlDom = dbf.newDocumentBuilder().newDocument();
        if (context == null) {
            throw new JAXBException(JAXB_CONTEXT_IS_NULL);
        }
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.marshal(jaxbObject, xmlDom);
	    TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(xmlDom), new StreamResult(sw));
        return xmlDom;
	}
	
	/*
	 * Получить из объекта документ
	 */
	public static Document jaxbObjectToDom(Class cl, Object obj) throws JAXBException, IOException, ParserConfigurationException, TransformerException {
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setNamespaceAware(true);
	    Document xmlDom = dbf.newDocumentBuilder().newDocument();
        if (context == null) {
            throw new JAXBException(JAXB_CONTEXT_IS_NULL);
        }
        // The wrapper is named after the class's simple name in the SmevUnifoService namespace, so
        // a UnifoTransferMsg object becomes a UnifoTransferMsg root element there. This lets
        // classes without a root annotation be marshalled.
        QName qName = new QName("http://mirono.ru/SmevUnifoService/", cl.getSimpleName());
        JAXBElement<Object> jaxBElement = new JAXBElement<Object>(qName, cl, obj);
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.marshal(jaxBElement, xmlDom);
	    TransformerFactory tf = TransformerFactory.newInstance();
        Transformer trans = tf.newTransformer();
        StringWriter sw = new StringWriter();
        trans.transform(new DOMSource(xmlDom), new StreamResult(sw));
        return xmlDom;
	}
}
