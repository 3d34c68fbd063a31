/*
 * Holds one operation's parameter types under two keys: the position maps to a name, and the name
 * maps to an Aegis type.
 */
package com.peldelia.ext.sca.serialize.aegis;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.xfire.aegis.type.Type;

/**
 * 一个操作的参数类型，可按序号或按名称取得。
 */
public class OperationContext {
	private Map<Integer, String> names = new HashMap<Integer, String>();

	private Map<String, Type> types = new HashMap<String, Type>();

	void put(int index, String name, Type type) {
		names.put(Integer.valueOf(index), name);
		types.put(name, type);
	}

	/**
	 * Two-step lookup: an unknown index gives a null name, and then a null type without touching
	 * the type map.
	 */
	public Type getParameterType(int index) {
		String name = getParameterName(index);
		return name == null ? null : types.get(name);
	}

	public Type getParameterType(String name) {
		return types.get(name);
	}

	public String getParameterName(int index) {
		return names.get(Integer.valueOf(index));
	}

	/**
	 * Returns the live map, which ServiceConfiguration walks to collect complex types.
	 */
	Map<String, Type> getTypes() {
		return types;
	}
}
