package com.peldelia.ext.infra.connection;

/**
 * An object that carries named attributes.
 */
public interface IAttributable {

	public void addAttribute(String name, Object value);

	public Object getAttribute(String name);
}
