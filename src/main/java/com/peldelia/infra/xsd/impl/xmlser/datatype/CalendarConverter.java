package com.peldelia.infra.xsd.impl.xmlser.datatype;

import com.allavan.infra.xsd.IConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Converts the date and time types: a Date or Calendar is written in the fields that the type
 * keeps, a Date is read.
 */
abstract class CalendarConverter implements IConverter {
	public String print(Object value) {
		GregorianCalendar cal = new GregorianCalendar();
		if (value instanceof Calendar) {
			cal.setTimeInMillis(((Calendar) value).getTimeInMillis());
		} else {
			cal.setTime((Date) value);
		}
		XMLGregorianCalendar x = factory().newXMLGregorianCalendar(cal);
		clearFields(x);
		return x.toXMLFormat();
	}

	public Object parse(String text) {
		return factory().newXMLGregorianCalendar(text.trim()).toGregorianCalendar().getTime();
	}

	/**
	 * Leaves out the fields that the type does not have.
	 */
	abstract void clearFields(XMLGregorianCalendar x);

	private static DatatypeFactory factory() {
		try {
			return DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
