/*
 * Builds service metadata for a contribution: one entry per component service, named "component"
 * or "component/service", and each operation's parameter and return types become Java-mode type
 * metadata. Only contribution scope works, so parse() without a path throws. Components come from
 * ServiceStatisticsHelper, and operations come from an introspector chosen per component and
 * service. Three convert overloads turn service, operation and type into metadata objects.
 */
package com.peldelia.ext.sca.implementation.metadata.parser;

import com.allavan.runtime.metadata.IOperationMetaData;
import com.allavan.runtime.metadata.ITypeMetaData;
import com.peldelia.ext.runtime.metadata.IMetaDataParser;
import com.peldelia.ext.runtime.metadata.OperationMetaData;
import com.peldelia.ext.runtime.metadata.ServiceMetaData;
import com.peldelia.ext.runtime.metadata.TypeMetaData;
import com.peldelia.ext.sca.host.ServiceStatisticsHelper;
import com.peldelia.sca.http.service.meta.ComponentIntrospectorFactory;
import com.peldelia.sca.http.service.meta.IOperation;
import com.peldelia.sca.http.service.meta.IType;

import java.util.ArrayList;
import java.util.List;

import org.apache.tuscany.sca.assembly.Component;
import org.apache.tuscany.sca.assembly.ComponentService;

public class ServiceMetaDataParser implements IMetaDataParser<ServiceMetaData> {

	@Override
	public ResourceScope getResourceScope() {
		return IMetaDataParser.ResourceScope.contribution;
	}

	public ResourceType getResourceType() {
		return IMetaDataParser.ResourceType.service;
	}

	public ServiceMetaData[] parse() {
		// contribution的资源.
		throw new UnsupportedOperationException();
	}

	public ServiceMetaData[] parseContribution(String contributionPath) {
		// An unknown path gives an empty list, so the result is then an empty array.
		List<Component> components = ServiceStatisticsHelper.getContributionServiceComponents(contributionPath);
		List<ServiceMetaData> metaDatas = new ArrayList<ServiceMetaData>();
		for (Component component : components) {
			for (ComponentService componentService : component.getServices()) {
				metaDatas.add(convert(component, componentService));
			}
		}
		return metaDatas.toArray(new ServiceMetaData[metaDatas.size()]);
	}

	private ServiceMetaData convert(Component component, ComponentService service) {
		ServiceMetaData metaData = new ServiceMetaData();
		// Component "Order" with service "create" gives "Order/create"; a null service name gives
		// just "Order".
		metaData.setName(component.getName()
				+ (service.getName() == null ? "" : "/" + service.getName()));

		IOperation[] operations = ComponentIntrospectorFactory
				.createComponentIntrospector(component, service.getName()).getAllOperations(service);
		metaData.setOperationMetaDatas(this.convert(operations));

		return metaData;
	}

	private IOperationMetaData[] convert(IOperation[] operations) {
		// The output keeps the input's length and order, index for index.
		OperationMetaData[] metaDatas = new OperationMetaData[operations.length];

		for (int i = 0; i < operations.length; i++) {
			OperationMetaData metaData = new OperationMetaData();
			metaData.setName(operations[i].getName());
			metaData.setParametersTypes(this.convert(operations[i].getParamTypes()));
			metaData.setReturnTypes(this.convert(operations[i].getReturnTypes()));
			metaDatas[i] = metaData;
		}

		return metaDatas;
	}

	private ITypeMetaData[] convert(IType[] dataTypes) {
		TypeMetaData[] metaDatas = new TypeMetaData[dataTypes.length];

		// A one-element array holding null is treated as no types: [null] becomes an empty array.
		if (dataTypes.length == 1 && dataTypes[0] == null) {
			return new TypeMetaData[0];
		}

		for (int i = 0; i < dataTypes.length; i++) {
			TypeMetaData metaData = new TypeMetaData();

			Class clazz = dataTypes[i].getTypeClass();
			// Array flag and canonical name come from the class, e.g. a String array gives true
			// and "java.lang.String[]".
			metaData.setArray(clazz.isArray());
			// No entity name, since the type is described as plain Java.
			metaData.setEntityName(null);
			metaData.setJavaClassName(clazz.getCanonicalName());
			metaData.setMode(ITypeMetaData.TypeMode.java);

			metaDatas[i] = metaData;
		}

		return metaDatas;
	}
}
