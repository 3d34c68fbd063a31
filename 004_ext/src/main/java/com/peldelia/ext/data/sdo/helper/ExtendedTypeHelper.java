package com.peldelia.ext.data.sdo.helper;

import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.tuscany.sdo.helper.HelperContextImpl;
import org.apache.tuscany.sdo.helper.SDOExtendedMetaDataImpl;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;

/**
 * The SDO types that the application's schemas define: they live in one helper context whose
 * package registry holds the application's namespaces (the built-in ones come from its
 * delegate). Each change of the types raises the version.
 */
public class ExtendedTypeHelper {
	public static final ExtendedTypeHelper eINSTANCE = new ExtendedTypeHelper();

	private final EPackage.Registry registry = new EPackageRegistryImpl(HelperContextImpl.getBuiltInModelRegistry());

	private final SDOExtendedMetaDataImpl metaData = new SDOExtendedMetaDataImpl(registry);

	private final HelperContext context = new HelperContextImpl(metaData, false);

	private final AtomicLong version = new AtomicLong(System.currentTimeMillis());

	public HelperContext getHelperContext() {
		return context;
	}

	public EPackage.Registry getRegistry() {
		return registry;
	}

	public SDOExtendedMetaDataImpl getExtendedMetaData() {
		return metaData;
	}

	public long getLastUpdatedVersion() {
		return version.get();
	}

	public void updated() {
		version.incrementAndGet();
	}

	/**
	 * Every type of the application's namespaces: namespace URI to type name to type.
	 */
	public Map<String, Map<String, Type>> getAllTypes() {
		Map<String, Map<String, Type>> result = new LinkedHashMap<String, Map<String, Type>>();
		for (Object key : registry.keySet().toArray()) {
			EPackage pkg = registry.getEPackage((String) key);
			if (pkg == null) {
				continue;
			}
			Map<String, Type> types = new LinkedHashMap<String, Type>();
			for (Iterator it = pkg.getEClassifiers().iterator(); it.hasNext();) {
				EClassifier c = (EClassifier) it.next();
				Type type = ExtendedTypeImpl.wrap((Type) c);
				if (!"DocumentRoot".equals(type.getName())) {
					types.put(type.getName(), type);
				}
			}
			result.put((String) key, types);
		}
		return result;
	}

	/**
	 * @param qualifiedName 命名空间加"."加类型名，如"com.x.User"；无"."时命名空间为空
	 * @return 应用的类型，其次为缺省上下文中的类型，均为ExtendedType；未定义时为null
	 */
	public Type getType(String qualifiedName) {
		int dot = qualifiedName.lastIndexOf('.');
		String uri = dot < 0 ? null : qualifiedName.substring(0, dot);
		String name = qualifiedName.substring(dot + 1);
		Type type = context.getTypeHelper().getType(uri, name);
		return ExtendedTypeImpl.wrap(type != null ? type : TypeHelper.INSTANCE.getType(uri, name));
	}
}
