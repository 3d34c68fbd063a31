package com.allavan.system.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类
 */
public class DatetimeUtil {

	/**
	 * 按格式输出时间
	 * @param time 毫秒数
	 * @param pattern SimpleDateFormat格式，如"yyyy-MM-dd HH:mm:ss.SSS"
	 */
	public static String getTimeAsString(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
