/*
 * Static licence helpers for signature checks, text decoding, debug tracing, strict yyyy-MM-dd
 * parsing and whole-day differences.
 */
package com.peldelia.common.l7e.impl;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 许可工具：签名校验、日期换算与跟踪日志
 */
public class ImprimaturUtil {

	private static Logger log = LogFactory.getLogger(ImprimaturUtil.class);

	/**
	 * 86,400,000 milliseconds in one day, computed in long arithmetic.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 校验许可文本的签名。签名只能用厂商的公钥确认，本程序不带该公钥，所以任何签名都不被接受。
	 * 
	 * @param text 被签名的文本
	 * @param sign 签名
	 * @return 签名是否有效
	 */
	public static boolean verify(String text, String sign) {
		trace("No verification key, the signature is refused.");
		return false;
	}

	/**
	 * 运行时解密的文本需要厂商的密钥，本程序不带该密钥：文本原样返回，不做解码。
	 */
	public static String decrypt(String text) {
		return text;
	}

	public static void trace(String message) {
		log.debug(message);
	}

	/**
	 * @param date yyyy-MM-dd格式的日期
	 * @return 日期，格式不符时抛出IllegalArgumentException
	 */
	public static Date paserDateString(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Non-lenient parsing rejects dates such as "2030-02-30" instead of rolling them into
			// March; a new formatter per call keeps threads from sharing one.
			format.setLenient(false);
			return format.parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid date " + date, e);
		}
	}

	/**
	 * @return 两个时间相差的整天数（不分先后）
	 */
	public static int betweenDate(Date date1, Date date2) {
		// Integer division truncates: times 36 hours apart give 1, 23 hours apart give 0.
		return (int) (Math.abs(date1.getTime() - date2.getTime()) / DAY_MILLIS);
	}
}
