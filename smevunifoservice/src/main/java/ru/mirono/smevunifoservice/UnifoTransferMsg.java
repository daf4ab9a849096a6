package ru.mirono.smevunifoservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;choice>
 * 				&lt;group ref="{http://smev.ixberix.ru/rev110801}Message"/>
 * 				&lt;group ref="{http://smev.ixberix.ru/rev111111}MessageData"/>
 * 				&lt;group ref="{http://smev.ixberix.ru/rev110801}MessageData"/>
 * 				&lt;group ref="{http://smev.ixberix.ru/rev111111}Message"/>
 * 			&lt;/choice>
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content" })
@XmlRootElement(name = "UnifoTransferMsg")
public class UnifoTransferMsg {

	// Elements stay wrapped in JAXBElement so their name and namespace are kept: Message and
	// MessageData each exist in both rev110801 and rev111111, and the value type alone would not
	// tell them apart. List order follows element order in the document.
	@XmlElementRefs({
			@XmlElementRef(name = "Message", namespace = "http://smev.ixberix.ru/rev110801", type = JAXBElement.class),
			@XmlElementRef(name = "MessageData", namespace = "http://smev.ixberix.ru/rev111111", type = JAXBElement.class),
			@XmlElementRef(name = "MessageData", namespace = "http://smev.ixberix.ru/rev110801", type = JAXBElement.class),
			@XmlElementRef(name = "Message", namespace = "http://smev.ixberix.ru/rev111111", type = JAXBElement.class) })
	protected List<JAXBElement<?>> content;

	/**
	 * Gets the value of the content property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the content property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getContent().add(newItem);
	 * </pre>
	 * 
	 */
	public List<JAXBElement<?>> getContent() {
		// The list is created on first access, so callers never get null. Input with none of these
		// elements yields an empty list.
		if (content == null) {
			content = new ArrayList<JAXBElement<?>>();
		}
		return this.content;
	}

}
