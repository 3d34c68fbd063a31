/*
 * Marker base for every metadata type; being Serializable lets metadata come back through the
 * remote JMX proxies that MetaDataHelper builds.
 */
package com.allavan.runtime.metadata;

import java.io.Serializable;

public interface IMetaData extends Serializable,Cloneable {

}
