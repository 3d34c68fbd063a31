/*
 * Collects, for each method of one service, the Aegis XML types of its parameters and the
 * dataObjectType names read from an optional mapping file. The constructor builds a type mapping
 * whose encoding style is the service namespace, then reads the mapping file, so file entries
 * already exist before any addParam call. Each addParam creates an Aegis type, registers it in the
 * mapping and records it both in the method's OperationContext and as a Parameter of its Method.
 * getComplexTypes then walks every recorded type and its dependencies.
 */
package com.peldelia.ext.sca.serialize.aegis;

import com.peldelia.sca.serialize.aegis.Method;
import com.peldelia.sca.serialize.aegis.Parameter;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.xfire.aegis.type.AbstractTypeCreator;
import org.codehaus.xfire.aegis.type.DefaultTypeMappingRegistry;
import org.codehaus.xfire.aegis.type.Type;
import org.codehaus.xfire.aegis.type.TypeMapping;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 服务参数的XML类型（由Aegis类型映射生成），以及其映射文件中的方法（映射文件为Aegis映射，
 * parameter与return-type元素上带dataObjectType属性）。
 */
public class ServiceConfiguration {
	private String name;

	private String namespaceURI;

	private TypeMapping typeMapping;

	private Map<String, OperationContext> operations = new LinkedHashMap<String, OperationContext>();

	private Map<String, Method> methods = new LinkedHashMap<String, Method>();

	public ServiceConfiguration(String serviceName, String namespace, InputStream aegis) {
		this.name = serviceName;
		this.namespaceURI = namespace;
		// Each configuration gets its own type mapping, and every type registered by put goes into
		// it.
		this.typeMapping = new DefaultTypeMappingRegistry(true).createTypeMapping(true);
		// 映射自行命名的集合与Map类型所用的命名空间
		this.typeMapping.setEncodingStyleURI(namespace);
		// With no mapping file, methods only fill up through addParam, and no parameter carries a
		// dataObjectType.
		if (aegis != null) {
			readMapping(aegis);
		}
	}

	private void readMapping(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// getElementsByTagName matches method elements at any depth, not only direct children
			// of the root.
			NodeList list = factory.newDocumentBuilder().parse(in).getElementsByTagName("method");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				Method method = new Method(e.getAttribute("name"));
				methods.put(method.getName(), method);
				NodeList params = e.getElementsByTagName("parameter");
				for (int j = 0; j < params.getLength(); j++) {
					Element p = (Element) params.item(j);
					// Parameters are keyed by "in" plus the index attribute, e.g. index="2" gives
					// "in2"; a missing index attribute gives just "in".
					putParameter(method, "in" + p.getAttribute("index"), p);
				}
				NodeList returns = e.getElementsByTagName("return-type");
				for (int j = 0; j < returns.getLength(); j++) {
					// Return types are named by position, so the first return-type element becomes
					// "out1" and the second "out2".
					putParameter(method, "out" + (j + 1), (Element) returns.item(j));
				}
			}
		} catch (Exception e) {
			// Any parse or read failure leaves the constructor by this exception, so no partly
			// read configuration reaches a caller.
			throw new IllegalArgumentException("invalid mapping file of service " + name, e);
		}
	}

	private void putParameter(Method method, String paramName, Element e) {
		String type = e.getAttribute("dataObjectType");
		// DOM returns an empty string for a missing attribute, so both a missing and an empty
		// dataObjectType are stored as null.
		method.getParameters().put(paramName, new Parameter(paramName, type.length() == 0 ? null : type));
	}

	public String getName() {
		return name;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public OperationContext getOperationContext(String methodName) {
		return operations.get(methodName);
	}

	public Method getMethod(String methodName) {
		return methods.get(methodName);
	}

	public void addParam(String methodName, int index, Class clazz, String paramName) {
		// A void return adds nothing, so a method with no other parameters gets no
		// OperationContext.
		if (clazz == void.class) {
			return;
		}
		put(methodName, index, paramName, typeMapping.getTypeCreator().createType(clazz));
	}

	public void addParam(String methodName, int index, Class collection, Class element, String paramName) {
		// A collection is treated as a map with a null key type, with the element class as the
		// generic type.
		addParam(methodName, index, collection, null, element, paramName);
	}

	public void addParam(String methodName, int index, Class map, Class key, Class value, String paramName) {
		AbstractTypeCreator creator = (AbstractTypeCreator) typeMapping.getTypeCreator();
		// Starts from the basic info of the container class, then sets the key and value classes
		// before creating the type.
		AbstractTypeCreator.TypeClassInfo info = creator.createBasicClassInfo(map);
		info.setKeyType(key);
		info.setGenericType(value);
		put(methodName, index, paramName, creator.createTypeForClass(info));
	}

	/**
	 * Both the OperationContext and the Method are created the first time a method name is seen.
	 */
	private void put(String methodName, int index, String paramName, Type type) {
		OperationContext oc = operations.get(methodName);
		if (oc == null) {
			oc = new OperationContext();
			operations.put(methodName, oc);
		}
		// Registers only the first type per Java class, so a later type for the same class is used
		// in the context but never registered.
		if (!typeMapping.isRegistered(type.getTypeClass())) {
			typeMapping.register(type);
		}
		oc.put(index, paramName, type);
		Method method = methods.get(methodName);
		if (method == null) {
			method = new Method(methodName);
			methods.put(methodName, method);
		}
		// A parameter already read from the mapping file keeps its dataObjectType; only unknown
		// names are added, with null.
		if (!method.getParameters().containsKey(paramName)) {
			method.getParameters().put(paramName, new Parameter(paramName, null));
		}
	}

	/**
	 * 参数用到的全部复杂类型，连同它们所依赖的类型
	 */
	public Set<Type> getComplexTypes() {
		// Insertion order follows the order in which methods and parameters were first added.
		Set<Type> result = new LinkedHashSet<Type>();
		for (OperationContext oc : operations.values()) {
			for (Type type : oc.getTypes().values()) {
				addComplex(type, result);
			}
		}
		return result;
	}

	private void addComplex(Type type, Set<Type> result) {
		// The contains check ends recursion on types that depend on each other, and simple types
		// are skipped along with their dependencies.
		if (type == null || !type.isComplex() || result.contains(type)) {
			return;
		}
		result.add(type);
		Set deps = type.getDependencies();
		if (deps != null) {
			for (Object dep : deps) {
				addComplex((Type) dep, result);
			}
		}
	}
}
