/*
 * Each call returns a new, empty registry that shares nothing with the others.
 */
package com.peldelia.ext.infra.xsd.model;

/**
 * Creates namespace registries.
 */
public class NamespacesFactory {
	public static INamespaces create() {
		return new Namespaces();
	}
}
