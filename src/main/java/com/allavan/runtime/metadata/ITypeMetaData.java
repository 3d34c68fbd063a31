/*
 * Describes a parameter or return type, marked by TypeMode as an SDO or Java type, with its Java
 * class name, entity name and whether it is an array.
 */
package com.allavan.runtime.metadata;

public interface ITypeMetaData extends IMetaData {
    public static enum TypeMode {
        sdo, java,
    }

    public TypeMode getMode();

    public String getJavaClassName();

    public String getEntityName();

    public boolean isArray();
}
