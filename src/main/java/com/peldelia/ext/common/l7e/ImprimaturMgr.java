/*
 * Static facade over the license records held by ImprimaturParser. It takes the parser's first
 * record, validates it, and answers whether named components are licensed and what a property's
 * value is. It also reports the authorized language and concurrency, and the days left before
 * expiry for the install page. Language and concurrency are computed once and cached in static
 * fields until clearImprimatur resets their flags, together with the parser records and the
 * ImprimaturContext singleton. The checkComponent variants log a lookup exception and return false
 * instead of throwing.
 */
package com.peldelia.ext.common.l7e;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.l7e.impl.ImprimaturParser;
import com.peldelia.common.l7e.impl.ImprimaturParserUtil;
import com.peldelia.common.l7e.impl.ImprimaturUtil;
import com.peldelia.common.l7e.impl.pirate.PirateValidate;
import com.peldelia.common.l7e.impl.property.ImprimaturConcurrency;
import com.peldelia.common.l7e.impl.property.ImprimaturInternational;
import com.peldelia.ext.common.l7e.exception.EOSImprimaturException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

/**
 * 许可管理类
 */
public class ImprimaturMgr {

    private static Logger log = LogFactory.getLogger(ImprimaturMgr.class);
    
    /**
     * Cached concurrency; it is meaningful only while hasInitCocurrency is true.
     */
    private static long concurrentyCount = 0;

    private static boolean hasInitCocurrency = false;

    /**
     * Cached language, meaningful only while hasInitLanguage is true; "" is stored when no
     * international property exists.
     */
    private static String authorizedLanguage = null;

    private static boolean hasInitLanguage = false;

    /**
     * Only read and written through the two accessors below; no other method in this class
     * consults it.
     */
    private static boolean embeddedLicenseFlag = false;

    ImprimaturProperty peldelia;

    ImprimaturProperty world;

    ImprimaturProperty eos;

    public static boolean isEmbeddedLicense() {
        return embeddedLicenseFlag;
    }

    public static void setEmbeddedLicense(boolean embeddedLicenseFlag) {
        ImprimaturMgr.embeddedLicenseFlag = embeddedLicenseFlag;
    }

    public static boolean validatePirate() {
        return PirateValidate.validateAll();
    }

    /**
     * The cached language and concurrency values stay in their fields, but clearing both flags
     * forces them to be recomputed from the reloaded records on the next call.
     */
    public static void clearImprimatur() {
        ImprimaturParser.getInstance().clearAllImprimatur();
        
        ImprimaturContext.clear();
        
        hasInitCocurrency = false;
        hasInitLanguage = false;
    }

    /**
     * Unlike checkComponent, validation exceptions propagate to the caller. An unknown name yields
     * a model with validate false and no message.
     */
    public static ImprimaturModel checkComponentModel(String name)
            throws EOSImprimaturException {
        ImprimaturModel result = new ImprimaturModel();
        ImprimaturProperty property = getImprimaturProperty(name);
        if (property != null) {
            if (property.validate()) {
                result.setValidate(true);
            }
            result.setMessage(property.getMessage());
        }
        return result;
    }

