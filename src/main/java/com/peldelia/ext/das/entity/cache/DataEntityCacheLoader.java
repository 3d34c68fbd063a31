/*
 * Backs an AbstractCache with a data entity: it turns caller key objects into the strings the
 * cache stores, loads rows from the database, and turns stored strings back into keys. setCache
 * must be called before anything else: it reads the entity cache config, resolves the entity type
 * and parses the Hibernate identifier mapping into primaryKeys, and every key conversion depends
 * on that list. On an empty cache, get first loads the whole entity through preLoad; after that, a
 * miss expands a key-only entity from the database. A key string joins its key values in mapping
 * order with "|", and writes Dates as epoch milliseconds.
 */
package com.peldelia.ext.das.entity.cache;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.CacheRuntimeException;
import com.allavan.common.cache.ICache;
import com.allavan.common.connection.ConnectionHelper;
import com.allavan.das.entity.DASManager;
import com.allavan.das.entity.IDASSession;
import com.allavan.data.xpath.XPathLocator;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.das.entity.impl.SessionFactoryManager;
import com.peldelia.ext.common.cache.AbstractCache;
import com.peldelia.ext.common.cache.DataEntityCacheProperty;
import com.peldelia.ext.common.cache.IDispatchCacheLoader;
import com.peldelia.ext.das.common.DataObjectHelper;
import com.peldelia.ext.data.sdo.ExtendedType;
import com.peldelia.ext.data.sdo.helper.ExtendedTypeHelper;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.KeyValue;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.ToOne;

/**
 * 缓存装载器，实现数据实体与缓存之间的自动化装载机制。
 * 
 */
public class DataEntityCacheLoader<K, V> implements IDispatchCacheLoader<K, V> {

	private static Logger logger = TraceLoggerFactory.getLogger(DataEntityCacheLoader.class);
	

	// 主键自动分隔符.
	private static String keySeperator = "|";
	
	/**
	 * Assigned only in setCache; every public operation and most error messages use it, so none of
	 * them work before setCache has run.
	 */
	private AbstractCache<K, V> cache;

	/**
	 * get and preLoad use this to open their connections; setCache replaces it with the name from
	 * the cache config.
	 */
	private String dataSourceName = "default";

	// 实体全路径名称
	private String entityName;

	/**
	 * Resolved from entityName in setEntityName; parseKeyObject compares a key's type with it to
	 * tell a whole entity instance used as a key from other key forms.
	 */
	private ExtendedType entityType;

	// 当前加载器加载数据实体时使用的主键情况，描述如下：
	// 当主键是一个非复合主键时，primaryKeys.size()=1，同时primaryKeys.get(0).isEntity()=false;
	// 当主键是一个简单复合主键时，primaryKeys.size()=N, 同时每个primarykey的isEntity()=false;
	// 当主键是一个实体复合主键时，primaryKeys.size()=N, 同时每个primarykey的isEntity()=true;
	// 当主键是一个实体非复合主键时，primaryKeys.size()=1, 同时primaryKeys.get(0).isEntity()=true;
	// 当主键是一个实体，并且这个实体的主键是一个复合键时，primaryKeys.size()=1, 同时primaryKeys.get(0).isEntity()=true;
	// 注：主键为复合主键类时，被处理成简单复合主键。
	private List<PrimaryKeyInfo> primaryKeys;

	// 主键是否是一个非复合主键.
	private boolean isSingleKey = true;
	
	/**
	 * One instance reads and writes properties by name for every key conversion on this loader.
	 */
	private XPathLocator xpathloc = XPathLocator.newInstance();


	/**
	 * 构造函数
	 * 
	 */
	public DataEntityCacheLoader() {
		// Filled only by parsePrimaryKeys; the capacity is just a sizing hint.
		primaryKeys = new ArrayList<PrimaryKeyInfo>(5);
	}

	/**
	 * One identifier property. A plain key has a name and a Java type. An entity key has the
	 * referenced entity's name and that entity's own key properties in refEntityPKs, which stays
	 * null until the first addRefEntityPK.
	 */
	private static class PrimaryKeyInfo {
		private String name;
		
		private boolean isEntity = false;

		private Class javaClassType;

