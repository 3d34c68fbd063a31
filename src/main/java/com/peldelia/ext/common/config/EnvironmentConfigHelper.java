/*
 * Reads settings from the System/Default group of the system configuration that
 * ConfigurationFactory supplies. The date, date-time and thread pool getters each pass a fixed key
 * to getSystemConfigValue, which does the lookup.
 */
package com.peldelia.ext.common.config;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;

public class EnvironmentConfigHelper {

    private EnvironmentConfigHelper(){}

    /**
     * 获取日期时间格式
     * @return 日期时间格式
     */
    public static String getDateTimeFormat(){
        return getSystemConfigValue("DateTimeFormat");
    }


    /**
     * 获取日期格式
     * @return 日期格式
     */
    public static String getDateFormat(){
        return getSystemConfigValue("DateFormat");
    }

    /**
     * 获取线程池大小
     * @return thread pool count
     */
    public static int getThreadPoolCount(){
        // Returns 0 both when the key is absent and when the value does not parse: "8" gives 8,
        // while "eight" gives 0.
        String count =  getSystemConfigValue("ThreadPoolCount");
        if(count != null){
            try{
                return Integer.parseInt(count);
            }catch(Exception ignore){
                return 0;
            }
        }
        return 0;
    }

    /**
     * 读取系统配置中System/Default组下的配置项
     * @param key config key
     * @return config value
     */
    public static String getSystemConfigValue(String key){
        String value = null;

        Configuration sysconfig = ConfigurationFactory.getSystemConfiguration();
        // When no system configuration is available, the method returns null instead of failing.
        if(sysconfig != null){
            value = sysconfig.getConfigValue("System", "Default", key);
        }

        return value;
    }

}
