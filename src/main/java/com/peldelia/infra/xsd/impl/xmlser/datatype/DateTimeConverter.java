/*
 * Clears no field, so the printed text keeps the date, the time and the timezone offset.
 */
package com.peldelia.infra.xsd.impl.xmlser.datatype;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Converts xsd:dateTime values.
 */
public class DateTimeConverter extends CalendarConverter {
	void clearFields(XMLGregorianCalendar x) {
	}
}