		private String refEntityName;

		private List<PrimaryKeyInfo> refEntityPKs;
		

		/**
		 * Entity keys use this form; their own Java type stays null and is never read, because
		 * conversions use the types of the referenced key properties instead.
		 */
		public PrimaryKeyInfo(String name) {
			this.name = name;
		}
		
		public PrimaryKeyInfo(String name, Class javaClassType) {
			this.name = name;
			this.javaClassType = javaClassType;
		}
		
		public Class getJavaClassType() {
			return javaClassType;
		}

		public void setJavaClassType(Class javaClassType) {
			this.javaClassType = javaClassType;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String pkName) {
			this.name = pkName;
		}
		
		public boolean isEntity() {
			return isEntity;
		}

		public void setEntity(boolean isEntity) {
			this.isEntity = isEntity;
		}

		public String getRefEntityName() {
			return refEntityName;
		}

		public void setRefEntityName(String refEntityName) {
			this.refEntityName = refEntityName;
		}

		public void addRefEntityPK(PrimaryKeyInfo pkInfo) {
			if (refEntityPKs == null) {
				refEntityPKs = new ArrayList<PrimaryKeyInfo>(3);
			}
			refEntityPKs.add(pkInfo);
		}

		public List<PrimaryKeyInfo> getRefEntityPKs() {
			return refEntityPKs;
		}
		
		/**
		 * For an entity key, this joins the referenced key property names with commas, for example
		 * "orgId,deptId"; refEntityPKs must already be filled.
		 */
		public String getPKNames() {
			if (!isEntity) {
				return this.name;
			} else {
				StringBuffer buf = new StringBuffer();
				boolean isFirst = true;
				for (PrimaryKeyInfo pk : refEntityPKs) {
					if (isFirst) {
						isFirst = false;
					} else {
						buf.append(",");
					}
					buf.append(pk.getName());
				}
				return buf.toString();
			}
		}
	}

	/**
	 * 设置缓存使用的数据源名称，命名规则要求同数据实体映射文件的数据源命名规则相同。
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/**
	 * 设置数据实体QName
	 * 
	 * @param entityName
	 *            数据实体QName
	 */
	public void setEntityName(String entityName) {
		if (null == entityName) {
			throw new IllegalArgumentException("entityName parameter should not be null");
		}
		this.entityName = entityName;

		// An unknown QName throws here, so later key handling never works with a null entityType.
		this.entityType = (ExtendedType) ExtendedTypeHelper.eINSTANCE.getType(this.entityName);
		if (this.entityType == null) {
			throw  new CacheRuntimeException("14101114",new Object[]{entityName});	
		}
	}

	public void setCache(ICache<K, V> cache) {
		// The cast is needed because this loader calls putValue, getValue, removeValue, putMap and
		// getAllKey on AbstractCache; any other ICache is rejected with 14101101.
		if(AbstractCache.class.isAssignableFrom(cache.getClass())){
			this.cache = (AbstractCache<K, V>) cache;
			CacheProperty cacheConfig = cache.getCacheConfig();
			if (!DataEntityCacheProperty.class.isAssignableFrom(cacheConfig.getClass())) {
				throw new CacheRuntimeException("DataEntityCache's cacheProperty should use "+
						DataEntityCacheProperty.class.getName()+", not "+cacheConfig.getClass().getName());
			}
			// this.cache is assigned first because parsePrimaryKeys puts cache.getCacheName() into
			// its errors; the entity name must also be set first, because parsePrimaryKeys looks
			// up the mapping by it.
			DataEntityCacheProperty entityCacheConfig = (DataEntityCacheProperty) cache.getCacheConfig();
			this.setDataSourceName(entityCacheConfig.getDataSourceName());
			this.setEntityName(entityCacheConfig.getDataEntityQName());
			parsePrimaryKeys();
		}else
			throw new CacheRuntimeException("14101101");
		
	}


