/*
 * Stand-in for the factory of the RMI clients of a domain's admin server and of a running
 * server's deploy service (remote administration is not rebuilt here). The deploy service is
 * looked up as "DeployService" in the RMI registry at ip:port; no admin server is ever reachable.
 */
package com.peldelia.system.impl.rmi;

import java.rmi.registry.LocateRegistry;

import com.allavan.system.exception.RemoteConnectException;

public class RemoteServiceFactory {

	public static IDeployRMIService getDeployService(String ip, int port) throws Exception {
		return (IDeployRMIService) LocateRegistry.getRegistry(ip, port).lookup("DeployService");
	}

	public static IDomainRMIService getDomainService() throws RemoteConnectException {
		throw new RemoteConnectException("No domain admin server is reachable.");
	}
}