    /**
     * 使用指定的校验器判断组件是否授权
     * 
     * @param name
     * @return
     */
    public static boolean checkComponent(String name,
            IImprimaturValidator validator) {
        boolean result = false;
        ImprimaturProperty property = null;
        try {
            property = getImprimaturProperty(name);
        } catch (EOSImprimaturException e) {
            log.error(e);
            return false;
        }
        if (property != null) {
            // The check uses a null value together with the caller's validator, so the validator
            // receives no component value.
            if (property.validate(null, validator)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean checkComponent(String name, String value,
            IImprimaturValidator validator) {
        boolean result = false;
        ImprimaturProperty property = null;
        try {
            property = getImprimaturProperty(name);
        } catch (EOSImprimaturException e) {
            log.error(e);
            return false;
        }
        if (property != null) {
            if (property.validate(value, validator)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断数据库连接是否合法
     * 
     * @param name
     * @param conn
     * @return
     */
    public static boolean checkComponent(String name, Connection conn) {
        // "unlimited" is used when there is no connection or the metadata call fails. Otherwise
        // the database's product name is checked as the component value.
        String value = "unlimited";
        if (conn != null) {
            try {
                value = conn.getMetaData().getDatabaseProductName();
            } catch (SQLException e) {
                value = "unlimited";
            }
        }
        return checkComponent(name, value);
    }

    /**
     * 判断组件是否有权限是否的（Validate）
     * 
     * @param name
     *            组件名称
     * @param value
     *            组件属性值
     * @return 是否授权
     */
    public static boolean checkComponent(String name, String value) {
        boolean result = false;
        ImprimaturProperty property = null;
        try {
            property = getImprimaturProperty(name);
        } catch (EOSImprimaturException e) {
            log.error(e);
            return false;
        }
        if (property != null) {
            if (property.validate(value)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断组件是否有权限是否的（Validate）
     * 
     * @param name
     *            组件名称
     * @return 是否授权
     */
    public static boolean checkComponent(String name) {
        boolean result = false;
        ImprimaturProperty property = null;
        try {
            property = getImprimaturProperty(name);
        } catch (EOSImprimaturException e) {
            log.error(e);
            return false;
        }
        if (property != null) {
            if (property.validate()) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isEmbedImprimatur() {
        // Reads the embed flag of the first record only.
        return getImprimatur().isEmbed();
    }

    // 缺省获得第一个
    public static Imprimatur getImprimatur() {
        // The parser's first record is used; a file with no record is refused by the parser.
        Imprimatur result = null;
        Imprimatur[] results = ImprimaturParser.getInstance()
                .getImprimaturs();
        result = results[0];
        return result;
    }

    public static Imprimatur getImprimatur(String edition) {
        Imprimatur result = null;
        Map<String, Imprimatur> results = ImprimaturParser
                .getInstance().getAllImprimatur();
        // Records are keyed by edition; an unknown edition returns null.
        result = (Imprimatur) results.get(edition);
        return result;
    }

    /**
     * 根据属性名称获取属性值
     * 
     * @param name
     *            属性名
     * @return 属性值
     */
    public static String getImprimaturPropertyValue(String name) {
        String result = null;
        ImprimaturProperty property = null;
        try {
            property = getImprimaturProperty(name);
        } catch (EOSImprimaturException e) {
            log.error(e);
            return null;
        }
        if (property != null) {
            result = property.getValue();
        }else {
            // When the qualified lookup finds nothing, the first record's top-level property map
            // is read directly by the same name.
            result = getImprimatur().getPropertyValue(name);
        }
        return result;
    }

    /**
     * 根据属性名称获取属性节点
     * 
     * @param name
     *            属性名
     * @return 属性节点
     */
    public static ImprimaturProperty getImprimaturProperty(String name)
            throws EOSImprimaturException {
        ImprimaturProperty result = null;
        // A null or empty name returns null before any validation runs.
        if (name == null || name.length() < 1) {
            return result;
        }
        // Validation runs on every lookup, but Imprimatur remembers its first outcome. A failed
        // first check makes every later call rethrow the stored error message.
        Imprimatur imprimatur = getImprimatur();
        // 首先验证
        imprimatur.validate();
        // 获得属性
        if (name.indexOf(":") < 0) {
            result = imprimatur.getProperty(name);
        } else {
            // A name like "a:b" looks up child "b" inside group "a". Only the first two segments
            // are used, so "x:y:z" reads y from x, and a non-group "a" yields null.
            String[] propertyNames = name.split(":");
            // 获得当前节点下面的属性
            ImprimaturProperty tmp = imprimatur.getProperty(propertyNames[0]);
            if (tmp.isGroup()) {
                result = (ImprimaturProperty) tmp.getComps().get(
                        propertyNames[1]);
            }
        }
        return result;
    }

    /**
     * 获得当前系统允许的语言设定
     * 
     * @return 当前系统允许的语言设定
     */
    public static String getAuthorizedLanguage() {
        // On a lookup exception, null is returned and the flag stays false, so the next call tries
        // again.
        if (hasInitLanguage) {
            return authorizedLanguage;
        }
        ImprimaturInternational imprimaturInternational = null;
        try {
            imprimaturInternational = getImprimaturPropertyInternationl();
        } catch (EOSImprimaturException e) {
            log.error(e);
            return null;
        }
        if (imprimaturInternational != null) {
            imprimaturInternational.validate();
            authorizedLanguage = imprimaturInternational.getAuthorizedLanguage();
        } else {
            // 缺省为所用语言都支持
            authorizedLanguage = "";
        }
        hasInitLanguage = true;
        return authorizedLanguage;
    }

    /**
     * 获得当前允许的业务流程调用的并发数
     * 
     * @return 并发数
     */
    public static long getAuthorizedConcurrency() {
        // Same caching scheme as the language. An exception returns 0 without caching, and a
        // missing concurrency property caches the default of 5.
        if (hasInitCocurrency) {
            return concurrentyCount;
        }
        ImprimaturConcurrency concurrencyProperty = null;
        try {
            concurrencyProperty = getImprimaturPropertyConcurrency();
        } catch (EOSImprimaturException e) {
            log.error(e);
            return 0;
        }
        if (concurrencyProperty != null) {
            concurrencyProperty.validate();
            concurrentyCount = concurrencyProperty.getCocurrentyCount();
        } else {
            // 缺省为5
            concurrentyCount = 5;
        }
        hasInitCocurrency = true;
        return concurrentyCount;
    }

    /**
     * 获取安装页面使用数据
     * 
     * @return 安装数据（剩余有效天数）
     */
    public static InstallModel getInstallModel(String path) {
        InstallModel installModel = new InstallModel();
        // An empty model, with no expiry set, is returned for a null or empty path.
        if (path == null || path.length() < 1) {
            return installModel;

        }
        try {
            Map<String, Imprimatur> imprimaturs = ImprimaturParserUtil
                    .parseImprimaturFile(path);
            Imprimatur[] imps = new Imprimatur[imprimaturs.size()];
            imprimaturs.values().toArray(imps);
            // The first value from the parsed map is used, so its order decides which record is
            // read when a file holds several.
            Imprimatur imprimatur = imps[0];
            ImprimaturProperty property = imprimatur
                    .getProperty("expiration");
            String expirtedate = property.getValue();
            if ("unlimited".equals(expirtedate)) {
                installModel.setExpireDay("unlimited");
                return installModel;
            }
            Date date = ImprimaturUtil.paserDateString(expirtedate);
            Date currentDate = new Date();
            int size = ImprimaturUtil.betweenDate(date, currentDate);
            // A past expiry is prefixed with a minus sign. For example, an expiry 3 days behind
            // now, reported as 3 by betweenDate, gives "-3". Any Throwable is logged, and the
            // model is returned as far as it was filled.
            if (date.before(currentDate)) {
                installModel.setExpireDay("-" + size);
            } else {
                installModel.setExpireDay(size + "");
            }
        } catch (Throwable e) {
            log.error(e);
        }
        return installModel;
    }

    /**
     * 获得国际化属性节点
     * 
     * @throws EOSImprimaturException
     */
    private static ImprimaturInternational getImprimaturPropertyInternationl()
            throws EOSImprimaturException {
        ImprimaturInternational result = null;
        ImprimaturProperty imprimaturProperty = null;
        imprimaturProperty = getImprimaturProperty("international");
        // A property present under this name but of another type yields null, which sends
        // getAuthorizedLanguage to its default.
        if (imprimaturProperty != null
                && (Object) imprimaturProperty instanceof ImprimaturInternational) {
            result = (ImprimaturInternational) (Object) imprimaturProperty;
        }
        return result;
    }

    /**
     * 获得并发数属性节点
     * 
     * @throws EOSImprimaturException
     */
    private static ImprimaturConcurrency getImprimaturPropertyConcurrency()
            throws EOSImprimaturException {
        ImprimaturConcurrency result = null;
        ImprimaturProperty imprimaturProperty = null;
        imprimaturProperty = getImprimaturProperty("concurrency");
        // A property of another type yields null, which gives getAuthorizedConcurrency its default
        // of 5.
        if (imprimaturProperty != null
                && (Object) imprimaturProperty instanceof ImprimaturConcurrency) {
            result = (ImprimaturConcurrency) (Object) imprimaturProperty;
        }
        return result;
    }

}
