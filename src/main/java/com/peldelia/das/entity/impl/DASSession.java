/*
 * Reads entities through plain JDBC on a connection that the caller supplies, with tables and
 * columns taken from the shared Hibernate mapping configuration. fields lists an entity's columns
 * in a fixed order: key columns first, then the simple properties. query and expandEntity choose
 * from that list the fields that form the where clause, and select builds a single statement from
 * it and turns each row into a new DataObject. Because the select list and the reading of each row
 * use the same list, column positions line up with field order.
 */
package com.peldelia.das.entity.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.mapping.Column;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.ToOne;

import com.allavan.das.entity.DASEntityRuntimeException;
import com.allavan.das.entity.IDASSession;
import com.allavan.data.xpath.XPathLocator;
import com.peldelia.ext.das.common.DataObjectHelper;

import commonj.sdo.DataObject;

/**
 * 以JDBC实现的会话：表与列取自SessionFactoryManager的映射，值都作为参数传递。
 * 读写实体的简单属性；复合主键的一部分可以是引用实体，其列对应引用实体的主键属性。
 */
public class DASSession implements IDASSession {

	/**
	 * 一列：实体的简单属性，或作为主键一部分的引用实体（part）的一个主键属性
	 */
	private static class Field {
		/**
		 * The property name inside the object that setValue writes into: the entity itself, or the
		 * referenced object named by part.
		 */
		final String name;

		final String column;

		final boolean key;

		/**
		 * The name of the key property that refers to another entity, or null for a property of
		 * the entity itself.
		 */
		final String part;

		/**
		 * The entity name of the referenced entity, used to create it when it is absent.
		 */
		final String ref;

		Field(String name, String column, boolean key, String part, String ref) {
			this.name = name;
			this.column = column;
			this.key = key;
			this.part = part;
			this.ref = ref;
		}

		Field(Property property, boolean key) {
			// Only the first column of the property is used, so a property is read and written as
			// a single column.
			this(property.getName(), ((Column) property.getColumnIterator().next()).getQuotedName(), key, null, null);
		}

		String path() {
			// For example, part "order" and name "id" give "order/id", the path used to read
			// criteria values and row values.
			return part == null ? name : part + "/" + name;
		}

		void setValue(XPathLocator xpath, DataObject entity, Object value) {
			DataObject target = entity;
			if (part != null) {
				target = entity.getDataObject(part);
				if (target == null) {
					// A missing referenced object is created and attached first, so a row can fill
					// the key columns of a reference that was not set.
					target = DataObjectHelper.createDataObject(ref);
					entity.setDataObject(part, target);
				}
			}
			xpath.setValue(target, name, value);
		}
	}

	/**
	 * The connection belongs to the caller; close does nothing, so it is never closed here.
	 */
	private final Connection conn;

	private final XPathLocator xpath = XPathLocator.newInstance();

	public DASSession(Connection conn) {
		this.conn = conn;
	}

	private static PersistentClass mapping(String entityName) {
		PersistentClass mapping = SessionFactoryManager.INSTANCE.getConfiguration().getClassMapping(entityName);
		if (mapping == null) {
			// An entity name with no mapping gives 14101004.
			throw new DASEntityRuntimeException("14101004", new Object[] { entityName });
		}
		return mapping;
	}

	/**
	 * Builds the fields in a fixed order: a single identifier property, or each part of a
	 * composite key, followed by every simple property that is not a reference.
	 */
	private static List<Field> fields(PersistentClass mapping) {
		List<Field> fields = new ArrayList<Field>();
		if (mapping.hasIdentifierProperty()) {
			fields.add(new Field(mapping.getIdentifierProperty(), true));
		} else {
			Iterator<?> keys = ((Component) mapping.getIdentifier()).getPropertyIterator();
			while (keys.hasNext()) {
				Property key = (Property) keys.next();
				if (key.getValue() instanceof ToOne) {
					// The referenced entity's key properties, in the order of the part's columns.
					String ref = ((ToOne) key.getValue()).getReferencedEntityName();
					Iterator<?> columns = key.getColumnIterator();
					// Only the referenced entity's key fields are kept, and each takes the next
					// column of the key part; for a part referring to an entity keyed by id and
					// line, the two part columns map to part/id and part/line.
					for (Field refKey : fields(mapping(ref))) {
						if (refKey.key) {
							fields.add(new Field(refKey.name, ((Column) columns.next()).getQuotedName(), true, key.getName(), ref));
						}
					}
				} else {
					fields.add(new Field(key, true));
				}
			}
		}
		Iterator<?> properties = mapping.getPropertyIterator();
		while (properties.hasNext()) {
			Property property = (Property) properties.next();
			// References outside the key are skipped, so they are neither read nor written.
			if (property.getValue() instanceof SimpleValue && !(property.getValue() instanceof ToOne)) {
				fields.add(new Field(property, false));
			}
		}
		return fields;
	}

	public List<DataObject> query(DataObject criteria) {
		String entityName = DataObjectHelper.getEntityName(criteria);
		List<Field> where = new ArrayList<Field>();
		for (Field field : fields(mapping(entityName))) {
			// For a key part the criteria are checked on the part itself, so once the part is set
			// all of its key fields become conditions; with nothing set there is no where clause
			// and every row is returned.
			if (criteria.isSet(field.part == null ? field.name : field.part)) {
				where.add(field);
			}
		}
		List<DataObject> results = new ArrayList<DataObject>();
		select(entityName, where, criteria, results);
		return results;
	}

	public boolean expandEntity(DataObject entity) {
		String entityName = DataObjectHelper.getEntityName(entity);
		List<Field> where = new ArrayList<Field>();
		// Only key fields are conditions, so the entity's key values must be set.
		for (Field field : fields(mapping(entityName))) {
			if (field.key) {
				where.add(field);
			}
		}
		List<DataObject> results = new ArrayList<DataObject>();
		select(entityName, where, entity, results);
		// When no row matches, the entity is left as it was.
		if (results.isEmpty()) {
			return false;
		}
		for (Field field : fields(mapping(entityName))) {
			// Every field is copied from the first row onto the entity, including key fields and
			// any referenced key objects.
			field.setValue(xpath, entity, results.get(0).get(field.path()));
		}
		return true;
	}

	private void select(String entityName, List<Field> where, DataObject values, List<DataObject> results) {
		PersistentClass mapping = mapping(entityName);
		List<Field> fields = fields(mapping);
		// Gives for example "select a, b from T where a = ? and c = ?", with one equality
		// condition per where field and all of them joined by "and".
		StringBuilder sql = new StringBuilder("select ");
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(fields.get(i).column);
		}
		sql.append(" from ").append(mapping.getTable().getQuotedName());
		for (int i = 0; i < where.size(); i++) {
			sql.append(i == 0 ? " where " : " and ").append(where.get(i).column).append(" = ?");
		}
		try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < where.size(); i++) {
				// Parameters are bound in the same order as the where fields; a null value binds
				// SQL null, and "= null" matches no row.
				ps.setObject(i + 1, values.get(where.get(i).path()));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					DataObject entity = DataObjectHelper.createDataObject(entityName);
					for (int i = 0; i < fields.size(); i++) {
						// Column i + 1 belongs to field i, because the select list was built from
						// the same list in the same order.
						fields.get(i).setValue(xpath, entity, rs.getObject(i + 1));
					}
					results.add(entity);
				}
			}
		} catch (SQLException e) {
			// A SQL failure gives 14101006 with the entity name and the driver's message.
			throw new DASEntityRuntimeException("14101006", new Object[] { entityName, e.getMessage() });
		}
	}

	public void close() {
	}
}
