package com.peldelia.ext.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.common.cache.CacheRuntimeException;
import com.allavan.common.connection.ConnectionHelper;
import com.allavan.das.entity.DASEntityRuntimeException;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.peldelia.das.entity.impl.SessionFactoryManager;
import com.peldelia.das.sql.impl.SqlMapClientManager;
import com.peldelia.ext.common.cache.AbstractCache;
import com.peldelia.ext.common.cache.DataEntityCacheProperty;
import com.peldelia.ext.common.connection.datasource.Registry;
import com.peldelia.ext.das.common.DASCommonStartupListener;
import com.peldelia.ext.das.common.DASLock;
import com.peldelia.ext.das.common.DataObjectHelper;
import com.peldelia.ext.das.common.RefreshRegistry;
import com.peldelia.ext.das.common.fileloader.DASFileCacher;
import com.peldelia.ext.das.entity.cache.DataEntityCacheLoader;
import com.peldelia.ext.das.sql.startup.NamedSqlFileLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XSDHelper;

/**
 * DAS start-up, named SQL files and the entity cache, on an H2 data source registered behind the
 * licence check.
 */
public class DASTest {

	/**
	 * Shared empty array for the doLoad slots a call leaves unused.
	 */
	private static final IModelResource[] NONE = new IModelResource[0];

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		// The tables are created once for the class, so rows inserted by one test stay for the
		// rest. Each cache test uses a table of its own.
		Registry.putH2("das");
		try (Connection c = ConnectionHelper.getConnection("das"); Statement s = c.createStatement()) {
			s.execute("create table USERS(ID bigint primary key, NAME varchar(20))");
			s.execute("insert into USERS values (1, 'ann'), (2, 'bob')");
			s.execute("create table ITEMS(A bigint, B varchar(5), QTY int, primary key (A, B))");
			s.execute("insert into ITEMS values (1, 'x', 3), (1, 'y', 4)");
			s.execute("create table EMPS(ORG bigint, DNO bigint, NO int, primary key (ORG, DNO, NO))");
			// The two EMPS keys differ only in where 1, 23 and 12, 3 split, so joining the parts
			// without a separator would give 1235 for both.
			s.execute("insert into EMPS values (1, 23, 5), (12, 3, 5)");
		}
		try (InputStream in = DASTest.class.getResourceAsStream("entities.xsd")) {
			// Types from entities.xsd must be defined before the entity mapping is cached and the
			// session factory refreshed, since the cache tests build data objects of those types.
			XSDHelper.INSTANCE.define(in, null);
		}
		DASFileCacher.putFile(new File(DASTest.class.getResource("entities.hbm.xml").toURI()), DASFileCacher.ENTITY_MAPPING);
		SessionFactoryManager.INSTANCE.refresh();
	}

	private static IModelResource[] resource(File file) {
		// Every method of the proxy returns the file path, which is enough for the loader and for
		// file[0].getPath().
		return new IModelResource[] { (IModelResource) Proxy.newProxyInstance(DASTest.class.getClassLoader(),
				new Class[] { IModelResource.class }, (proxy, method, args) -> file.getPath()) };
	}

	/** The sample contribution's named SQL file, copied with one text replaced. */
	private File sample(File file, String text, String replacement) throws Exception {
		// The path is relative to the working directory, so the test has to run from the project
		// root.
		String sample = FileUtils.readFileToString(new File("src/main/webapp/WEB-INF/_srv/work/user/sample/META-INF/sample.namingsql"),
				StandardCharsets.UTF_8);
		FileUtils.write(file, sample.replace(text, replacement), StandardCharsets.UTF_8);
		return file;
	}

	private static Object tableCount() throws Exception {
		try (Connection c = ConnectionHelper.getConnection("das")) {
			// The session runs on the given connection, and the named statement is passed the
			// schema name PUBLIC.
			SqlMapSession session = SqlMapClientManager.INSTANCE.getSqlMapClient().openSession(c);
			try {
				return session.queryForObject("sampleTableCount", "PUBLIC");
			} finally {
				session.close();
			}
		}
	}

	private static <K, V> DataEntityCacheLoader<K, V> loader(String entity) {
		DataEntityCacheProperty property = new DataEntityCacheProperty();
		property.setCacheName(entity);
		property.setDataSourceName("das");
		property.setDataEntityQName(entity);
		DataEntityCacheLoader<K, V> loader = new DataEntityCacheLoader<K, V>();
		// AbstractCache is subclassed with an empty body so that the loader gets a cache built
		// from this property.
		loader.setCache(new AbstractCache<K, V>(property) {
		});
		return loader;
	}

	/** The built-in type is defined at start; stop empties the refresh registry. */
	@Test
	public void startDefinesBuiltInTypesAndStopEmptiesTheRegistry() {
		DASCommonStartupListener listener = new DASCommonStartupListener();
		listener.start(null);
		DataObject any = DataObjectHelper.createDataObject(null);
		// A null entity name yields the built-in any type.
		assertEquals("com.peldelia.das.datatype.AnyType", DataObjectHelper.getEntityName(any));
		RefreshRegistry.INSTANCE.register("x", "y");
		listener.stop(null);
		assertNull(RefreshRegistry.INSTANCE.get("x"));
	}

	/** The sample's statement runs, changes with the file and is gone with it. */
	@Test
	public void namedSqlFileRunsChangesAndIsRemoved() throws Exception {
		NamedSqlFileLoader loader = new NamedSqlFileLoader();
		IModelResource[] file = resource(sample(folder.newFile("sample.namingsql"), "", ""));
		loader.doLoad(file, NONE, NONE);
		// The sample counts the tables in PUBLIC: USERS, ITEMS, EMPS and T make 4. After the edit
		// the statement gives 4 * 10 = 40.
		assertEquals(4, tableCount());
		sample(new File(file[0].getPath()), "count(*)", "count(*) * 10");
		loader.doLoad(NONE, file, NONE);
		assertEquals(40, tableCount());
		// Passed as removed, the file's statement is withdrawn, and calling it fails with an error
		// that names sampleTableCount.
		loader.doLoad(NONE, NONE, file);
		try {
			tableCount();
			fail("the removed statement still runs");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("sampleTableCount"));
		}
	}

	/** A refresh that fails on a bad file keeps the statements before it and releases the write lock. */
	@Test
	public void failingRefreshReleasesTheWriteLock() throws Exception {
		NamedSqlFileLoader loader = new NamedSqlFileLoader();
		IModelResource[] good = resource(sample(folder.newFile("good.namingsql"), "", ""));
		loader.doLoad(good, NONE, NONE);
		File badFile = folder.newFile("bad.namingsql");
		// Truncated XML, which the loader cannot parse.
		FileUtils.write(badFile, "<sqlMap><select", StandardCharsets.UTF_8);
		IModelResource[] bad = resource(badFile);
		try {
			loader.doLoad(bad, NONE, NONE);
			fail("a bad file was read");
		} catch (DASEntityRuntimeException e) {
			assertEquals(badFile.getAbsolutePath(), e.getParams()[0]);
		}
		// The reader can take the read lock only if the failed refresh released the write lock.
		// Join waits at most five seconds, and a thread still alive means the lock is held.
		Thread reader = new Thread(() -> {
			DASLock.read_lock();
			DASLock.read_unlock();
		});
		reader.start();
		reader.join(5000);
		assertTrue("the write lock is still held", !reader.isAlive());
		// The statement loaded from the good file still answers with 4.
		assertEquals(4, tableCount());
		loader.doLoad(NONE, NONE, bad);
		// Removing both files leaves no named SQL from this test for the others.
		loader.doLoad(NONE, NONE, good);
	}

	/** Single-key entity cache: get preloads the table, answers a scalar key, and a miss loads one row. */
	@Test
	public void singleKeyCacheAnswersGetKeySetAndLoadsAMissingRow() throws Exception {
		DataEntityCacheLoader<Object, DataObject> loader = loader("t.User");
		// The first get preloads the table. An int key finds row 1, while keySet holds the Long
		// values 1L and 2L read from the bigint column.
		assertEquals("ann", loader.get(1).getString("name"));
		assertEquals(new HashSet<Object>(java.util.Arrays.asList(1L, 2L)), loader.keySet());
		try (Connection c = ConnectionHelper.getConnection("das"); Statement s = c.createStatement()) {
			s.execute("insert into USERS values (3, 'cy'), (4, 'di')");
		}
		// Rows 3 and 4 are inserted after the preload. A miss on 3 loads only that row, so keySet
		// gains 3 but not 4.
		assertEquals("cy", loader.get(3L).getString("name"));
		assertEquals(new HashSet<Object>(java.util.Arrays.asList(1L, 2L, 3L)), loader.keySet());
		assertNull(loader.get(9));
		// Removing by int key 3 takes out the Long key 3L, bringing the size back to 2.
		loader.remove(3);
		assertEquals(2, loader.keySet().size());
	}

	/** Composite-key entity cache: keys are key objects; a miss loads one row; a scalar key is refused. */
	@Test
	public void compositeKeyCacheAnswersGetKeySetAndLoadsAMissingRow() throws Exception {
		DataEntityCacheLoader<Object, DataObject> loader = loader("t.Item");
		// A composite key is passed as a t.Item data object that holds the key fields a and b.
		DataObject key = DataObjectHelper.createDataObject("t.Item");
		key.setLong("a", 1);
		key.setString("b", "y");
		assertEquals(4, loader.get(key).getInt("qty"));
		Set<String> keys = new HashSet<String>();
		for (Object k : loader.keySet()) {
			// Each key is turned into a plus b, so (1, 'x') becomes "1x".
			keys.add(((DataObject) k).getLong("a") + ((DataObject) k).getString("b"));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("1x", "1y")), keys);
		try (Connection c = ConnectionHelper.getConnection("das"); Statement s = c.createStatement()) {
			s.execute("insert into ITEMS values (2, 'z', 7), (3, 'z', 8)");
		}
		key.setLong("a", 2);
		key.setString("b", "z");
		assertEquals(7, loader.get(key).getInt("qty"));
		// Only the missing (2, 'z') row was loaded, so the set has 3 keys and not 4.
		assertEquals(3, loader.keySet().size());
		try {
			// A plain number cannot stand for the two-part key, so get throws
			// CacheRuntimeException with code 14101102.
			loader.get(1);
			fail("a scalar key was taken for a composite key");
		} catch (CacheRuntimeException e) {
			assertEquals("14101102", e.getCode());
		}
	}

	/**
	 * Builds a t.Emp key whose dept part is itself a t.Dept with the composite key org and dno.
	 */
	private static DataObject emp(long org, long dno, int no) {
		DataObject dept = DataObjectHelper.createDataObject("t.Dept");
		dept.setLong("org", org);
		dept.setLong("dno", dno);
		DataObject emp = DataObjectHelper.createDataObject("t.Emp");
		emp.setDataObject("dept", dept);
		emp.setInt("no", no);
		return emp;
	}

	/** A key part that is an entity with a composite key keeps its values apart and comes back whole. */
	@Test
	public void entityKeyPartKeepsItsValuesApartAndComesBackWhole() throws Exception {
		DataEntityCacheLoader<Object, DataObject> loader = loader("t.Emp");
		// Asking for (12, 3, 5) returns that row even though (1, 23, 5) is also cached, which
		// shows the key parts stay apart.
		assertEquals(5, loader.get(emp(12, 3, 5)).getInt("no"));
		try (Connection c = ConnectionHelper.getConnection("das"); Statement s = c.createStatement()) {
			s.execute("insert into EMPS values (1, 23, 6)");
		}
		// A miss loads (1, 23, 6) with its dept part whole, so the nested path dept/dno reads 23.
		assertEquals(23, loader.get(emp(1, 23, 6)).getLong("dept/dno"));
		Set<String> keys = new HashSet<String>();
		for (Object k : loader.keySet()) {
			DataObject key = (DataObject) k;
			keys.add(key.getLong("dept/org") + "/" + key.getLong("dept/dno") + "/" + key.getInt("no"));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("1/23/5", "12/3/5", "1/23/6")), keys);
	}
}
