/*
 * Prints a value as its time of day alone by clearing year, month, day and timezone before
 * formatting; parsing is inherited unchanged.
 */
package com.peldelia.infra.xsd.impl.xmlser.datatype;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Converts xsd:time values.
 */
public class TimeConverter extends CalendarConverter {
	void clearFields(XMLGregorianCalendar x) {
		x.setYear(DatatypeConstants.FIELD_UNDEFINED);
		x.setMonth(DatatypeConstants.FIELD_UNDEFINED);
		x.setDay(DatatypeConstants.FIELD_UNDEFINED);
		x.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
	}
}
