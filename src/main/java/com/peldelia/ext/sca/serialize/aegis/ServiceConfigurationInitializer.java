/*
 * Fills a ServiceConfiguration by reflecting over a service class, registering a typed entry for
 * each argument, return value and declared exception of every method. init hands off to
 * parseParameter, which walks MethodHelper.getMethods and gives each item an index and a name
 * before passing it to addParam. addParam reduces generic, array and DataObject types to the
 * classes handed to ServiceConfiguration.addParam. Return types can be replaced by per-component
 * settings from ComponentDataObjectType.
 */
package com.peldelia.ext.sca.serialize.aegis;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.sca.serialize.ComponentDataObjectType;

import commonj.sdo.DataObject;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public class ServiceConfigurationInitializer {
	/*
	 * class logger .
	 */
	private static Logger logger = TraceLoggerFactory
			.getLogger(ServiceConfigurationInitializer.class);
	
	public static void init(ServiceConfiguration context, Class clazz) {
		parseParameter(context, clazz);
	}
	
	private static void parseParameter(ServiceConfiguration sc, Class clazz) {
		Method[] methods = MethodHelper.getMethods(clazz);
		for (Method op : methods) {
			String methodName = op.getName();
			// Arguments get indexes 0, 1, 2 in declaration order and the names "in0", "in1",
			// "in2".
			Type[] inputTypes = op.getGenericParameterTypes();
			int index = 0;
			for (Type parameterType : inputTypes) {
				
				addParam(sc, methodName, parameterType, index, true,false);
				index++;
			}
			// return type
			Type outputType = op.getGenericReturnType();
			// component serialize types
			String serviceName = sc.getName();
			String componentName = ComponentDataObjectType.getComponentName(serviceName);
			// Per-component return types replace the reflected one only when the service maps to a
			// component and that component lists the method. Otherwise the generic return type is
			// registered at index -1 as "out1".
			if(componentName!=null) {
				Map<String, Map<String, String[]>> returnTypes = ComponentDataObjectType.getComponentReturnTypes(componentName);
				if(returnTypes!=null && returnTypes.get(methodName)!=null) {
					Map<String, String[]> types= returnTypes.get(methodName);
				
					//逐个参数进行处理
					//若返回类型多于1, 其返回类型以返回参数index(low to high)的形式， eg: -1,-2...
					int length = types.size();	//the num of returnTypes
					int returnIndex = -1;
					// Expects keys "-1" through "-n" for n entries, each value holding a class
					// name and an array flag. With two entries, "-1" and "-2" are registered at
					// indexes -1 and -2 as "out1" and "out2".
					for(int i=0; i<length;i++) {
						String[] returnTypeName = types.get(String.valueOf(returnIndex));
						Class returnType = null;
						try {
							returnType = MethodHelper.getClass(returnTypeName[0]);
						} catch (ClassNotFoundException e) {
							// An unknown class name aborts initialization with
							// IllegalArgumentException.
							throw new IllegalArgumentException("no instance of class "+returnTypeName[0]);
						}
						
						// Boolean.valueOf is true only for "true" in any letter case. Any other
						// value, including null, means not an array.
						boolean isArray = Boolean.valueOf(returnTypeName[1]).booleanValue();
						addParam(sc, methodName, returnType, returnIndex, false ,isArray);
						returnIndex = returnIndex-1;
					}
				}	else {
					addParam(sc, methodName, outputType, -1, false ,false);
				}
			}
			else {
				addParam(sc, methodName, outputType, -1, false ,false);
			}
			

			// exceptions
			Class[] exceptions = op.getExceptionTypes();
			// Declared exceptions start at 1000 to stay apart from argument indexes from 0 and
			// return indexes from -1 downward. Each is named method name, underscore, simple class
			// name, e.g. "save_IOException".
			int exceptionIndex = 1000;
			for (Class exceptionClass : exceptions) {
				addParam(sc, methodName, exceptionClass, exceptionIndex, op
						.getName()
						+ "_" + exceptionClass.getSimpleName(), false);
				exceptionIndex++;
			}
		}
	}

	private static void addParam(ServiceConfiguration context,
			String methodName, Type parameterType, int index,boolean input,boolean isArray) {

		// Outputs drop the sign, so index -2 becomes "out2".
		String parameterName = input ? "in" + index : "out"
				+ String.valueOf(Math.abs(index));
		addParam(context, methodName, parameterType, index, parameterName,isArray);
	}

	private static void addParam(ServiceConfiguration context,
			String methodName, Type parameterType, int index,
			String parameterName,boolean isArray) {
		// Generic Collection and Map types register the raw class with their element class, or
		// with their key and value classes. Because the type stays a ParameterizedType, the Class
		// branch below is skipped for them.
		if (parameterType instanceof ParameterizedType) {
			// Collection<?>, Map<?,?>
			Type[] types = getParameterizedType(parameterType);
			ParameterizedType type = (ParameterizedType) parameterType;
			Type rawClass = type.getRawType();
			if (rawClass instanceof Class) {
				if (Collection.class.isAssignableFrom((Class) rawClass)) {
					context.addParam(methodName, index, (Class) rawClass,
							(Class) types[0], parameterName);
				} else if (Map.class.isAssignableFrom((Class) rawClass)) {
					context.addParam(methodName, index, (Class) rawClass,
							(Class) types[0], (Class) types[1], parameterName);
				}
			}
		}else if(parameterType instanceof GenericArrayType) {		// simple type array
			// A generic array such as T[] is unwrapped to its component. Only a component that is
			// a plain Class is registered below, and then as an array.
			GenericArrayType type = (GenericArrayType)parameterType;
			parameterType =type.getGenericComponentType();
			isArray=true;
		}

		if (parameterType instanceof Class) {
			if(isArray) {					// simple type array, include List[]
				// Rebuilds the array class from the element, e.g. String with the array flag
				// becomes String[].
				parameterType = Array.newInstance(((Class)parameterType), 0).getClass();
			}
			Class typeClass = (Class) parameterType;
			Class elementClass = typeClass;
			if(typeClass.isArray()){		// simple type array
				elementClass = typeClass.getComponentType();
			}
			
			// A DataObject and a DataObject array are both registered as String.
			if (DataObject.class.isAssignableFrom(elementClass)) {
				context.addParam(methodName, index, String.class, parameterName);
			} else if (!Collection.class.isAssignableFrom((Class) parameterType)
					&& !Map.class.isAssignableFrom((Class) parameterType)) {
				context.addParam(methodName, index,
							typeClass, parameterName);					
			}else{
				// warn if no type was defined for the parameter
				OperationContext opContext = context.getOperationContext(methodName);
				if (opContext != null) {
					org.codehaus.xfire.aegis.type.Type type = opContext.getParameterType(index);
					if (type == null) {
						logger.warn("not define the type on method {0} parameter index {1}",
								new Object[]{methodName, Integer.valueOf(index)});
					}
				}
			}
		}
	}

	private static Type[] getParameterizedType(Type parameterType) {
		if (parameterType instanceof ParameterizedType) {
			ParameterizedType type = (ParameterizedType) parameterType;
			Type[] types = type.getActualTypeArguments();
			// Type arguments become classes through getTypeClass: List<Map<K,V>> yields Map, while
			// a wildcard or type variable yields null.
			Type[] result = new Class[types.length];
			int index = 0;
			for (Type t : types) {
				result[index] = getTypeClass(t);
				index++;
			}
			return result;
		}
		// addParam calls this only for a ParameterizedType. Any other type gets two nulls.
		return new Type[] { null, null };
	}

	private static Class getTypeClass(Type type) {
		if (type instanceof Class) {
			return (Class) type;
		}
		if (type instanceof ParameterizedType) {
			return getTypeClass(((ParameterizedType) type).getRawType());
		}
		return null;
	}
}
