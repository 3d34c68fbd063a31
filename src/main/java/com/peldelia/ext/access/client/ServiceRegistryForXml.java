/*
 * Keeps the list of service endpoints in an XStream-serialised XML file, uddi-config.xml, in the
 * application's config directory. The constructor loads that file into config. Each register,
 * update or unregister changes the in-memory list and then rewrites the whole file through save.
 * Extension4 is held encrypted in config and on disk: register and update encrypt it, while the
 * instance getters hand out clones with it decrypted. The static load and getServiceContext
 * variants work on any ServiceEndpointsConfig, such as one read from another stream.
 */
package com.peldelia.ext.access.client;

import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.exception.ResourceLoadException;
import com.allavan.system.exception.ResourcePersistException;
import com.allavan.system.utility.CryptoUtil;
import com.allavan.system.utility.FileUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.access.client.impl.ClientHelper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 描述：基于XML文件，维护服务终点的目录注册信息
 */
public class ServiceRegistryForXml extends ServiceRegistry {
	/**
	 * 由于采用的XML文件读取配置服务终点信息，所以提供了配置文件名称常量
	 */
	public static final String CONFIG_FILE_NAME = "uddi-config.xml";
	/**
	 * 构造时加载已经存在的服务注册信息
	 */
	 public ServiceRegistryForXml() {
	        // Field initialisers run before this body, so config first holds an empty
	        // ServiceEndpointsConfig and is then replaced by the file's contents. A missing or
	        // unreadable file makes construction throw ResourceLoadException.
	        load();
	 }

	/**
	 * Public and shared by every method. load() replaces it wholesale, so references taken earlier
	 * go stale.
	 */
	public ServiceEndpointsConfig config = new ServiceEndpointsConfig();
	/**
	 * @see com.peldelia.ext.access.client.ServiceRegistry#registerService(ServiceEndpoint)
	 */
	@Override
	public void registerService(ServiceEndpoint service) throws Throwable {
		// A blank global id is filled with a random UUID, which getRegisterService can later look
		// up.
		if (StringUtil.isNull(service.getGlobalId())) {
			UUID uuid = UUID.randomUUID();
			service.setGlobalId(uuid.toString());
		}
		//密码进行加密处理
		if(StringUtil.isNotNull(service.getExtension4())){
			service.setExtension4(CryptoUtil.encrypt(service.getExtension4()));
		}

		// The endpoint object itself is added. Registering twice under the same name gives two
		// entries.
		List<ServiceEndpoint> serviceEndpoints = config.getServicepoints();
		serviceEndpoints.add(service);
		save();
	}
	/**
	 * @see com.peldelia.ext.access.client.ServiceRegistry#updateService(ServiceEndpoint)
	 */
	@Override
	public void updateService(ServiceEndpoint service) throws Throwable {
		List<ServiceEndpoint> serviceEndpoints = config.getServicepoints();
		if (serviceEndpoints != null && serviceEndpoints.size() > 0) {
			for (ServiceEndpoint curr : serviceEndpoints) {
				// Entries are matched by qualified service name, and every matching entry is
				// updated, not just the first.
				if (getServiceQName(curr).equals(getServiceQName(service))) {
					curr.copy(service);
					// After copy, extension4 is overwritten with the encrypted form of the
					// caller's value, so the stored field stays encrypted.
					if(service.getExtension4()!=null){
						curr.setExtension4(CryptoUtil.encrypt(service.getExtension4()));
					}
				}
			}
		}
		// The file is rewritten even when no entry matched.
		save();
	}
	/**
	 * @see com.peldelia.ext.access.client.ServiceRegistry#getServiceContext(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public ServiceEndpoint getServiceContext(String serviceName, String type) {
		// Instance lookups decrypt extension4, while the three-argument static form leaves it
		// encrypted.
		return getServiceContext(serviceName, type, config,true);
	}
	/**
	 * 根据服务名称和终点类型，获取下一个能够调用的服务，不解密字段
	 * 
	 * @param serviceName
	 *            服务名称
	 * @param type
	 *            终点类型
	 * @param servicesConfig
	 *            服务注册信息的配置
	 * @return null 表示没有可用的服务终点
	 */
	public static ServiceEndpoint getServiceContext(String serviceName, String type, ServiceEndpointsConfig servicesConfig) {
		return getServiceContext(serviceName, type, servicesConfig,false);
	}
	
	
	/**
	 * 根据服务名称和终点类型，获取下一个能够调用的服务
	 * 
	 * @param serviceName
	 *            服务名称
	 * @param type
	 *            终点类型
	 * @param servicesConfig
	 *            服务注册信息的配置
	 * @param needDecrypt
	 *            是否需要解密字段, true为进行解密，false为不解密
	 * @return null 表示没有可用的服务终点
	 */
	public static ServiceEndpoint getServiceContext(String serviceName, String type, ServiceEndpointsConfig servicesConfig,boolean needDecrypt) {
		// ClientHelper picks the endpoint from the list. The decrypted value is set on the clone,
		// not on the registry's entry, and null is returned when nothing is picked.
		ServiceEndpoint endpoint = ClientHelper.getServiceEndpoint(serviceName, type, servicesConfig.getServicepoints());
		if(endpoint != null){
			ServiceEndpoint newEndpoint = (ServiceEndpoint)endpoint.clone();
			if(endpoint.getExtension4()!=null && needDecrypt){
				newEndpoint.setExtension4(CryptoUtil.decrypt(endpoint.getExtension4()));
			}
			return newEndpoint;
		}
		return null;
	}

