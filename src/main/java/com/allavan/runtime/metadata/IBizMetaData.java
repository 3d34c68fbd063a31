/*
 * Extends operation metadata with the owning contribution and named parameters and return values.
 */
package com.allavan.runtime.metadata;

public interface IBizMetaData extends IOperationMetaData {
    IContributionMetaData getContributionMetaData();

    String[] getParameterNames();

    String[] getReturnNames();
}