	/**
	 * 获取所有Key值
	 * @return 所有Key对象
	 */
	public Set<K> keySet() {
		// Stored keys are the strings built by buildKeyStringFromKeyObject, so each is parsed
		// back. A single key gives a bare value such as an Integer; a composite key gives a
		// key-only DataObject. A malformed composite string adds null to the set.
		final Set<K> keyStrs = cache.getAllKey();
		Set<K>  keyObjSet = new HashSet<K>();
		for(K keyStr:keyStrs)
			keyObjSet.add((K) buildKeyObjectFromKeyString((String)keyStr));
		return keyObjSet;
	}

	public void put(K key, V value) {
		// The caller's key is normalized to its string form. put and putAll pass true to putValue,
		// while get and the preload path pass false.
		String keyStr = buildKeyStringFromKeyObject(key);
		cache.putValue((K) keyStr, value,true);
	}

	public void putAll(Map<K, V> t) {
		final Set<K> keySet = t.keySet();
		// Entries are stored one by one as in put; a key that cannot be converted throws partway
		// through, and the earlier entries stay stored.
		for(K key:keySet){
			String keyStr = buildKeyStringFromKeyObject(key);
			cache.putValue((K) keyStr, t.get(key), true);
		}
	}

	public V get(Object key) {
		// A cold cache triggers a full preLoad before the lookup, so the first get reads every row
		// returned for the entity. If that query returns nothing, the cache stays empty and the
		// next get preloads again.
		if(cache.isEmpty()){
			Map<K, V> alldata = preLoad();
			cache.putMap(alldata, false);
		}
		// Composite values are joined in primaryKeys order; for example, orgId=7 and code="A" are
		// looked up as "7|A".
		String keyStr = buildKeyStringFromKeyObject(key);
		V v = cache.getValue(keyStr);
		if(v!=null){
			return v;
		}
		
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = ConnectionHelper.getConnection(dataSourceName);
			session = DASManager.createDasSession(conn);
			// On a miss the key becomes a DataObject holding only key properties, and expandEntity
			// fills in the rest; a false result returns null and caches nothing.
			DataObject entity = this.parseKeyObject(key);
			boolean success = session.expandEntity(entity);
			if(success){
				V ret = (V)entity;
				// The cache key is rebuilt from the expanded entity with the same builder, so it
				// has the same format as keyStr.
				cache.putValue((K) this.buildKeyStringFromKeyObject(entity), ret,false);
				return ret;
			}else
				return null;
			
		} catch (Throwable e) {
			// CacheRuntimeExceptions from key conversion pass through unchanged; any other failure
			// is wrapped with the entity name and the key.
			if (CacheRuntimeException.class.isAssignableFrom(e.getClass())) {
				throw (CacheRuntimeException) e;
			}
			throw new CacheRuntimeException("14101107",new Object[]{entityName,key},e);
		} finally {
			// The session is closed before the connection, and each swallows its own close failure
			// so it cannot replace the result or the original exception.
			if (session != null)
				try {
					session.close();
				} catch (Throwable e) {
				}
			try {
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 全部加载
	 * 
	 * @return 包含加载返回的所有值的Map<K,V>
	 */
	public Map<K, V> preLoad() {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = ConnectionHelper.getConnection(dataSourceName);
			session = DASManager.createDasSession(conn);
			// A freshly created template of the entity type becomes the query criteria, and the
			// rows returned are keyed by their built key strings.
			DataObject template = DataObjectHelper.createDataObject(entityName);
			List<DataObject> results = session.query(DASManager.template2DASCriteria(template, session));
			return parseResultMap(results);
		} catch (Throwable e) {
			if (CacheRuntimeException.class.isAssignableFrom(e.getClass())) {
				throw (CacheRuntimeException) e;
			}
			throw new CacheRuntimeException("14101103",new Object[]{entityName},e);
		} finally {
			if (session != null)
				try {
					session.close();
				} catch (Throwable e) {
				}
			try {
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 清除某个主键的数据
	 */
	public V remove(Object key) {
		// The same string conversion as put is used, so any key that put accepted also finds its
		// entry here.
		String keyStr = buildKeyStringFromKeyObject(key);
		return cache.removeValue(keyStr, true);
	}

	/**
	 * 从数据库映射定义文件中解析当前实体缓存使用的主键情况，存放到变量primaryKeys中
	 * 
	 */
	private void parsePrimaryKeys() {
		// Fills primaryKeys in mapping order, and that order fixes the order of values in every
		// key string and the order in which they are parsed back.
		final Configuration config = SessionFactoryManager.INSTANCE.getConfiguration();
		PersistentClass persistClass = config.getClassMapping(entityName);
		if (persistClass == null) {
			throw new CacheRuntimeException("14101108",new Object[]{cache.getCacheName(),entityName});
		}
		Property keyProp;
		Component keys;
		KeyValue keyValue;
		if (persistClass.hasIdentifierProperty()) {
			keyProp = persistClass.getIdentifierProperty();
			// An identifier named queryEntityId mapped to the column $queryEntityId$ is rejected
			// with 14101113.
			if (keyProp.getName().equals("queryEntityId")
					&& ((Column) keyProp.getColumnIterator().next()).getName().equals("$queryEntityId$")) {
				throw new CacheRuntimeException("14101113",new Object[]{cache.getCacheName(),entityName});			
			}
			primaryKeys.add(new PrimaryKeyInfo(keyProp.getName(), keyProp.getType().getReturnedClass()));
		} else {
			PrimaryKeyInfo pkinfo;
			// Without a single identifier property, the identifier must be a Component, and each
			// of its properties becomes one entry.
			keyValue = persistClass.getIdentifier();
			if (!(Component.class.isAssignableFrom(keyValue.getClass()))) {
				throw new CacheRuntimeException("14101109",new Object[]{this.entityName});
			}
			keys = (Component) keyValue;
			Iterator it = keys.getPropertyIterator();
			while (it.hasNext()) {
				keyProp = (Property) it.next();
				// ToOne is tested before SimpleValue because Hibernate's ToOne extends
				// SimpleValue; if the branches were swapped, references would be treated as plain
				// columns.
				if (ToOne.class.isAssignableFrom(keyProp.getValue().getClass())) {
					// 主键是Entity, 下一层数据无需再支持
					ToOne keyType = (ToOne) keyProp.getValue();
					pkinfo = new PrimaryKeyInfo(keyProp.getName());
					pkinfo.setEntity(true);
					pkinfo.setRefEntityName(keyType.getReferencedEntityName());
					PersistentClass subPersistClass = config.getClassMapping(pkinfo.getRefEntityName());
					// The referenced entity's key is read one level deep, either as its single
					// identifier or as the simple properties of its composite key.
					if (subPersistClass.hasIdentifierProperty()) {
						Property subkeyProperty = subPersistClass.getIdentifierProperty();
						pkinfo.addRefEntityPK(new PrimaryKeyInfo(subkeyProperty.getName(),subkeyProperty.getType().getReturnedClass()));
					} else {
						KeyValue subKeyValue = subPersistClass.getIdentifier();
						if (!(Component.class.isAssignableFrom(subKeyValue.getClass()))) {
							throw new CacheRuntimeException("14101109",new Object[]{this.entityName});
						}
						Component subkeys = (Component) subKeyValue;
						Iterator subit = subkeys.getPropertyIterator();
						while (subit.hasNext()) {
							Property subkeyProp = (Property) subit.next();
							// A reference inside the referenced entity's key is not supported and
							// throws.
							if (ToOne.class.isAssignableFrom(subkeyProp.getValue().getClass())) {
								// 下一层主键主键是Entity, 同样不支持
								throw new CacheRuntimeException("",new Object[]{this.entityName});
							} else if (SimpleValue.class.isAssignableFrom(subkeyProp.getValue().getClass())) {
								pkinfo.addRefEntityPK(new PrimaryKeyInfo(subkeyProp.getName(),subkeyProp.getType().getReturnedClass()));
							}
						}
					}
					primaryKeys.add(pkinfo);
				} else if (SimpleValue.class.isAssignableFrom(keyProp.getValue().getClass())) {
					primaryKeys.add(new PrimaryKeyInfo(keyProp.getName(), keyProp.getType().getReturnedClass()));
				} else {
					throw new CacheRuntimeException("unspported primary key type "
							+ keyProp.getValue());
				}
			}
		}
		// A key is single when it yields exactly one value: (orgId) or (dept -> deptId) is single,
		// while (orgId, code) or (dept -> orgId, deptId) is not.
		if ((primaryKeys.size() == 1 && !primaryKeys.get(0).isEntity()) || (primaryKeys.size() == 1
				&& primaryKeys.get(0).isEntity()
				&& primaryKeys.get(0).getRefEntityPKs().size() == 1)) {
			isSingleKey = true;
		} else {
			isSingleKey = false;
		}
	}

	/**
	 * Each row is keyed by its built string; rows with equal strings keep only the later one.
	 */
	private Map<K, V> parseResultMap(List<DataObject> results) {
		Map<K, V> returnMap = new HashMap<K, V>();
		for (DataObject obj : results) {
			returnMap.put((K) buildKeyStringFromKeyObject(obj), (V) obj);
		}
		return returnMap;
	}

	/**
	 * 将实体的主键对象，转换成DataObject
	 * 
	 * @param key
	 * @return 返回主键对象
	 */
	private DataObject parseKeyObject(Object key) {
		DataObject newKeyObj = null;
		
		// A DataObject of exactly the entity type is copied down to its key properties, so
		// expandEntity gets a fresh key-only object rather than the caller's instance.
		if (DataObject.class.isAssignableFrom(key.getClass())) {
			DataObject sdoKey = (DataObject) key;
			
			if (entityType.equals(sdoKey.getType())) { // 如果调用对象是另一个同类型实例，（此判定较粗，有隐患）
	    		
	    		newKeyObj = DataObjectHelper.createDataObject(entityName);
	    		for (PrimaryKeyInfo pk : primaryKeys) {
	    			if (pk.isEntity()) {
	    				DataObject newRefObj = DataObjectHelper.createDataObject(pk.getRefEntityName());
	    				// For an entity key the reference must be present (else 14101112) and each
	    				// of its key properties non-null (else 14101111).
	    				Object oldRefObj = xpathloc.getValue(key, pk.getName());
	    				if (oldRefObj == null) {
	    					throw new CacheRuntimeException("14101112", new Object[]{key,pk.getName()+"["+pk.getRefEntityName()+"]",cache.getCacheName()});
	    				}
	    				for (PrimaryKeyInfo subpk : pk.getRefEntityPKs()) {
	    					Object refEntityKeyValue = xpathloc.getValue(oldRefObj, subpk.getName());
	    					if (refEntityKeyValue == null) {
	    						throw new CacheRuntimeException("14101111", new Object[]{key,subpk.getName(),this.entityName});
	    					}
	    					xpathloc.setValue(newRefObj, subpk.getName(), refEntityKeyValue);
	    				}
	    				xpathloc.setValue(newKeyObj, pk.getName(), newRefObj);
	    				
	    			} else {
	    				xpathloc.setValue(newKeyObj, pk.getName(), xpathloc.getValue(sdoKey, pk.getName()));
	    			}
	    		}
	    		return newKeyObj;
	    	}
		}
		
		// Non-entity keys are accepted only for single keys, and only as a String, a Number or a
		// primitive; for example, 42 becomes a new entity with its key property set to 42.
		if (isSingleKey) {
			if (String.class.isAssignableFrom(key.getClass())
					|| Number.class.isAssignableFrom(key.getClass())
					|| key.getClass().isPrimitive()) {
				try {
					newKeyObj = buildSingleKeyFromSimpleObject(primaryKeys.get(0), key);
					
				} catch (Exception e) {
					throw new CacheRuntimeException("14101104",new Object[]{key,this.entityName},e);
				}
				return newKeyObj;
			} else {
				throw new CacheRuntimeException("14101105",new Object[]{key.getClass().getName(),this.entityName});
			}
		}
		
	    // Reached only for composite keys when the key is not an instance of the entity type.
	    throw new CacheRuntimeException("14101106", new Object[]{key.getClass().getName(),this.entityName});

	}
	
	/**
	 * 将字符串数据转换成简单类型数据
	 * @param clazz
	 * @param str
	 * @return
	 */
	private static Object buildSimplePKValueFromString(Class clazz, String str) {
		// Parses stored strings back into key values: "0" with a Date type gives the epoch, "abc"
		// for an Integer key throws NumberFormatException, and unsupported types throw 14102058.
		if (String.class.isAssignableFrom(clazz)) {
			return str;
		} else if (Integer.class.isAssignableFrom(clazz)
				|| int.class.isAssignableFrom(clazz)) {
			return Integer.parseInt(str);
		} else if (Long.class.isAssignableFrom(clazz)
				|| long.class.isAssignableFrom(clazz)) {
			return Long.parseLong(str);
		} else if (Date.class.isAssignableFrom(clazz)) {
			return new Date(Long.parseLong(str));
		} else if (Float.class.isAssignableFrom(clazz)
				|| float.class.isAssignableFrom(clazz)) {
			return Float.parseFloat(str);
		} else if (Double.class.isAssignableFrom(clazz)
				|| double.class.isAssignableFrom(clazz)) {
			return Double.parseDouble(str);
		} else if (Short.class.isAssignableFrom(clazz)
				|| short.class.isAssignableFrom(clazz)) {
			return Short.parseShort(str);
		} else if (Byte.class.isAssignableFrom(clazz)
				|| byte.class.isAssignableFrom(clazz)) {
			return Byte.parseByte(str);
		} else if (Boolean.class.isAssignableFrom(clazz)
				|| boolean.class.isAssignableFrom(clazz)) {
			return Boolean.parseBoolean(str);
		} else {
			throw new CacheRuntimeException("14102058", new Object[]{clazz.getName()});
		}
	}

	/**
	 * 将对象主键，构造成一个确定唯一的字符串，以便在Cache中做存储
	 * 
	 * @param key
	 *            实体实例主键
	 * @return 构造出的字符串
	 */
	private String buildKeyStringFromKeyObject(Object key) {
		// A String or Number key is used directly, but only for single keys. Anything else is read
		// property by property: keys orgId and dept -> (a, b) with values 7, 3 and 9 give "7|3|9".
		// A missing part throws 14102059 or 14101112.
		if (String.class.isAssignableFrom(key.getClass())
				|| Number.class.isAssignableFrom(key.getClass())
				|| key.getClass().isPrimitive()) {
			if (isSingleKey) {
				return buildStringFromSimpleObject(key);
			} else {
				throw new CacheRuntimeException("14101102",new Object[]{key,cache.getCacheName()});
			}
		} else {
			StringBuffer buf = new StringBuffer();
			boolean isFirst = true;
			for (PrimaryKeyInfo pk : primaryKeys) {
				if (isFirst) {
					isFirst = false;
				} else {
					buf.append(keySeperator);
				}
				if (!pk.isEntity()) {
					Object oneKey = xpathloc.getValue(key, pk.getName());
					if (oneKey != null) {
						buf.append(buildStringFromSimpleObject(oneKey));
					} else {
						throw new CacheRuntimeException("14102059",new Object[]{key,pk.getName(),cache.getCacheName()});
					}
				} else {
					Object refEntity = xpathloc.getValue(key, pk.getName());
					if (refEntity == null) {
						throw new CacheRuntimeException("14101112", new Object[]{key,pk.getName()+"["+pk.getRefEntityName()+"]",cache.getCacheName()});
					}
					boolean isFirstSub = true;
					for (PrimaryKeyInfo subpk : pk.getRefEntityPKs()) {
						if (isFirstSub) {
							isFirstSub = false;
						} else {
							buf.append(keySeperator);
						}
						Object oneKey = xpathloc.getValue(refEntity, subpk.getName());
						if (oneKey != null) {
							buf.append(buildStringFromSimpleObject(oneKey));
						} else {
							throw new CacheRuntimeException("14102059",new Object[]{key,subpk.getName(),cache.getCacheName()});
						}
					}
				}

			}
			return buf.toString();
		}
	}

	/**
	 * 将主键的简单对象转换为字符串
	 * @param obj
	 * @return
	 */
	private String buildStringFromSimpleObject(Object obj) {
		// Dates are stored as epoch milliseconds so that buildSimplePKValueFromString can restore
		// them; other values use toString.
		if (Date.class.isAssignableFrom(obj.getClass())) {
			return String.valueOf(((Date)obj).getTime());
		}else{
			return obj.toString();
		}
	}

	/**
	 * 根据确定主键的简单对象，构造一个简单的主键对象
	 * 
	 * @param pkValue
	 * @return 构造简单主键完成
	 * @throws Exception
	 */
	private DataObject buildSingleKeyFromSimpleObject(PrimaryKeyInfo pk,
			Object pkValue) throws Exception {
		// For an entity key the value goes into the first key property of a new referenced entity;
		// isSingleKey guarantees that entity has exactly one key property.
		DataObject keyObj = DataObjectHelper.createDataObject(entityName);
		if (pk.isEntity()) {
			DataObject refKeyObj = DataObjectHelper.createDataObject(pk.getRefEntityName());
			xpathloc.setValue(refKeyObj, pk.getRefEntityPKs().get(0).getName(), pkValue);
			xpathloc.setValue(keyObj, pk.getName(), refKeyObj);

		} else {
			xpathloc.setValue(keyObj, pk.getName(), pkValue);
		}
		return keyObj;
	}

	/**
	 * 从String中解析出来Key类型对象
	 * 
	 * @param keystr
	 *            构造key对象的字符串
	 * @return Key对象
	 */
	private Object buildKeyObjectFromKeyString(String keystr) {
		// A single key parses to a bare value of its Java type, not a DataObject: "42" gives
		// Integer 42 for an Integer key.
		if (isSingleKey) {
			PrimaryKeyInfo pk = primaryKeys.get(0);
			if (pk.isEntity()) {
				return buildSimplePKValueFromString(primaryKeys.get(0).getRefEntityPKs().get(0).getJavaClassType(), keystr);
			} else {
				return buildSimplePKValueFromString(primaryKeys.get(0).getJavaClassType(),
						keystr);
			}
		}else{
		DataObject keyObj = DataObjectHelper.createDataObject(entityName);
		String[] pkValues = StringUtil.tokenizeToStringArray(keystr,keySeperator);
		// Expected tokens are one per plain key plus one per referenced key property; orgId plus
		// dept -> (a, b) needs 3.
		int tokenCount = 0;
		for (PrimaryKeyInfo pk : primaryKeys) {
			tokenCount += pk.isEntity() ? pk.getRefEntityPKs().size() : 1;
		}
		if (pkValues.length != tokenCount) {
			logger.error("Invalid key "+keystr +", not comply to the format "+getPKNames());
			// A wrong token count is logged together with the expected name layout, and null is
			// returned instead of throwing.
			return null;
		}
		// cnt walks pkValues in primaryKeys order, the same order buildKeyStringFromKeyObject
		// writes them in.
		int cnt = 0;
		for (int i=0; i<primaryKeys.size(); i++) {
			PrimaryKeyInfo pk = primaryKeys.get(i);
			if (!pk.isEntity) {
				Object pkValue = buildSimplePKValueFromString(
						pk.getJavaClassType(), pkValues[cnt]);
				cnt ++;
				xpathloc.setValue(keyObj, pk.getName(), pkValue);
			} else {
				DataObject refKeyObj = DataObjectHelper.createDataObject(pk.getRefEntityName());
				for(PrimaryKeyInfo subpk:pk.getRefEntityPKs()){
					Object subPKValue = buildSimplePKValueFromString(subpk.getJavaClassType(), pkValues[cnt]);
					cnt ++;
					xpathloc.setValue(refKeyObj, subpk.getName(), subPKValue);
				}
				xpathloc.setValue(keyObj, pk.getName(), refKeyObj);
			}
		}
		return keyObj;
		}
	}
	
	
	/**
	 * 取得实体的主键名称，格式为:PrimaryKey1,PrimaryKey2	, ....:	
	 * 
	 * @return 主键名称
	 */
	private String getPKNames() {
		// Used only in the token-count error; keys orgId and dept -> (a, b) give "orgId,a,b".
		if (isSingleKey) {
			return primaryKeys.get(0).getPKNames();
		} else {
			StringBuffer buf = new StringBuffer();
			boolean isFirst = true;
			for (PrimaryKeyInfo pk : primaryKeys) {
				if (isFirst) {
					isFirst = false;
				} else {
					buf.append(",");
				}
				buf.append(pk.getPKNames());
			}
			return buf.toString();
		}
	}
	
}
