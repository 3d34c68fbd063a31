/*
 * Stand-in for the domain service that a domain's admin server exports over RMI to the servers
 * it manages (not rebuilt here); only the calls this code makes.
 */
package com.peldelia.system.impl.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.allavan.system.server.mbean.ServerModel;

public interface IDomainRMIService extends Remote {

	void serverStopNotify(ServerModel server) throws RemoteException;

	com.allavan.system.domain.mbean.DomainModel serverStartNotify(ServerModel server) throws RemoteException;

	String getEOSServerVersion() throws RemoteException;

	void updateAppStartupStatus(ServerModel server, com.allavan.system.application.mbean.ApplicationModel app) throws RemoteException;
}
