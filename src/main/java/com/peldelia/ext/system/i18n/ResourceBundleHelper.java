/*
 * Resolves a message from registered resource files first, trying locale suffixes from most to
 * least specific. For each suffix the I18N category is searched before EXCEPTION. It then falls
 * back to the class-path bundle, and finally to the key itself.
 */
package com.peldelia.ext.system.i18n;

import com.peldelia.ext.system.utility.international.ResourceRegister;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 取国际化消息：先在已注册的国际化与异常资源（ResourceRegister的"I18N"、"EXCEPTION"）中按当前语言环境查找，
 * 再查找类路径上的同名资源包
 */
public class ResourceBundleHelper {

	private static final String[] CATEGORIES = { "I18N", "EXCEPTION" };

	/**
	 * @param bundleName 资源包名，如"message"或类路径上的"com.x.message"
	 * @param key 消息键
	 * @return 消息，找不到时返回key
	 */
	public static String getMessage(String bundleName, String key) {
		Locale locale = Locale.getDefault();
		// Example: for zh_CN the suffixes are "_zh_CN", "_zh" and ""; for a locale with no country
		// they are "_en_", "_en" and "".
		String[] suffixes = { "_" + locale.getLanguage() + "_" + locale.getCountry(), "_" + locale.getLanguage(), "" };
		for (String suffix : suffixes) {
			for (String category : CATEGORIES) {
				String message = ResourceRegister.getMessage(category, bundleName, suffix, key);
				if (message != null) {
					return message;
				}
			}
		}
		try {
			return ResourceBundle.getBundle(bundleName, locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
