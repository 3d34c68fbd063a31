package com.peldelia.ext.infra.xsd.node;

import org.w3c.dom.Element;

/**
 * A parsed schema document.
 */
public interface IXSDNode {
	/**
	 * The schema element.
	 */
	Element getElement();
}
