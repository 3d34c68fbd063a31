// Stand-in for the page-flow engine, which is not here: just enough for EOSPageflowUtil to run.
package com.peldelia.engine.core.impl;

import com.peldelia.ext.engine.core.IVariable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the page-flow engine (not here): just enough for EOSPageflowUtil to run.
 * A Java page flow: its non-static fields are the flow-scoped variables; each action's
 * request variables are declared by the subclass with {@link #addAction}.
 */
public abstract class AbstractJavaPageflow {

	private final Map<String, IVariable[]> actions = new HashMap<String, IVariable[]>();

	protected void addAction(String action, String... variableNames) {
		actions.put(action, variables(variableNames));
	}

	public IVariable[] getActionVaribles(String action) {
		IVariable[] vars = actions.get(action);
		return vars == null ? new IVariable[0] : vars;
	}

	public IVariable[] getFieldVariables() {
		List<String> names = new ArrayList<String>();
		for (Field field : getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				names.add(field.getName());
			}
		}
		return variables(names.toArray(new String[0]));
	}

	public static IVariable[] variables(String... names) {
		IVariable[] vars = new IVariable[names.length];
		for (int i = 0; i < names.length; i++) {
			final String name = names[i];
			vars[i] = new IVariable() {
				public String getName() {
					return name;
				}
			};
		}
		return vars;
	}

	/**
	 * @return the names of the actions the subclass declared, in name order
	 */
	public String[] getActionNames() {
		String[] names = actions.keySet().toArray(new String[0]);
		java.util.Arrays.sort(names);
		return names;
	}
}
