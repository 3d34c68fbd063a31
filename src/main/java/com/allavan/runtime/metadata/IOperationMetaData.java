/*
 * A named operation with the type metadata of its parameters and its return values.
 */
package com.allavan.runtime.metadata;

public interface IOperationMetaData extends IMetaData {
    public String getName();
    public ITypeMetaData[] getParameterTypes();
    public ITypeMetaData[] getReturnTypes();
}