	/**
	 * @see com.peldelia.ext.access.client.ServiceRegistry#unRegisterService(java.lang.String)
	 */
	@Override
	public void unRegisterService(String serviceName) {
		List<ServiceEndpoint> serviceEndpoints = config.getServicepoints();
		if (serviceEndpoints != null && serviceEndpoints.size() > 0) {
			int index = 0;
			for (ServiceEndpoint curr : serviceEndpoints) {
				// Unlike updateService, this compares the stored entry's qualified name with the
				// raw serviceName argument, and only the first match is removed.
				if (getServiceQName(curr).equals(serviceName)) {
					// Removing by the counted index and breaking at once keeps the for-each from
					// going on over a list it has just changed, which would raise
					// ConcurrentModificationException.
					serviceEndpoints.remove(index);
					break;
				}
				index++;
			}
		}
		save();
	}
	/**
	 * @see com.peldelia.ext.access.client.ServiceRegistry#getAllRegisterService()
	 */
	@Override
	public List<ServiceEndpoint> getAllRegisterService() throws Throwable {
		List<ServiceEndpoint> serviceEndpoints = config.getServicepoints();
		List<ServiceEndpoint> newServiceEndpoints = new ArrayList<ServiceEndpoint>();

		// A null or empty list yields a new empty list, never null.
		if (serviceEndpoints == null || serviceEndpoints.size() <= 0) {
			return newServiceEndpoints;
		}

		for (ServiceEndpoint curr : serviceEndpoints) {
			ServiceEndpoint newEndpoint = (ServiceEndpoint)curr.clone();
			if(curr.getExtension4()!=null){
				newEndpoint.setExtension4(CryptoUtil.decrypt(curr.getExtension4()));
			}
			newServiceEndpoints.add(newEndpoint);
		}
		return newServiceEndpoints;
	}
	/**
	 * @see com.peldelia.ext.access.client.ServiceRegistry#getRegisterService(java.lang.String)
	 */
	@Override
	public ServiceEndpoint getRegisterService(String globalId) throws Throwable {
		List<ServiceEndpoint> serviceEndpoints = config.getServicepoints();
		if (serviceEndpoints == null || serviceEndpoints.size() <= 0) {
			return null;
		}
		for (ServiceEndpoint curr : serviceEndpoints) {
			// A null globalId matches nothing, so the result is null.
			if (globalId != null && globalId.equals(curr.getGlobalId())) {
				ServiceEndpoint endpoint = (ServiceEndpoint)curr.clone();
				if(curr.getExtension4()!=null){
					endpoint.setExtension4(CryptoUtil.decrypt(curr.getExtension4()));
				}
				return endpoint;
			}
		}
		return null;
	}
	/**
	 * 根据XML流，加载服务点的配置服务
	 * 
	 * @param inputStream
	 *            流
	 * @return 服务点配置的持有对象
	 */
	public static ServiceEndpointsConfig load(InputStream inputStream) {
		XStream sm = getXStream();
		InputStreamReader reader = null;
		ServiceEndpointsConfig model = null;
		try {
			// The stream is read as UTF-8, the encoding that save writes.
			reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
			model = (ServiceEndpointsConfig) sm.fromXML(reader);
		} catch (Exception e) {
			throw new ResourceLoadException("uddi's config file", CONFIG_FILE_NAME, "Fails to load", e);
		}finally{
            // Both the reader and the caller's stream are closed here, so the caller must not use
            // the stream afterwards. Failures on close are ignored.
            try {if (reader != null)	reader.close();} catch (Exception e) {/*ignore*/}
            try {if (inputStream != null) inputStream.close();} catch (Exception e) {/*ignore*/}
		}
		return model;
	}
	
