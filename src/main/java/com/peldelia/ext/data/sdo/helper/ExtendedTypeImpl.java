/*
 * Presents any SDO Type as an ExtendedType by forwarding each call to the wrapped type and adding
 * an entity name. Navigation results are wrapped as well: properties become PropertyImpl objects
 * whose type and containing type are wrapped again, and base types are wrapped. Code walking a
 * type graph therefore keeps seeing ExtendedType. unwrap gives back the inner type for callers
 * that need it, as ExtendedDataFactory does before creating a data object.
 */
package com.peldelia.ext.data.sdo.helper;

import com.peldelia.ext.data.sdo.ExtendedType;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * 作为实体看待的SDO类型；其属性给出的类型也同样包装。
 */
class ExtendedTypeImpl implements ExtendedType {
	private final Type type;

	private ExtendedTypeImpl(Type type) {
		this.type = type;
	}

	static Type wrap(Type type) {
		// Null, and anything already an ExtendedType, pass through unchanged, so wrappers never
		// nest.
		return type == null || type instanceof ExtendedType ? type : new ExtendedTypeImpl(type);
	}

	static Type unwrap(Type type) {
		// Only this class's wrappers are unwrapped; any other type, including other ExtendedType
		// implementations, comes back as given.
		return type instanceof ExtendedTypeImpl ? ((ExtendedTypeImpl) type).type : type;
	}

	public String getEntityName() {
		// URI "com.x" and name "User" give "com.x.User". Plain string concatenation turns a null
		// URI into "null.User".
		return type.getURI() + "." + type.getName();
	}

	public String getName() {
		return type.getName();
	}

	public String getURI() {
		return type.getURI();
	}

	public Class getInstanceClass() {
		return type.getInstanceClass();
	}

	public boolean isInstance(Object object) {
		return type.isInstance(object);
	}

	public List getProperties() {
		return wrap(type.getProperties());
	}

	public Property getProperty(String propertyName) {
		Property p = type.getProperty(propertyName);
		// Each call builds a new PropertyImpl. PropertyImpl does not override equals, so two
		// lookups of one property are different, unequal objects.
		return p == null ? null : new PropertyImpl(p);
	}

	public boolean isDataType() {
		return type.isDataType();
	}

	public boolean isOpen() {
		return type.isOpen();
	}

	public boolean isSequenced() {
		return type.isSequenced();
	}

	public boolean isAbstract() {
		return type.isAbstract();
	}

	public List getBaseTypes() {
		List result = new ArrayList();
		for (Object t : type.getBaseTypes()) {
			result.add(wrap((Type) t));
		}
		return result;
	}

	public List getDeclaredProperties() {
		return wrap(type.getDeclaredProperties());
	}

	public List getAliasNames() {
		// Alias names and instance properties come straight from the inner type, without wrapping.
		return type.getAliasNames();
	}

	public List getInstanceProperties() {
		return type.getInstanceProperties();
	}

	public Object get(Property property) {
		return type.get(property);
	}

	public boolean equals(Object o) {
		// Compares inner types, so a wrapper equals another wrapper of the same type and also the
		// bare type itself. hashCode forwards to the inner type to match.
		return o instanceof ExtendedTypeImpl ? type.equals(((ExtendedTypeImpl) o).type) : type.equals(o);
	}

	public int hashCode() {
		return type.hashCode();
	}

	/**
	 * Builds a new list on every call, so changes to the returned list do not reach the wrapped
	 * type.
	 */
	private static List wrap(List properties) {
		List result = new ArrayList();
		for (Object p : properties) {
			result.add(new PropertyImpl((Property) p));
		}
		return result;
	}

	/**
	 * Forwards every Property method to the inner property; only getType and getContainingType
	 * wrap their result.
	 */
	private static class PropertyImpl implements Property {
		private final Property property;

		PropertyImpl(Property property) {
			this.property = property;
		}

		public String getName() {
			return property.getName();
		}

		public Type getType() {
			return wrap(property.getType());
		}

		public boolean isMany() {
			return property.isMany();
		}

		public boolean isContainment() {
			return property.isContainment();
		}

		public Type getContainingType() {
			return wrap(property.getContainingType());
		}

		public Object getDefault() {
			return property.getDefault();
		}

		public boolean isReadOnly() {
			return property.isReadOnly();
		}

		public Property getOpposite() {
			// The opposite property is returned as is, not wrapped.
			return property.getOpposite();
		}

		public List getAliasNames() {
			return property.getAliasNames();
		}

		public boolean isNullable() {
			return property.isNullable();
		}

		public boolean isOpenContent() {
			return property.isOpenContent();
		}

		public List getInstanceProperties() {
			return property.getInstanceProperties();
		}

		public Object get(Property p) {
			return property.get(p);
		}
	}
}
