/*
 * Reads handler definitions from an XML file in a config directory, creates each handler through
 * its no-argument constructor and checks it against the required type. Models are keyed by id, or
 * by class name and position when the id is empty, so a later definition with the same id replaces
 * the earlier one. The sorted view orders models by their order number.
 */
package com.peldelia.ptp.runtime.core.spi.handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.allavan.system.utility.XmlUtil;

/**
 * 读取handler配置文件，如&lt;handler id="..." handle-class="..." order="..."/&gt;，
 * 按类名实例化每个handler。
 */
public class HandlerRegistry<T> {

	/**
	 * A LinkedHashMap keeps a key at its first insertion position even when the model is replaced,
	 * so ties in the sort follow where that id first appeared.
	 */
	private final Map<String, HandlerModel<T>> handlerModels = new LinkedHashMap<String, HandlerModel<T>>();

	/**
	 * 读取配置目录下的handler配置文件
	 * @param classLoader 加载handler类的类加载器
	 * @param configDir 配置目录
	 * @param fileName 配置文件名
	 * @param type handler须实现的类型
	 * @param elementName handler元素名
	 * @param idAttr id属性名，同一id后出现的定义覆盖先出现的
	 * @param classAttr 类名属性名
	 * @param orderAttr 顺序属性名
	 * @param defaultOrder 未设置顺序时的顺序号
	 * @param required 配置文件是否必须存在；不必须时文件不存在即没有handler
	 * @return handler注册表
	 */
	public static <T> HandlerRegistry<T> load(ClassLoader classLoader, File configDir, String fileName, Class<T> type,
			String elementName, String idAttr, String classAttr, String orderAttr, int defaultOrder, boolean required) {
		HandlerRegistry<T> registry = new HandlerRegistry<T>();
		File file = new File(configDir, fileName);
		// A path that is missing or is a directory counts as absent.
		if (!file.isFile()) {
			if (required) {
				throw new IllegalStateException("The handler config file '" + file.getAbsolutePath() + "' does not exist.");
			}
			return registry;
		}
		// Declared outside the try so that the error message can name the class being loaded; it
		// stays null if parsing fails before the first element.
		String className = null;
		try {
			Element root = XmlUtil.parseFile(file.getPath()).getDocumentElement();
			// Matches elements of that name at any depth, in document order.
			NodeList nodes = root.getElementsByTagName(elementName);
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				className = element.getAttribute(classAttr).trim();
				String id = element.getAttribute(idAttr);
				String order = element.getAttribute(orderAttr).trim();
				// A class that is not of the required type fails the cast and aborts the whole
				// load.
				T handler = type.cast(classLoader.loadClass(className).getDeclaredConstructor().newInstance());
				HandlerModel<T> model = new HandlerModel<T>(id, handler,
						order.length() == 0 ? defaultOrder : Integer.parseInt(order));
				// An empty id gets a key of class name and index, such as "a.B#2", so handlers
				// without ids never replace each other.
				registry.handlerModels.put(id.length() == 0 ? className + "#" + i : id, model);
			}
		} catch (Exception e) {
			// Any failure stops the load, and no registry is returned.
			throw new IllegalStateException("Load the handler '" + className + "' in '" + file.getAbsolutePath() + "' error.", e);
		}
		return registry;
	}

	/**
	 * @return 按顺序号排列的handler，顺序号相同时保持文件中的先后
	 */
	public List<HandlerModel<T>> getEffectiveHandlerModels() {
		List<HandlerModel<T>> models = new ArrayList<HandlerModel<T>>(handlerModels.values());
		// Collections.sort is stable; order numbers 5, 1, 5 give the second model first, then the
		// first, then the third.
		Collections.sort(models, Comparator.comparingInt(HandlerModel::getIndex));
		return models;
	}
}
