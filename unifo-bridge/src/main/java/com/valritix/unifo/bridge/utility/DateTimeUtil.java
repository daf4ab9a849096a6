/*
 * Converts a java.util.Date to an XMLGregorianCalendar for xs:dateTime values, going through a
 * GregorianCalendar in the default time zone.
 */
package com.valritix.unifo.bridge.utility;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class DateTimeUtil {

    /**
     * Преобразовать дату в xs:dateTime
     */
    public static XMLGregorianCalendar date2GregorianDateTime(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        } catch (DatatypeConfigurationException e) {
            // If no DatatypeFactory can be created, the error is rethrown unchecked, so callers
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
