/*
 * Callbacks for a SOAP client: one each for the outgoing request, the incoming response and a
 * failure, given endpoint URL, service, port and operation names.
 */
package com.peldelia.ext.infra.wsclient;

import javax.xml.soap.SOAPMessage;

import java.net.URL;

public interface MessageHandler {

	void onIncomingMessage(URL url, String serviceName, String portName, String operationName, SOAPMessage response);

	void onOutcomingMessage(URL url, String serviceName, String portName, String operationName, SOAPMessage request);

	void onException(URL url, String serviceName, String portName, String operationName, SOAPMessage response, Throwable exception);

}
