/*
 * Builds, caches and queries per-service configurations used for Aegis serialization.
 * getServiceContext is the entry point. On first use of a service name it opens the file at the
 * given path and builds a ServiceConfiguration with the target namespace from ServiceQNameHelper.
 * It then fills that configuration by reflecting over the service class through
 * ServiceConfigurationInitializer and caches it under the name. Every lookup method goes through
 * getServiceContext, finds the operation by method name, and reads one parameter by index or by
 * name, returning either its schema type QName or its declared data object type.
 */
package com.peldelia.ext.sca.serialize.aegis;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.sca.serialize.ExceptionConstant;
import com.peldelia.ext.sca.serialize.SerializeException;
import com.peldelia.sca.serialize.aegis.Method;
import com.peldelia.sca.serialize.aegis.Parameter;
import org.codehaus.xfire.aegis.type.Type;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * 描述: service QName 获得helper.<br>
 */

public class ServiceConfigurationHelper {
	private static Logger logger = TraceLoggerFactory
	.getLogger(ServiceConfigurationHelper.class);
	/*
	 * 支持并发
	 */
	private static Map<String,ServiceConfiguration> contextCache=new ConcurrentHashMap<String,ServiceConfiguration>();
	/**
	 * remove 某个ServiceContext.
	 * @param serviceContextName
	 */
	public static void revmoveServiceContext(String serviceContextName){
		// After removal, the next getServiceContext for that name reads the file and reflects over
		// the class again.
		contextCache.remove(serviceContextName);
	}
	/**
	 * Returns the cached configuration of the service, building and caching it on first use.
	 * @param serviceName
	 * @param servicePath
	 * @param clazz
	 * @return
	 */
	public static ServiceConfiguration getServiceContext(String serviceName, String servicePath,
			Class clazz) {
		ServiceConfiguration sc = null;
		// A cached entry is returned without reading the file or looking at servicePath and clazz.
		if (contextCache.containsKey(serviceName)) {
			sc = contextCache.get(serviceName);
		} else {
			String qName = ServiceQNameHelper
					.getTargetNameSpace(serviceName);
			InputStream in = null;
			try {
				in = getAegisFileInputStream(servicePath);
				sc = new ServiceConfiguration(serviceName, qName, in);
				// The configuration is cached only after init returns, so an exception from the
				// constructor or from init leaves nothing cached and the next call tries again.
				ServiceConfigurationInitializer.init(sc, clazz);
				contextCache.put(serviceName, sc);
			} catch (FileNotFoundException e) {
				logger.error("File " + servicePath + " not exit ", e);
				// A missing file becomes a SerializeException carrying the path as its message
				// argument.
				throw new SerializeException(ExceptionConstant.SCA_20200009,
						new Object[]{servicePath}, e);
			}finally{
				// The stream is closed before returning, on success or failure. A failing close is
				// swallowed so that it cannot replace the result or the first exception.
				if (in!=null) {
					try {
						in.close();
					} catch (IOException e) {
						// ignored
					}
				}
			}
		}
		return sc; 
	}
	
	/**
	 * 
	 * @param servicePath
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static InputStream getAegisFileInputStream(String servicePath) throws FileNotFoundException {
		InputStream in = null;
		// exist?
		if (servicePath != null) {
			in = new FileInputStream(servicePath);
		}
		return in;
	}

	/**
	 *  get namespace by serviceName and methodName and parameter index
	 * @param serviceName
	 * @param servicePath
	 * @param clazz
	 * @param methodName
	 * @param index
	 * @return 
	 */
	public static QName getNameSpace(String serviceName,String servicePath, Class clazz, String methodName,int index) {
		
		ServiceConfiguration sc = getServiceContext(serviceName,servicePath,clazz);
		if (sc == null) {
			logger.error("context of " + serviceName + " not exit ");
			throw new SerializeException(ExceptionConstant.SCA_20200010, new Object[]{serviceName});
		}
		// An unknown method name raises SCA_20200011 with the service and method names.
		OperationContext oc = sc.getOperationContext(methodName);
		if (oc == null) {
			logger.error("not found the method " + methodName + " on service  " + serviceName);
			throw new SerializeException(ExceptionConstant.SCA_20200011,new Object[]{serviceName,methodName});
		}
		// Indexes follow ServiceConfigurationInitializer: inputs count from 0, return values from
		// -1 downward, and declared exceptions from 1000. For a method with one argument, index 0
		// is the argument and -1 the result.
		Type type = oc.getParameterType(index);
		if (type == null) {
			// No registered type at the index gives null rather than an exception, as for a raw
			// Collection parameter.
			return null;
		}
		// The result is the schema QName of the Aegis type, carrying both its namespace URI and
		// local name.
		return type.getSchemaType();
	}

