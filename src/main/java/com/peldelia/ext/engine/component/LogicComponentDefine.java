/*
 * Builds the definition of a logic component from its .eosComponentType resource, found either
 * from a dotted component name or from the resource itself, and records the component's name,
 * directory path and resolver. Both createDefine factories set the resolver, resource and paths,
 * then call init, which parses the serviceReference entries into default references; newInstance
 * hands those to each new component. Operations are loaded lazily: getOperation resolves a .biz or
 * .bizx flow under the component directory and caches it. getAllOperations lists the flow files on
 * disk and loads each one through getOperation.
 */
package com.peldelia.ext.engine.component;

import com.allavan.engine.component.ILogicComponent;
import com.allavan.engine.component.exception.LogicComponentException;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.XmlUtil;
import com.peldelia.engine.component.impl.IConst;
import com.peldelia.engine.component.impl.IModelResourceResolver;
import com.peldelia.engine.component.impl.LogicCompoment;
import com.peldelia.engine.component.impl.ModelResourceResolverFactory;
import com.peldelia.engine.component.impl.ReferenceModel;
import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 构件资源的定义
 */
public class LogicComponentDefine implements IModel, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = TraceLoggerFactory
			.getLogger(LogicComponentDefine.class);
	/**
	 * Suffix of component definition files; both factories use it, one to build the resource path
	 * and the other to check it.
	 */
	public static String EOS_COMPONNET_TYPE = ".eosComponentType";

	private Class[] javaInterfaces = null;
	private Class implClass = null;

	private IModelResourceResolver resolver = null;
	private IModelResource resource = null;

	private String componentName = null;

	private String componentPath = null;
	private String resourcePath = null;

	// <refName, new ReferenceModel(refType,defaultValue,policyName)>
	private Map<String, ReferenceModel> defaultReference = new LinkedHashMap<String, ReferenceModel>();

	/**
	 * Cache of loaded operations by name. It is transient, so it is null after deserialization,
	 * which is why getOperation and getAllOperations recreate it before use.
	 */
	private transient LinkedHashMap<String, Operation> operations = new LinkedHashMap<String, Operation>();

	/**
	 * 获取定义的所有操作，因为现在操作时按需加载的，所以需要从资源中获取所有的操作
	 */
	public Collection<Operation> getAllOperations() {
		if (operations == null) {
			operations = new LinkedHashMap<String, Operation>();
		}

		// Names come from the flow files in the resource's directory; a null result leaves only
		// the operations already cached.
		String[] result = getOperateNames();
		if (result != null) {
			for (String operationName : result) {
				Operation operation = null;
				// A flow that fails to load is logged and skipped so the rest still load;
				// getOperation caches nothing when it throws.
				try {
					operation = getOperation(operationName);
				} catch (Throwable t) {
					logger.error("Get Operation {0} make an error",
							new Object[] { operationName });
				}
				if (operation != null) {
					operations.put(operationName, operation);
				}
			}
		}
		// Returns a live view of the cache, so it also holds any operation loaded earlier by name,
		// even if its file is not listed now.
		return operations.values();
	}

	/**
	 * 创建一个构件定义对象
	 */
	public static LogicComponentDefine createDefine(String name,
			IModelResourceResolver resolver) {
		// A null resolver falls back to the one from ModelResourceResolverFactory.
		if (resolver == null) {
			resolver = ModelResourceResolverFactory.getInstance().getResolver();
		}
		// Example: "com.foo.bar" becomes "com/foo/bar" and then
		// "com/foo/bar/bar.eosComponentType"; a name without dots, "comp", gives
		// "comp/comp.eosComponentType".
		String path = name.replace('.', '/');
		int index = path.lastIndexOf('/');
		String eosComponentTypePath = null;
		if (index != -1) {
			eosComponentTypePath = path.concat("/")
					.concat(path.substring(index + 1))
					.concat(EOS_COMPONNET_TYPE);
		} else {
			eosComponentTypePath = path.concat("/").concat(path)
					.concat(EOS_COMPONNET_TYPE);
		}
		IModelResource resource = resolver
				.findResourceByURI(eosComponentTypePath);
		// A missing or non-existent resource stops creation before any define is built.
		if (resource == null || !resource.exists()) {
			// 构件资源文件不存在
			throw new LogicComponentException(
					ExceptionConstant.LogicComponentException_16101006,
					new Object[] { eosComponentTypePath });
		}

		LogicComponentDefine define = new LogicComponentDefine();
		define.resolver = resolver;
		define.setResource(resource);
		define.setComponentName(name);
		define.componentPath = path;
		define.resourcePath = eosComponentTypePath;
		define.init();
		return define;
	}

	/**
	 * 根据资源获取构件的定义
	 */
	public static LogicComponentDefine createDefine(IModelResource resource,
			IModelResourceResolver resolver) {
		String resourcePath = null;
		try {
			resourcePath = resolver.resourcePath(resource);
			// Backslashes are turned into '/' so the suffix check and the name split below also
			// work on Windows-style paths.
			resourcePath = resourcePath.replace('\\', '/');
		} catch (Exception e) {
			// 构件定义文件相对路径获取失败
			throw new LogicComponentException(
					ExceptionConstant.LogicComponentException_16101008, e);
		}

		// resourcePath 应当在判断是否是构件定义文件的时候，已经是'/'分割了
		if (!resourcePath.endsWith(EOS_COMPONNET_TYPE)) {
			// 该资源不是一个构件
			throw new LogicComponentException(
					ExceptionConstant.LogicComponentException_16101007,
					new Object[] { resourcePath });
		}

		int index = resourcePath.lastIndexOf('/');
		if (index == -1) {
			// 该资源不是一个构件
			throw new LogicComponentException(
					ExceptionConstant.LogicComponentException_16101007,
					new Object[] { resourcePath });
		}

		// The directory part is the component: "/com/foo/bar/bar.eosComponentType" gives the name
		// "com.foo.bar" with the leading '/' dropped, while componentPath keeps it as
		// "/com/foo/bar".
		String componentName = resourcePath.substring(0, index);
		if (componentName.startsWith("/"))
			componentName = componentName.substring(1);
		componentName = componentName.replace('/', '.');
		String componentPath = resourcePath.substring(0, index);

		LogicComponentDefine define = new LogicComponentDefine();
		define.resolver = resolver;
		define.setResource(resource);
		define.setComponentName(componentName);
		define.componentPath = componentPath;
		define.resourcePath = resourcePath;
		define.init();
		return define;
	}

	public ILogicComponent newInstance() {
		LogicCompoment component = new LogicCompoment(this);
		// Each new component gets the default references read by init; the map is empty if the
		// file had none or could not be read.
		component.setAllDefaultReferences(defaultReference);
		return component;
	}

	public void init() {
		read_eosComponentType();
	}

	// 构件中可能配置了外部构件引用（<serviceReference>标签）
	@SuppressWarnings({ "rawtypes" })
	private void read_eosComponentType() {
		InputStream in = null;
		// Any read or parse error is only logged as a warning, so the define is still created,
		// with whatever references were stored before the failure.
		try {
			// 读取提取资源的内容
			in = resource.getInputStream();
			Document doc = XmlUtil.parseStream(in);

			// 获取所有的外部引用
			NodeList nodes = XmlUtil.findNodes(doc.getDocumentElement(),
					"serviceReferences/serviceReference");
			int length = 0;
			if ((nodes != null) && ((length = nodes.getLength()) > 0)) {
				for (int i = 0; i < length; i++) {
					Element element = (Element) nodes.item(i);
					String refName = element
							.getAttribute(IConst.EOSCOMPONENTTYPE_REFERENCENAME);
					String defaultValue = element
							.getAttribute(IConst.EOSCOMPONENTTYPE_DEFAULTVALUE);
					String refType = element
							.getAttribute(IConst.EOSCOMPONENTTYPE_REFERENCETYPE);
					String policyName = element
							.getAttribute(IConst.EOSCOMPONENTTYPE_POLICYNAME);

					// A missing reference type falls back to the local type; getAttribute gives ""
					// for a missing attribute.
					if (refType.length() == 0) {
						refType = IConst.DEFAULT_REFERENCE_TYPE_LOCAL;
					}
					// Entries without a name or without a defaultValue attribute are skipped; an
					// empty but present defaultValue is kept. A repeated name replaces the earlier
					// entry.
					if (refName.length() == 0
							|| !element.hasAttribute(IConst.EOSCOMPONENTTYPE_DEFAULTVALUE))
						continue;

					try {
						defaultReference.put(refName, new ReferenceModel(
								refType, defaultValue, policyName));
					} catch (Throwable t) {
						logger.error("failed to set default reference:"
								+ defaultValue, t);
					}
				}
			}
		} catch (Exception e) {
			logger.warn("Resource[{0}] read error!",
					new Object[] { resource.getPath() }, e);
		} finally {
			// closeQuietly also accepts a null stream, which happens when getInputStream failed.
			IOUtils.closeQuietly(in);
		}
	}

	public String[] getOperateNames() {
		// Reads the resource's directory straight from the local file system with java.io.File, so
		// a resource not backed by a real directory yields null.
		String path = resource.getPath();
		if (path == null || path.length() <= 0) {
			return null;
		}
		// 去掉最后一个'/'含及其之后的所有字符
		path = path.replace('\\', '/');
		int index = path.lastIndexOf('/');
		if (index == -1) {
			return null;
		}

		path = path.substring(0, index);
		File file = new File(path);
		if (!file.exists() || !file.isDirectory()) {
			return null;
		}
		// Example: a.biz, a.bizx and b.biz give {"a", "b"}, in the unsorted order of File.list. A
		// directory without flow files gives an empty array, unlike the null cases above.
		String[] allFile = file.list();
		List<String> result = new ArrayList<String>();
		if (allFile != null) {
			for (int i = 0; i < allFile.length; i++) {
				if (allFile[i] != null
						&& (allFile[i].endsWith(".biz") || allFile[i]
								.endsWith(".bizx"))) {
					// 去掉后缀，得到要获取的operation名字
					String operationName = allFile[i];
					if (operationName.endsWith(".biz"))
						operationName = operationName.substring(0, operationName.length() - 4);
					else if (operationName.endsWith(".bizx"))
						operationName = operationName.substring(0, operationName.length() - 5);
					if (!result.contains(operationName))
						result.add(operationName);
				}
			}
			String[] resultOperation = new String[result.size()];
			result.toArray(resultOperation);
			return resultOperation;
		}
		return null;
	}

	public String[] getPropertyNames() {
		return null;
	}

	public String[] getReferenceNames() {
		return null;
	}

	public Operation getOperation(String name) {
		Operation opt = null;

		if (operations == null) {
			operations = new LinkedHashMap<String, Operation>();
		}

		// 首次使用时才加载
		opt = operations.get(name);
		// A missing entry is built on first use; initOpt throws for an unknown flow, so a null is
		// never cached.
		if (opt == null) {
			opt = initOpt(name);
			operations.put(name, opt);
		}

		return opt;
	}

	private Operation initOpt(String name) {
		// logic flow可以定义成bizx，但是默认先以biz来加载
		String fullPath = componentPath.concat("/").concat(name).concat(".biz");
		// When both name.biz and name.bizx exist, the .biz file wins; .bizx is tried only if the
		// .biz lookup returns null.
		IModelResource resource = resolver.findResourceByURI(fullPath);
		if (resource == null) {
			// 找logic flow定义文件失败，判断是否bizx
			fullPath = componentPath.concat("/").concat(name).concat(".bizx");
			resource = resolver.findResourceByURI(fullPath);
		}
		// 逻辑单元
		if (null == resource) {
			// The message names the .bizx path, the last one tried.
			throw new LogicComponentException(
					ExceptionConstant.LogicComponentException_16101009,
					"LogicFlow: " + fullPath + " not exist.",
					new Object[] { name });
		}
		Operation2 opt = new Operation2(this);
		opt.init(name, resource);
		return opt;
	}

	public IModelResource getResource() {
		return resource;
	}

	public void setResource(IModelResource resource) {
		this.resource = resource;
	}

	public String getComponentName() {
		return componentName;
	}

	public IModelResourceResolver getResolver() {
		return resolver;
	}

	public void setResolver(IModelResourceResolver resolver) {
		this.resolver = resolver;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentPath() {
		return componentPath;
	}

	public String getResourcePath() {
		return resourcePath;
	}

}
