/*
 * One page-flow action, with its parameter types and matching parameter names.
 */
package com.allavan.runtime.metadata;

public interface IPageFlowActionMetaData extends IMetaData {
    public String getName();
    public ITypeMetaData[] getParameterMetaDatas();
    public String[] getParameterNames();
}
