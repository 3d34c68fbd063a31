/*
 * Holds the supported application server types with their versions, the database types with their
 * driver records, and the product families, and answers support queries against them. Data reaches
 * callers through getInstance, which caches the object that load deserializes from the
 * supports.data resource and hands out the result of clone on each call. main builds that data in
 * code with the add methods and writes the file. Type and version lookups compare strings exactly,
 * case-sensitively.
 */
package com.peldelia.ext.system.config;

import com.allavan.system.exception.ResourceLoadException;
import com.allavan.system.utility.FilenameUtil;
import com.peldelia.ext.system.helper.ObjectHelper;
import com.peldelia.ext.system.helper.StringHelper;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

import org.junit.Assert;

/**
 * 
 * 该类用来存放系统支持的各类信息，如支持的应用服务器，数据库，以及相关信息。
 * 用来提供给数据库和服务器安装和安装后的操作提供支持。系统管理员可以在部署时
 * 将该类的对象做一部分修改，序列化后保存到磁盘文件。安装工具以及系统管理工具
 * 在实例化该类时，应该采用反序列化的方式实例化。
 * <p>
 * 该类采用Singleton模式。getInstance方法在内存空间中只有一个实例的引用。
 * 
 * <p>
 * SupportInfo类中记录了各数据库类型及版本的驱动程序信息。根据JDBC规范，数据库的
 * 连接URL、驱动连接类名由驱动提供者提供。一般说来，一种数据库有多种JDBC驱动程序。
 * 一种数据库随着版本的升级，数据库的连接URL、驱动连接类名可能发生变化。
 * 
 */
public class SupportInfo implements Serializable, Cloneable {

    /**
     * Must match the value the supports.data resource was written with; if it changes,
     * deserialization in load fails with InvalidClassException until main regenerates the file.
     */
    private static final long serialVersionUID = -5181497564338388896L;

    /**
     * Has no leading slash, so getResourceAsStream resolves it inside this class's package
     * directory on the classpath; main writes to the same package path under the resources folder.
     */
    private static final String DATA_FILENAME = "supports.data";

    /**
     * Set by the first successful load; it stays null after a failed load, so each later
     * getInstance call tries loading again.
     */
    private static SupportInfo instance = null;

    /**
     * Server type names in the order first added; addSupportedAppSrvType keeps them free of
     * duplicates. While this list is empty, the server version queries report no versions and
     * accept any version.
     */
    private List<String> supportedServerTypes = new ArrayList<String>(5);

    /**
     * Maps each server type to its version list; a TreeMap with natural ordering, so a null type
     * passed to get or put throws NullPointerException.
     */
    private Map<String, List<String>> supportedServerVersions = new TreeMap<String, List<String>>();

    /**
     * Database entries in insertion order with no duplicate check; when two share a type, lookups
     * find the earlier one.
     */
    private List<DBSupportInfo> supportedDBTyps = new ArrayList<DBSupportInfo>(5);

    /**
     * Product family names, duplicates kept as added.
     */
    private List<String> supportedProductFamilies = new ArrayList<String>(3);

    /**
     * 数据库类型名称 Oracle 用来表示 Oracle 数据库类型
     */
    public static final String DATABASE_TYPE_ORACLE = "Oracle";

    /**
     * 数据库类型名称 DB2 UDB 用来表示 DB2 数据库类型
     */
    public static final String DATABASE_TYPE_DB2 = "DB2 UDB";

    /**
     * 数据库类型名称 Sybase 用来表示 Sybase 数据库类型
     */
    public static final String DATABASE_TYPE_SYBASE = "Sybase";

    /**
     * 数据库类型名称 SQL Server 用来表示 SQL Server 数据库类型
     */
    public static final String DATABASE_TYPE_SQLSERVER = "SQL Server";

    /**
     * 数据库类型名称 Informix 用来表示 Informix 数据库类型
     */
    public static final String DATABASE_TYPE_INFORMIX = "Informix";

    /**
     * 数据库类型名称 MySql 用来表示 MySql 数据库类型
     */
    public static final String DATABASE_TYPE_MYSQL = "MySql";

