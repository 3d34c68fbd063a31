/*
 * Turns a component service's interface contract into IOperation views. The introspector walks the
 * contract's operations and wraps each one, so callers read its name and the Java classes of its
 * parameters and result. Each IType reads the physical class from the data type on every call.
 */
package com.peldelia.sca.http.service.meta;

import java.util.ArrayList;
import java.util.List;

import org.apache.tuscany.sca.assembly.Component;
import org.apache.tuscany.sca.assembly.ComponentService;
import org.apache.tuscany.sca.interfacedef.DataType;
import org.apache.tuscany.sca.interfacedef.Operation;

/**
 * Lists the operations of a component's services from their interface contracts.
 */
public class ComponentIntrospectorFactory {
	public static ComponentIntrospector createComponentIntrospector(Component component, String serviceName) {
		return new ComponentIntrospector();
	}

	public static class ComponentIntrospector {
		public IOperation[] getAllOperations(ComponentService service) {
			List<IOperation> result = new ArrayList<IOperation>();
			// A service with no contract, or a contract with no interface, gives an empty array
			// rather than an error.
			if (service.getInterfaceContract() == null || service.getInterfaceContract().getInterface() == null) {
				return new IOperation[0];
			}
			for (Operation op : service.getInterfaceContract().getInterface().getOperations()) {
				result.add(new OperationImpl(op));
			}
			return result.toArray(new IOperation[result.size()]);
		}
	}

	private static class OperationImpl implements IOperation {
		private final Operation operation;

		OperationImpl(Operation operation) {
			this.operation = operation;
		}

		public String getName() {
			return operation.getName();
		}

		public IType[] getParamTypes() {
			// One entry for each logical input type, in order; an entry is null when that data
			// type is null or void.
			List<DataType> inputs = operation.getInputType().getLogical();
			IType[] types = new IType[inputs.size()];
			for (int i = 0; i < types.length; i++) {
				types[i] = type(inputs.get(i));
			}
			return types;
		}

		public IType[] getReturnTypes() {
			// The array always has length one, so callers test its entry, not its length, to spot
			// a void operation.
			return new IType[] { type(operation.getOutputType()) };
		}

		private static IType type(final DataType dataType) {
			// Both an absent data type and a void physical class map to null.
			if (dataType == null || dataType.getPhysical() == void.class) {
				return null;
			}
			return new IType() {
				public Class getTypeClass() {
					return dataType.getPhysical();
				}
			};
		}
	}
}