	/**
	 * 根据文件路径，加载服务点的配置服务
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 服务点配置的持有对象
	 */
	public static ServiceEndpointsConfig load(String filePath) {
		XStream sm = getXStream();
        FileInputStream in = null;
        InputStreamReader reader = null;
        ServiceEndpointsConfig model = null;
		try {
		    in = new FileInputStream(new File(filePath));
		    reader = new InputStreamReader(in, Charset.forName("UTF-8"));
            model = (ServiceEndpointsConfig) sm.fromXML(reader);
		} catch (Exception e) {
			throw new ResourceLoadException("uddi's config file", CONFIG_FILE_NAME, "Fails to load from " + filePath, e);
		}finally{
            try {if (reader != null)	reader.close();} catch (Exception e) {/*ignore*/}
            try {if (in != null) in.close();} catch (Exception e) {/*ignore*/}
		}
		return model;
	}
	/**
	 * 加载已经存在的所有服务注册信息
	 */
	public void load() {
		// The path is the application config path, then the file separator, then CONFIG_FILE_NAME,
		// which is the same file save writes.
		String filename = ApplicationContext.getInstance().getApplicationConfigPath() + File.separator + CONFIG_FILE_NAME;
		config = load(filename);
	}

	/**
	 * 将当前所有服务注册信息持久化到存储介质中
	 */
	public void save() {
		String filename = ApplicationContext.getInstance().getApplicationConfigPath() + File.separator + CONFIG_FILE_NAME;
		try {
            XStream sm = getXStream();

			// toXML yields only the body, so the declaration is prepended. The UTF-8 it names
			// matches the encoding used for the write.
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sm.toXML(config);
			FileUtil.writeFile(xml, filename, "UTF-8");
		} catch (Exception e) {
			throw new ResourcePersistException("uddi's config file", CONFIG_FILE_NAME, "Fails to save to " + filename, e);
		}
	}
	
    private static XStream getXStream() {
        // A new XStream is built on each call with identical aliases, so files written by save
        // read back through load.
        XStream sm = new XStream(new DomDriver());
        sm.alias("eos_service_endpoints", ServiceEndpointsConfig.class);
        sm.alias("service_end_point", ServiceEndpoint.class);
        // aliasField maps the XML element name (first argument) to the Java field (last), so
        // logicName, priority and protocol in the file fill appName, order and protrol.
        sm.aliasField("logicName", ServiceEndpoint.class, "appName");
        sm.aliasField("priority", ServiceEndpoint.class, "order");
        sm.aliasField("protocol", ServiceEndpoint.class, "protrol");
        // Classes are resolved through ServiceRegistry's class loader during deserialisation.
        sm.setClassLoader(ServiceRegistry.class.getClassLoader());
        return sm;
    }
}
