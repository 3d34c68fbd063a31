package com.peldelia.data.sdo.impl.helper;

import com.peldelia.ext.data.sdo.helper.ExtendedTypeHelper;

import java.util.List;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;

/**
 * Drops application SDO types, and says whether a schema being defined may replace the types of
 * a namespace that is already defined.
 */
public class TypeHelperImpl {
	private static volatile boolean override;

	/**
	 * Drops the types named "uri#name"; a namespace left without types is dropped as well, so it
	 * can be defined again. Null drops nothing.
	 */
	public static synchronized void removeTypes(List<String> typeNames) {
		if (typeNames == null || typeNames.isEmpty()) {
			return;
		}
		ExtendedTypeHelper helper = ExtendedTypeHelper.eINSTANCE;
		for (String key : typeNames) {
			int idx = key.lastIndexOf('#');
			String uri = key.substring(0, idx);
			EPackage pkg = helper.getRegistry().getEPackage(uri);
			if (pkg == null) {
				continue;
			}
			EClassifier c = pkg.getEClassifier(key.substring(idx + 1));
			if (c != null) {
				pkg.getEClassifiers().remove(c);
			}
			boolean empty = true;
			for (Object o : pkg.getEClassifiers()) {
				empty &= "DocumentRoot".equals(((EClassifier) o).getName());
			}
			if (empty) {
				removePackage(uri);
			}
		}
		helper.updated();
	}

	public static void removePackage(String uri) {
		ExtendedTypeHelper.eINSTANCE.getRegistry().remove(uri);
	}

	public static void setOverride(boolean value) {
		override = value;
	}

	public static boolean isOverride() {
		return override;
	}
}