    /**
     * 装载数据文件
     * 
     * @return
     */
    private static SupportInfo load() throws Exception {
        byte[] buf = null;
        InputStream in = null;
        try {
            in = SupportInfo.class.getResourceAsStream(DATA_FILENAME);
            // The whole resource is read into memory before deserializing, so the stream can be
            // closed first.
            buf = IOUtils.toByteArray(in);
        } catch (Exception e) {
            // Open and read failures are wrapped here, including a missing resource, since
            // getResourceAsStream then returns null and the read throws.
            throw new ResourceLoadException("file", DATA_FILENAME, null, e);
        } finally {
            // When the resource is missing, in is still null here and the close throws, which the
            // empty catch swallows, leaving the wrapped exception from the catch above to
            // propagate.
            try {
                in.close();
            } catch (Exception e) {
            }
        }

        // Deserialization runs outside the try, so its exceptions reach the caller not as ResourceLoadException.
        return (SupportInfo) ObjectHelper.readObjectFromBytes(buf);
    }

    /**
     * 获取唯一实例
     * 
     * @return
     */
    public static SupportInfo getInstance() {
        if (instance == null) {
            try {
                // Any failure, whether the wrapped resource error or a deserialization error, is
                // printed and turned into a null return, and instance stays unset.
                instance = load();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // Returns what clone produces rather than the cached object itself; clone gives null if
        // its byte round trip fails, so a loaded instance can still yield null here.
        return (SupportInfo) instance.clone();
    }

    /**
     * 获得支持的应用服务器类型
     * 
     * @return
     */
    public String[] getSupportedServerTypes() {
        // The new array is sized to the list, so replacing its elements does not affect the stored
        // list.
        String[] arr = new String[supportedServerTypes.size()];
        supportedServerTypes.toArray(arr);

        return arr;
    }

    /**
     * 获得支持的数据库信息
     * 
     * @return
     */
    public DBSupportInfo[] getSupportedDBInfos() {
        // The array holds the stored DBSupportInfo objects themselves, unlike getSupportedDBInfo,
        // which returns a clone.
        DBSupportInfo[] arr = new DBSupportInfo[supportedDBTyps.size()];
        supportedDBTyps.toArray(arr);

        return arr;
    }

    /**
     * 获得支持的应用服务器的版本：给定应用服务器的类型，返回该类型上所有支持的版本
     * 
     * @param serverType 服务器类型
     * @return
     */
    public String[] getSupportedAppServerVersios(String serverType) {
        // With no server types registered, every type gets an empty array.
        if (this.supportedServerTypes == null || this.supportedServerTypes.size() == 0) {
            return new String[0];
        }

        // A type that is not in the map, or was registered with a null list, also gets an empty
        // array.
        List<String> list = this.supportedServerVersions.get(serverType);
        if (list == null) {
            return new String[0];
        }

        String[] arr = new String[list.size()];
        list.toArray(arr);

        return arr;
    }

    /**
     * 获得指定数据库类型的支持的数据库信息。
     * 
     * @param dbType
     * @return
     */
    public DBSupportInfo getSupportedDBInfo(final String dbType) {
        // Scans in insertion order; the first entry whose type equals dbType is returned as a
        // clone instead of the stored entry.
        for (DBSupportInfo dbInfo : supportedDBTyps) {
            if (dbInfo.getDbType().equals(dbType)) {
                return (DBSupportInfo) dbInfo.clone();
            }
        }

        // Also reached for a null dbType, since equals(null) is false.
        return null;
    }

    /**
     * 判断是否支持指定的应用服务器类型
     * 
     * @param serverType
     * @return
     */
    public boolean isSupportedServerType(String serverType) {
        if (this.supportedServerTypes.contains(serverType)) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否支持指定的产品族
     * 
     * @param productFamily
     * @return
     */
    public boolean isSupportedProductFamily(String productFamily) {
        if (this.supportedProductFamilies.contains(productFamily)) {
            return true;
        }

        return false;
    }

    /**
     * 判断指定的应用服务器类型的版本情况,如果未设定支持的应用服务器类型，则始终返回true
     * 
     * @param serverType
     * @param version 指定服务器版本
     * @return
     */
    public boolean isSupportedServerVersion(String serverType, String version) {
        // An empty type list means no restriction: a fresh SupportInfo returns true for any type
        // and version.
        if (this.supportedServerTypes == null || this.supportedServerTypes.size() == 0) {
            return true;
        }

        // A null version becomes the empty string; with main's data, type other has the version
        // list [""], so isSupportedServerVersion("other", null) returns true.
        if (version == null) {
            version = "";
        }

        List<String> list = this.supportedServerVersions.get(serverType);
        // A type not in the map is unsupported once any type is registered.
        if (list == null) {
            return false;
        }

        // Exact match only: with main's list 9.2, 10.0, 10.3, the version 10.3 passes but 10.3.0
        // does not.
        if (list.contains(version)) {
            return true;
        }

        return false;
    }

    /**
     * 判断指定的数据库类型是否受支持
     * 
     * @param dbType 数据库类型名称
     * @return 如果支持返回true，否则返回false。
     */
    public boolean isSupportedDBType(String dbType) {

        // Same case-sensitive type match as getSupportedDBInfo, without cloning.
        for (DBSupportInfo dbinf : supportedDBTyps) {
            if (dbinf.getDbType().equals(dbType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断指定数据库类型和版本情况
     * 
     * @param dbType
     * @param version
     * @return
     */
    public boolean isSupportedDBVersion(String dbType, String version) {
        // Goes through getSupportedDBInfo, so the version check runs on the cloned entry; an
        // unknown type is unsupported.
        DBSupportInfo dbInfo = getSupportedDBInfo(dbType);
        if (dbInfo == null) {
            return false;
        }

        return dbInfo.isSupportedVersion(version);
    }

    /**
     * 添加支持的产品族
     * 
     * @param productFamily
     */
    public void addSupportedProductFamily(String productFamily) {
        this.supportedProductFamilies.add(productFamily);
    }

    /**
     * 添加可支持的应用服务器信息
     * 
     * @param serverType 应用服务器类型
     * @param supportedVersions 支持的版本
     */
    public void addSupportedAppSrvType(String serverType, List<String> supportedVersions) {
        // The type list stays duplicate-free, but put replaces any earlier version list for the
        // type, so a second call drops the first versions rather than merging; the caller's list
        // object is stored directly.
        if (this.supportedServerTypes != null && !this.supportedServerTypes.contains(serverType)) {
            this.supportedServerTypes.add(serverType);
        }

        this.supportedServerVersions.put(serverType, supportedVersions);
    }

    /**
     * 添加数据库支持信息
     * 
     * @param dbInfo
     */
    public void addSupportedDBType(DBSupportInfo dbInfo) {
        // No duplicate check: adding a second entry with an existing type leaves it unreachable
        // through the type lookups.
        supportedDBTyps.add(dbInfo);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    protected Object clone() {
        // Copies by writing this object to bytes and reading them back with ObjectHelper; any
        // exception during either step makes clone return null.
        try {
            byte[] buf = ObjectHelper.writeObjectToBytes(this);
            return ObjectHelper.readObjectFromBytes(buf);
        } catch (Exception e) {
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        // Builds the support data in code: product families first, then server types with their
        // version lists, then one database entry with one driver for each database type.
        SupportInfo info = new SupportInfo();
        info.addSupportedProductFamily("Peldelia EOS");
        info.addSupportedProductFamily("Peldelia BPS");
        info.addSupportedProductFamily("Peldelia BFS");
        info.addSupportedProductFamily("Peldelia Platform");

        ArrayList<String> tomcatlist = new ArrayList<String>(1);
        tomcatlist.add("5.5.20");
        info.addSupportedAppSrvType("tomcat", tomcatlist);

        ArrayList<String> webspherelist = new ArrayList<String>(1);
        webspherelist.add("6.1");
        info.addSupportedAppSrvType("websphere", webspherelist);

        ArrayList<String> weblogiclist = new ArrayList<String>(1);
        weblogiclist.add("9.2");
        weblogiclist.add("10.0");
        weblogiclist.add("10.3");
        info.addSupportedAppSrvType("weblogic", weblogiclist);

        ArrayList<String> jbosslist = new ArrayList<String>(1);
        jbosslist.add("4.0.5GA");
        info.addSupportedAppSrvType("jboss", jbosslist);

        // The single empty-string version lets isSupportedServerVersion accept this type when the
        // version is null or empty.
        ArrayList<String> otherlist = new ArrayList<String>(0);
        otherlist.add("");
        info.addSupportedAppSrvType("other", otherlist);

        // Each database entry carries one driver whose suited versions name the database versions
        // it covers.
        DBSupportInfo dbinf = new DBSupportInfo(DATABASE_TYPE_ORACLE);
        DBDriverInfo drinf = new DBDriverInfo();
        drinf.setName("Oracle Driver(thin)(Type4)");
        drinf.setDriverName("oracle.jdbc.driver.OracleDriver");
        drinf.setUrl("jdbc:oracle:thin:@127.0.0.1:1521:sid");

        drinf.addSuitedVersion("9.x");
        drinf.addSuitedVersion("10.x");

        dbinf.addSupportedDriver(drinf);

        info.addSupportedDBType(dbinf);

        dbinf = new DBSupportInfo(DATABASE_TYPE_DB2);
        drinf = new DBDriverInfo();
        drinf.setName("IBM DB2 Driver(Type4)");
        drinf.setDriverName("com.ibm.db2.jcc.DB2Driver");
        drinf.setUrl("jdbc:db2://127.0.0.1:50000/dbname");

        drinf.addSuitedVersion("8.2");

        dbinf.addSupportedDriver(drinf);

        info.addSupportedDBType(dbinf);

        dbinf = new DBSupportInfo(DATABASE_TYPE_SQLSERVER);
        drinf = new DBDriverInfo();
        drinf.setName("MS SQLServer Driver(Type4) 2000");
        drinf.setDriverName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
        drinf.setUrl("jdbc:microsoft:sqlserver://127.0.0.1:1433;DatabaseName=dbname;SelectMethod=Cursor");

        drinf.addSuitedVersion("2000");

        dbinf.addSupportedDriver(drinf);

        info.addSupportedDBType(dbinf);

        // For Informix
        dbinf = new DBSupportInfo(DATABASE_TYPE_INFORMIX);
        drinf = new DBDriverInfo();
        drinf.setName("Informix Driver(Type4)");
        drinf.setDriverName("com.informix.jdbc.IfxDriver");
        drinf.setUrl("jdbc:informix-sqli://127.0.0.1:1533/dbname:INFORMIXSERVER=servername");

        drinf.addSuitedVersion("9.4");

        dbinf.addSupportedDriver(drinf);

        info.addSupportedDBType(dbinf);

        // For Sybase
        dbinf = new DBSupportInfo(DATABASE_TYPE_SYBASE);
        drinf = new DBDriverInfo();
        drinf.setName("Sybase Driver(Type4)");
        drinf.setDriverName("com.sybase.jdbc2.jdbc.SybDriver");
        drinf.setUrl("jdbc:sybase:Tds:127.0.0.1:5007/dbname");

        drinf.addSuitedVersion("12.5");

        dbinf.addSupportedDriver(drinf);

        info.addSupportedDBType(dbinf);

        // For Mysql
        dbinf = new DBSupportInfo(DATABASE_TYPE_MYSQL);
        drinf = new DBDriverInfo();
        drinf.setName("MySQL Driver(Type4)");
        drinf.setDriverName("org.gjt.mm.mysql.Driver");
        drinf.setUrl("jdbc:mysql://127.0.0.1:3306/dbname");

        drinf.addSuitedVersion("5.0.22");

        dbinf.addSupportedDriver(drinf);

        info.addSupportedDBType(dbinf);

        // The output path is built relative to the class output root (target/classes), two
        // directories up, then into the resources source folder that goes onto the classpath.
        String srcPath = FilenameUtil.getAbsoluteClassPath(SupportInfo.class) + "../../src/main/resources/";
        // The package name is turned into a directory path so the file lands beside this class's
        // package on the classpath, where load looks for it.
        String packageName = SupportInfo.class.getPackage().getName();
        String packagePath = StringHelper.toPathFromPackageName(packageName);
        String toDir = srcPath + packagePath;

        try {
            ObjectHelper.writeObjectToFile(info, toDir + "/" + DATA_FILENAME);
            System.out.println("Save to " + new File(toDir + "/" + DATA_FILENAME).getCanonicalPath());
        } catch (Exception e) {
            // A write failure raises a JUnit AssertionError, ending main before the read-back.
            Assert.fail("prepare data fails.");
        }

        // Reads the data back through getInstance, which loads from the classpath, not from the
        // path just written.
        SupportInfo support = getInstance();
        System.out.println(support);
    }
}
