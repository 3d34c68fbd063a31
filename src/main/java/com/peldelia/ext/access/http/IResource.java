/*
 * Represents a web resource as its full content in a byte array.
 */
package com.peldelia.ext.access.http;

import java.io.IOException;

/**
 * Web资源
 */
public interface IResource {

	byte[] getBytes() throws IOException;
}
