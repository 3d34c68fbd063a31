/*
 * Owns one SDO helper context for application types, built from a package registry, extended
 * metadata over it and a context over that. ExtendedXSDHelper defines types into this context and
 * then calls updated, which raises a version counter. Callers can compare versions to notice
 * changes. getAllTypes and getType read from the registry and context and return types wrapped as
 * ExtendedType.
 */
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
 * 应用的schema所定义的SDO类型：它们位于同一个helper上下文中，其包注册表存放应用的命名空间
 * （内置的命名空间来自其委托的注册表）。类型每变动一次，版本号递增。
 */
public class ExtendedTypeHelper {
	public static final ExtendedTypeHelper eINSTANCE = new ExtendedTypeHelper();

	/**
	 * Initializer order matters: the registry comes first, then metadata over it, then the context
	 * over the metadata. The registry delegates lookups it cannot answer to the built-in registry.
	 */
	private final EPackage.Registry registry = new EPackageRegistryImpl(HelperContextImpl.getBuiltInModelRegistry());

	private final SDOExtendedMetaDataImpl metaData = new SDOExtendedMetaDataImpl(registry);

	private final HelperContext context = new HelperContextImpl(metaData, false);

	/**
	 * Seeded with the clock instead of zero, so a new run does not restart from numbers recorded
	 * in an earlier run.
	 */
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
	 * 应用命名空间中的全部类型：命名空间URI -> 类型名 -> 类型
	 */
	public Map<String, Map<String, Type>> getAllTypes() {
		Map<String, Map<String, Type>> result = new LinkedHashMap<String, Map<String, Type>>();
		// Iterates a snapshot array of the keys, not the live key set.
		for (Object key : registry.keySet().toArray()) {
			EPackage pkg = registry.getEPackage((String) key);
			// Keys that give no package are skipped.
			if (pkg == null) {
				continue;
			}
			Map<String, Type> types = new LinkedHashMap<String, Type>();
			for (Iterator it = pkg.getEClassifiers().iterator(); it.hasNext();) {
				EClassifier c = (EClassifier) it.next();
				// The cast relies on the classifiers in the registry also implementing SDO Type.
				Type type = ExtendedTypeImpl.wrap((Type) c);
				// DocumentRoot is the class that the EMF schema mapping generates for global
				// elements; it is left out so that only declared types appear.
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
		// For "com.x.User" the last dot is at index 5, giving uri "com.x" and name "User". For
		// "User" the index is -1, so uri is null and substring(0) keeps the whole name.
		int dot = qualifiedName.lastIndexOf('.');
		String uri = dot < 0 ? null : qualifiedName.substring(0, dot);
		String name = qualifiedName.substring(dot + 1);
		Type type = context.getTypeHelper().getType(uri, name);
		// Falls back to the global default type helper so built-in types resolve too. wrap passes
		// null through, so unknown names give null.
		return ExtendedTypeImpl.wrap(type != null ? type : TypeHelper.INSTANCE.getType(uri, name));
	}
}
