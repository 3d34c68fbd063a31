/*
 * An ExceptionDataSource whose stored error is an EOSRuntimeException with code NO_L7E_13102002,
 * carrying the data source name as its argument.
 */
package com.peldelia.common.connection.impl.datasource.ext;

import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.common.connection.ExceptionConstant;

public class UnlicensedDataSource extends ExceptionDataSource {

    public UnlicensedDataSource(String datasourceName) {
        super(new EOSRuntimeException(ExceptionConstant.NO_L7E_13102002, (Object[]) new String[] { datasourceName }));
    }
}
