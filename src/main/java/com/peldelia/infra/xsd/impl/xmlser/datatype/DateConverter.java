/*
 * Prints a value as its date alone by clearing the time and timezone fields before formatting;
 * parsing is inherited unchanged.
 */
package com.peldelia.infra.xsd.impl.xmlser.datatype;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Converts xsd:date values.
 */
public class DateConverter extends CalendarConverter {
	void clearFields(XMLGregorianCalendar x) {
		x.setTime(DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
		x.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
	}
}
