package com.peldelia.ext.data.sdo;

import commonj.sdo.Type;

/**
 * An SDO type with the name of the entity it describes.
 */
public interface ExtendedType extends Type {
	/**
	 * The type's URI and name joined by a dot, e.g. "com.example.Order".
	 */
	String getEntityName();
}
