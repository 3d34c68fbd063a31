/*
 * Static facade over DomainManager for reading the domain, its servers, groups and targets, and
 * for telling the admin server that this server is stopping. Loading the class runs
 * DomainManager.init(false) once; initDomain can later set the home property and run init(true)
 * again. Most methods return DomainManager's results directly, except getCurrentServer, which
 * returns a clone, and listGroups, which returns a new array.
 */
package com.peldelia.ext.system.helper;

import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.domain.mbean.DomainModel;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.server.mbean.ServerModel;
import com.peldelia.system.impl.deploy.DomainManager;
import com.peldelia.system.impl.rmi.IDomainRMIService;
import com.peldelia.system.impl.rmi.RemoteServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class DomainHelper {

	private static Logger log = LogFactory.getLogger(DomainHelper.class);

	static {
		try {
			// Failures are only logged, so class loading succeeds even when the domain cannot be
			// initialized.
			DomainManager.init(false);
		} catch (Exception e) {
			log.error(e);
		}
	}
	
	/**
	 * @param eosHome 设置环境变量
	 */
	public static void initDomain(String eosHome){
		// The property is set before init(true) runs. A failure of init is logged, not thrown, so
		// callers cannot tell from here whether the new home took effect.
		System.setProperty("EOS_HOME", eosHome);
		try {
			DomainManager.init(true);
		} catch (Exception e) {
			log.error(e);
		}
	}

	public static ServerModel getCurrentServer() {
		// Returns the result of clone() rather than the object DomainManager returned, while
		// getServer hands back DomainManager's result as is.
		return DomainManager.getCurrentServer().clone();
	}

	public static DomainModel getDomain() {
		return DomainManager.getDomain();
	}

	public static ServerModel getServer(String serverName) {
		return DomainManager.getServer(serverName);
	}

	public static GroupModel getGroup(String groupName) {
		return DomainManager.getGroup(groupName);
	}

	public static TargetEnv getTarget(String targetName, boolean isGroup) {
		if (isGroup) {
			return DomainManager.getGroup(targetName);
		} else {
			return DomainManager.getServer(targetName);
		}
	}
	
	public static void domainPersist4ManagedServer(DomainModel adomain){
		DomainManager.domainPersist4ManagedServer(adomain);
	}

	public static ServerModel[] listServers() {
		return DomainManager.listServers();
	}

	public static GroupModel[] listGroups() {
		GroupModel[] groups = DomainManager.listGroups();
		// The elements are copied into a new array, so changing the returned array does not change
		// the one DomainManager returned; the GroupModel objects themselves are shared.
		GroupModel[] retGroups = new GroupModel[groups.length];
		System.arraycopy(groups, 0, retGroups, 0, groups.length);
		return retGroups;
	}

	public static ServerModel[] listStandAloneServers() {
		return DomainManager.listStandAloneServers();
	}

	public static DomainModel loadDomainFromConfig() {
		// Startup mode 1 loads the domain from the regular configuration under the server home;
		// any other mode loads it from the backup configuration.
		if(ServerContext.getInstance().getStartupMode() == 1){
			return DomainManager.loadDomainByConf(ServerContext.getInstance()
					.getServerHome());
		}else{
			return DomainManager.loadDomainByBakConf(ServerContext
					.getInstance().getServerHome());
		}
	}
	
	public static DomainModel loadDomainFromConfig(String domainFilepath) {	
		return DomainManager.loadDomainFromFile(domainFilepath);
	}
	
	public static TargetEnv[] listTargets() {
		List<TargetEnv> targets = new ArrayList<TargetEnv>();
		// Groups come first, then standalone servers. With 2 groups and 3 standalone servers the
		// result has 5 entries, the groups at indexes 0 and 1.
		for (GroupModel group : DomainManager.listGroups()) {
			targets.add(group);
		}
		for (ServerModel server : DomainManager.listStandAloneServers()) {
			targets.add(server);
		}
		TargetEnv[] ret = new TargetEnv[targets.size()];
		targets.toArray(ret);
		return ret;
	}

	public static boolean isAdminServerActive() {
		return DomainManager.isAdminServerActive();
	}

	public static boolean isCurrentServer(ServerModel server) {
		return DomainManager.isCurrentServer(server);
	}

	public static boolean isActiveServer(String serverName) {
		return DomainManager.isActiveServer(serverName);
	}

	public static void serverStopNotifyToAdmin() {
		// Any failure, including getting the RMI service, is logged and swallowed, so the caller
		// carries on either way.
		try {
			IDomainRMIService deployer = RemoteServiceFactory
					.getDomainService();
			ServerModel currentServer = DomainManager.getCurrentServer();
			deployer.serverStopNotify(currentServer);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Manual check that initializes the domain for two homes in turn and then returns to the
	 * first. It prints the server home and admin port after each init so the effect of
	 * re-initialization can be seen.
	 */
	public static void main(String[] args) {
		String eosHome = "c:\\primeton\\tomcat\\eosserver";
		initDomain(eosHome);
		
		System.out.println("eosHome="+ServerContext.getInstance().getServerHome());
		System.out.println("adminPort="+ServerContext.getInstance().getAdminPort());
		
		eosHome = "f:\\primeton\\eosserver";
		initDomain(eosHome);
		
		System.out.println("eosHome="+ServerContext.getInstance().getServerHome());
		System.out.println("adminPort="+ServerContext.getInstance().getAdminPort());
		
		eosHome = "c:\\primeton\\tomcat\\eosserver";
		initDomain(eosHome);
		
		System.out.println("eosHome="+ServerContext.getInstance().getServerHome());
		System.out.println("adminPort="+ServerContext.getInstance().getAdminPort());
	}
}
