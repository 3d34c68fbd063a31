/*
 * Fills the metadata tree one level at a time. The server list and each server's application come
 * from the DomainManager domain model. Contributions, SDO types, biz operations, page flows and
 * services come from an ApplicationMetaDataManagerMBean. That manager is a local instance when the
 * target is this process's server and application, and a JMX proxy otherwise. Each fetch stores
 * its result back into the parent by casting to the concrete peldelia classes, so parents must be
 * those classes. All public methods are synchronized on the class, so fetches run one at a time.
 */
package com.allavan.runtime.metadata;

import com.allavan.internal.system.domain.DomainManager;
import com.allavan.internal.system.domain.ServerModel;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManager;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManagerMBean;
import com.allavan.system.ServerContext;
import com.allavan.system.management.MBeanServerAccessor;
import com.allavan.system.management.MBeanServerFactory;
import com.allavan.system.management.ObjectNameFactory;
import com.peldelia.ext.runtime.metadata.ApplicationMetaData;
import com.peldelia.ext.runtime.metadata.ContributionMetaData;
import com.peldelia.ext.runtime.metadata.ServerMetaData;
import com.peldelia.ext.system.management.JmxServiceUrlHelper;

import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public final class MetaDataHelper {
	
	/**
	 * Makes one ServerMetaData per domain server, in the domain's list order. Only the scalar
	 * fields are copied, and applications are attached later by getApplicationMetaDatas.
	 */
	public static synchronized IServerMetaData[] getManagedServerMetaDatas() {
		
		List<ServerModel> serverModels = DomainManager.getInstance()
				.getDomain().getServers();
		IServerMetaData[] metaDatas = new IServerMetaData[serverModels.size()];
		int i = 0;
		for (ServerModel model : serverModels) {
			ServerMetaData metaData = new ServerMetaData();
			metaData.setAdminPort(model.getAdminPort());
			metaData.setAdminServer(model.isAdminServer());
			metaData.setGroupName(model.getGroupName());
			metaData.setIp(model.getIp());
			metaData.setName(model.getName());
			
			metaData.setGroup(model.isGroup());
			
			metaDatas[i++] = metaData;
		}
		return metaDatas;
	}

	public static synchronized IApplicationMetaData[] getApplicationMetaDatas(
			IServerMetaData serverMetaData) {

		// Each server gets exactly one application, whose name comes from the domain's entry for
		// that server name.
		IApplicationMetaData[] metaDatas = new IApplicationMetaData[1];
		ApplicationMetaData metaData = new ApplicationMetaData();
		metaData.setName(DomainManager.getInstance().getDomain().getServer(
				serverMetaData.getName()).getAppName());
		metaData.setServerMetaData(serverMetaData);
		metaDatas[0] = metaData;
		// Stores the array on the server so later getters return it without going back to the
		// domain.
		if (serverMetaData != null) {
			((ServerMetaData) serverMetaData).setApplicationMetaDatas(metaDatas);
		}
		return metaDatas;
	}

	public static synchronized IContributionMetaData[] getContributionMetaDatas(
			IApplicationMetaData applicationMetaData) {

		// The manager is chosen from the application's server, and a null application falls
		// through to the local manager.
		IContributionMetaData[] contributionMetaDatas = getMetaDataManagerMBean(
				applicationMetaData).getContributionMetaDatas();
		// Stores the result back on the application object, which must be an ApplicationMetaData.
		if (applicationMetaData != null) {
			((ApplicationMetaData) applicationMetaData)
					.setContributionMetaDatas(contributionMetaDatas);
		}
		return contributionMetaDatas;
	}

	public static synchronized ISDOTypeMetaData[] getSDOTypeMetaDatas(
			IApplicationMetaData applicationMetaData) {

		// Same routing as contributions: the application's server decides between the local and
		// the remote manager.
		ISDOTypeMetaData[] sdoTypeMetaDatas = getMetaDataManagerMBean(
				applicationMetaData).getSDOTypeMetaDatas();
		if (applicationMetaData != null) {
			((ApplicationMetaData) applicationMetaData)
					.setSDOTypeMetaDatas(sdoTypeMetaDatas);
		}
		return sdoTypeMetaDatas;
	}

	public static synchronized IBizMetaData[] getBizMetaDatas(
			IContributionMetaData contributionMetaData) {

		// The contribution is passed both to pick the manager (through its application and server)
		// and as the query key.
		IBizMetaData[] bizMetaDatas = getMetaDataManagerMBean(
				contributionMetaData).getBizMetaDatas(contributionMetaData);
		if (contributionMetaData != null) {
			((ContributionMetaData) contributionMetaData)
					.setBizMetaDatas(bizMetaDatas);
		}
		return bizMetaDatas;
	}

	public static synchronized IPageFlowMetaData[] getPageFlowMetaDatas(
			IContributionMetaData contributionMetaData) {

		// Page flows follow the same route as biz metadata and are stored back on the
		// contribution.
		IPageFlowMetaData[] pageflowMetaDatas = getMetaDataManagerMBean(
				contributionMetaData).getPageFlowMetaDatas(
				contributionMetaData);
		if (contributionMetaData != null) {
			((ContributionMetaData) contributionMetaData)
					.setPageFlowMetaDatas(pageflowMetaDatas);
		}
		return pageflowMetaDatas;
	}

	public static synchronized IServiceMetaData[] getServiceMetaDatas(
			IContributionMetaData contributionMetaData) {

		// Services follow the same route and are stored back on the contribution.
		IServiceMetaData[] serviceMetaDatas = getMetaDataManagerMBean(
				contributionMetaData).getServiceMetaDatas(
				contributionMetaData);
		if (contributionMetaData != null) {
			((ContributionMetaData) contributionMetaData)
					.setServiceMetaDatas(serviceMetaDatas);
		}
		return serviceMetaDatas;
	}

	/**
	 * Walks up from contribution to application to server; a null at any level reaches the last
	 * overload as a null server, which picks the local manager.
	 */
	private static ApplicationMetaDataManagerMBean getMetaDataManagerMBean(
			IContributionMetaData contributionMetaData) {
		return getMetaDataManagerMBean(contributionMetaData == null ? null
				: contributionMetaData.getApplicationMetaData());
	}

	private static ApplicationMetaDataManagerMBean getMetaDataManagerMBean(
			IApplicationMetaData applicationMetaData) {
		IServerMetaData serverMetaData = applicationMetaData == null ? null
				: applicationMetaData.getServerMetaData();
		return getMetaDataManagerMBean(serverMetaData,
				applicationMetaData == null ? null : applicationMetaData
						.getName());
	}

	private static ApplicationMetaDataManagerMBean getMetaDataManagerMBean(
			IServerMetaData metaData, String applicationName) {
		// Without a server to contact, the in-process manager answers.
		if (metaData == null) {
			return new ApplicationMetaDataManager();
		}
		String mbeanServerIp = metaData.getIp();
		int mbeanPort = metaData.getAdminPort();

		String currentServerIp = ServerContext.getInstance().getLocalIP();
		int currentAdminPort = ServerContext.getInstance().getAdminPort();
		// A null or blank name, e.g. "  ", which trims to "", is replaced by this process's
		// application name.
		if (applicationName == null || applicationName.trim().equals("")) {
			applicationName = ApplicationContext.getInstance().getAppName();
		}
		// same server and application: use the local manager instead of a remote proxy
		if (currentServerIp.equals(mbeanServerIp)
				&& currentAdminPort == mbeanPort
				&& applicationName.equals(ApplicationContext.getInstance()
						.getAppName())) {
			return new ApplicationMetaDataManager();
		}
		// Opens a JMX connection to the target's IP and admin port with the current protocol. For
		// example, a server with this process's IP and admin port but a different application name
		// still gets this remote path.
		MBeanServerConnection mbsc = MBeanServerFactory.getMBeanServer(
				JmxServiceUrlHelper.buildServiceUrl(MBeanServerFactory
						.getCurrentJmxProtocol(), mbeanServerIp, mbeanPort,
						null), null, null, MetaDataHelper.class
						.getClassLoader(), null);
		// The object name includes the application name, so each application on a server has its
		// own manager MBean.
		ObjectName objectName = ObjectNameFactory.buildObjectName(
				"management", applicationName,
				ApplicationMetaDataManagerMBean.MBEAN_NAME);
		// The proxy implements the MBean interface, so every method call on it becomes a remote
		// JMX invocation.
		return MBeanServerAccessor
				.newProxyInstance(mbsc, objectName,
						ApplicationMetaDataManagerMBean.class);
	}

}
