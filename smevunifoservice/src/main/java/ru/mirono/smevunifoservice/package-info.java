/**
 * Puts the package in that namespace and qualifies its local elements with it.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://mirono.ru/SmevUnifoService/", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package ru.mirono.smevunifoservice;
