/*
 * Represents one operation (logic flow) of a component definition, tied to its flow resource.
 * Calls to invoke, getParameterTypes and getReturnTypes go through an OperationAccessor made in
 * init, so init must run before them; the ByResource variants read the variables from the resource
 * instead.
 */
package com.peldelia.ext.engine.component;

import com.allavan.engine.component.ILogicComponent;
import com.peldelia.engine.component.impl.IModelResourceResolver;
import com.peldelia.engine.component.impl.OperationAccessor;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.ext.engine.core.OperationHelper;
import com.peldelia.ext.runtime.resource.model.IModelResource;

import java.io.Serializable;

public class Operation implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String BIZ_INPUT_VARIBLE = "BIZ_INPUT_VARIBLE";
	public static final String BIZ_OUTPUT_VARIBLE = "BIZ_OUTPUT_VARIBLE";

	private boolean override;

	private String name;

	private LogicComponentDefine define = null;

	private long updateTime = 0L;

	private IModelResource resource = null;

	/**
	 * Copied from the define at construction, so a later setResolver on the define does not change
	 * it.
	 */
	IModelResourceResolver resolver = null;

	/**
	 * Volatile, so a thread that reads it sees the accessor set by init in another thread.
	 */
	private volatile OperationAccessor accessor;

	public Operation(LogicComponentDefine define) {
		this.define = define;
		this.resolver = define.getResolver();
	}

	public void init(String name, IModelResource resource) {
		this.name = name;
		this.resource = resource;
		accessor = new OperationAccessor(this);
	}

	public Object[] invoke(ILogicComponent component, Object[] args)
			throws Throwable {
		// The mode defaults to "join".
		return invoke(component, args, "join");
	}

	public Object[] invoke(ILogicComponent component, Object[] args,
			String joinOrSuspend) throws Throwable {
		return accessor.invoke(component, args, joinOrSuspend);
	}

	public String fullName() {
		// Example: component "com.foo.bar" and name "op" give "com.foo.bar.op".
		return define.getComponentName().concat(".").concat(name);
	}

	public boolean isAccessible() {
		return override;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LogicComponentDefine getDefine() {
		return define;
	}

	public IModelResource getResource() {
		return resource;
	}

	public IVariable[] getParameterTypes() {
		return accessor.getProxy().getParameterTypes();
	}

	public IVariable[] getReturnTypes() {
		return accessor.getProxy().getReturnTypes();
	}

	public OperationAccessor getAccessor() {
		return accessor;
	}

	public IVariable[] getParameterTypesByResource() {
		// Passes true here and false in getReturnTypesByResource to choose which variables are
		// read from the resource.
		return OperationHelper.getAllParams(resource, true);
	}

	public IVariable[] getReturnTypesByResource() {
		return OperationHelper.getAllParams(resource, false);
	}
}
