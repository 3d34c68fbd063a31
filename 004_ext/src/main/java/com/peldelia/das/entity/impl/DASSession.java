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
 * 支持简单主键和由简单属性组成的复合主键，以及简单属性。
 */
public class DASSession implements IDASSession {

	private static class Field {
		final String name;

		final String column;

		final boolean key;

		Field(Property property, boolean key) {
			this.name = property.getName();
			this.column = ((Column) property.getColumnIterator().next()).getQuotedName();
			this.key = key;
		}
	}

	private final Connection conn;

	private final XPathLocator xpath = XPathLocator.newInstance();

	public DASSession(Connection conn) {
		this.conn = conn;
	}

	private static PersistentClass mapping(String entityName) {
		PersistentClass mapping = SessionFactoryManager.INSTANCE.getConfiguration().getClassMapping(entityName);
		if (mapping == null) {
			throw new DASEntityRuntimeException("14101004", new Object[] { entityName });
		}
		return mapping;
	}

	private static List<Field> fields(PersistentClass mapping) {
		List<Field> fields = new ArrayList<Field>();
		if (mapping.hasIdentifierProperty()) {
			fields.add(new Field(mapping.getIdentifierProperty(), true));
		} else {
			addSimple(fields, ((Component) mapping.getIdentifier()).getPropertyIterator(), true, mapping);
		}
		addSimple(fields, mapping.getPropertyIterator(), false, mapping);
		return fields;
	}

	private static void addSimple(List<Field> fields, Iterator<?> properties, boolean key, PersistentClass mapping) {
		while (properties.hasNext()) {
			Property property = (Property) properties.next();
			if (property.getValue() instanceof SimpleValue && !(property.getValue() instanceof ToOne)) {
				fields.add(new Field(property, key));
			} else if (key) {
				throw new DASEntityRuntimeException("14101005", new Object[] { mapping.getEntityName(), property.getName() });
			}
		}
	}

	public List<DataObject> query(DataObject criteria) {
		String entityName = DataObjectHelper.getEntityName(criteria);
		List<Field> where = new ArrayList<Field>();
		for (Field field : fields(mapping(entityName))) {
			if (criteria.isSet(field.name)) {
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
		for (Field field : fields(mapping(entityName))) {
			if (field.key) {
				where.add(field);
			}
		}
		List<DataObject> results = new ArrayList<DataObject>();
		select(entityName, where, entity, results);
		if (results.isEmpty()) {
			return false;
		}
		for (Field field : fields(mapping(entityName))) {
			xpath.setValue(entity, field.name, results.get(0).get(field.name));
		}
		return true;
	}

	private void select(String entityName, List<Field> where, DataObject values, List<DataObject> results) {
		PersistentClass mapping = mapping(entityName);
		List<Field> fields = fields(mapping);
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
				ps.setObject(i + 1, values.get(where.get(i).name));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					DataObject entity = DataObjectHelper.createDataObject(entityName);
					for (int i = 0; i < fields.size(); i++) {
						xpath.setValue(entity, fields.get(i).name, rs.getObject(i + 1));
					}
					results.add(entity);
				}
			}
		} catch (SQLException e) {
			throw new DASEntityRuntimeException("14101006", new Object[] { entityName, e.getMessage() });
		}
	}

	public void close() {
	}
}