	/**
	 *  get namespace by serviceName and methodName and parameter name
	 * @param serviceName
	 * @param servicePath
	 * @param clazz
	 * @param methodName
	 * @param name
	 * @return 
	 */
	public static QName getNameSpace(String serviceName,String servicePath, Class clazz,
			String methodName, String name) {
		ServiceConfiguration sc =getServiceContext(serviceName,servicePath,clazz);
		if (sc == null) {
			logger.error("context of " + serviceName + " not exit ");
			throw new SerializeException(ExceptionConstant.SCA_20200010, new Object[]{serviceName});
		}
		OperationContext oc = sc.getOperationContext(methodName);
		if (oc == null) {
			logger.error("not found the method " + methodName + " on service  " + serviceName);
			throw new SerializeException(ExceptionConstant.SCA_20200011,new Object[]{serviceName,methodName});
		}
		// The parameter is found by its registered name, such as "in0" for the first argument or
		// "out1" for the first return value, as named by ServiceConfigurationInitializer.
		Type type = oc.getParameterType(name);
		if (type == null) {
			return null;
		}
		return type.getSchemaType();
	}
	
	/**
	 * get the dataObjectType on methods
	 * @param serviceName
	 * @param servicePath
	 * @param clazz
	 * @param methodName
	 * @param parameterName
	 * @return
	 */
	public static String getDataObjectType(String serviceName,String servicePath, Class clazz,
			String methodName, String parameterName){
		ServiceConfiguration sc =getServiceContext(serviceName,servicePath,clazz);
		if (sc == null) {
			logger.error("context of " + serviceName + " not exit ");
			throw new SerializeException(ExceptionConstant.SCA_20200010, new Object[]{serviceName});
		}
		// Uses the Method read from the service file rather than the reflected OperationContext.
		// Its parameter map is keyed by parameter name.
		Method method = sc.getMethod(methodName);
		if (method == null) {
			logger.error("not found the method " + methodName + " on service  " + serviceName);
			throw new SerializeException(ExceptionConstant.SCA_20200011,new Object[]{serviceName,methodName});
		}	
		// A name the file does not declare gives null.
		Parameter p = (Parameter) method.getParameters().get(parameterName);
		if(p!=null){
			return p.getDataObjectType();
		}		
		return null;
	}
	
	/**
	 * get the dataObjectType on methods
	 * @param serviceName
	 * @param servicePath
	 * @param clazz
	 * @param methodName
	 * @param parameterIndex
	 * @return
	 */
	public static String getDataObjectType(String serviceName,String servicePath, Class clazz,
			String methodName, int parameterIndex){
		ServiceConfiguration sc =getServiceContext(serviceName,servicePath,clazz);
		if (sc == null) {
			logger.error("context of " + serviceName + " not exit ");
			throw new SerializeException(ExceptionConstant.SCA_20200010, new Object[]{serviceName});
		}
		Method method = sc.getMethod(methodName);
		if (method == null) {
			logger.error("not found the method " + methodName + " on service  " + serviceName);
			throw new SerializeException(ExceptionConstant.SCA_20200011,new Object[]{serviceName,methodName});
		}	
		// The OperationContext is needed only to turn the index into the name under which the
		// Method keys its parameters.
		OperationContext oc = sc.getOperationContext(methodName);
		if (oc == null) {
			logger.error("not found the method " + methodName + " on service  " + serviceName);
			throw new SerializeException(ExceptionConstant.SCA_20200011,new Object[]{serviceName,methodName});
		}
		// The index is translated to the name registered for it (the initializer registers
		// argument 0 as "in0") and then looked up among the file's parameters. No match yields
		// null.
		Parameter p = (Parameter) method.getParameters().get(oc.getParameterName(parameterIndex));
		if(p!=null){
			return p.getDataObjectType();
		}		
		return null;
	}
}
