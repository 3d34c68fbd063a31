/*
 * Stand-in for the deploy service that a running server exports over RMI to the domain's
 * deploy tools (remote deploy is not rebuilt here); only the calls this code makes.
 */
package com.peldelia.system.impl.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.peldelia.system.impl.deploy.file.HotUpdateEvent;

public interface IDeployRMIService extends Remote {

	void hotUpdate(HotUpdateEvent event) throws RemoteException;

	long getCurrentTime() throws RemoteException;
}
