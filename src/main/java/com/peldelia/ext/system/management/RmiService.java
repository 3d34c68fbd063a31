/*
 * Keeps one RmiService per host and port in a static map. Each service obtains a registry on its
 * port lazily and tracks the objects it exported, by name. publish and unpublish hold the instance
 * lock, so an object's export, binding and bookkeeping change together.
 */
package com.peldelia.ext.system.management;

import java.net.InetAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

/**
 * 在本机的一个端口上发布RMI对象：端口上的注册表由本JVM建立（已有时沿用），
 * 对象按名称导出并绑定，注销时解除绑定并撤销导出
 */
public class RmiService {

	/**
	 * Keyed by "host:port"; entries are added on first request and never removed.
	 */
	private static final Map<String, RmiService> SERVICES = new HashMap<String, RmiService>();

	private final String ip;

	private final int port;

	private final RMIClientSocketFactory csf;

	private final RMIServerSocketFactory ssf;

	private Registry registry;

	private final Map<String, Remote> published = new HashMap<String, Remote>();

	private RmiService(String ip, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
		this.ip = ip;
		this.port = port;
		this.csf = csf;
		this.ssf = ssf;
	}

	/**
	 * 取得某地址与端口上的RMI服务，ip为null时为本机回环地址
	 */
	public static synchronized RmiService getRmiService(String ip, int port, RMIClientSocketFactory csf,
			RMIServerSocketFactory ssf) {
		String host = ip == null ? InetAddress.getLoopbackAddress().getHostAddress() : ip;
		String key = host + ":" + port;
		RmiService service = SERVICES.get(key);
		if (service == null) {
			service = new RmiService(host, port, csf, ssf);
			SERVICES.put(key, service);
		}
		return service;
	}

	private synchronized Registry getRegistry() throws RemoteException {
		if (registry == null) {
			// 远程存根里写入的主机地址
			if (System.getProperty("java.rmi.server.hostname") == null) {
				System.setProperty("java.rmi.server.hostname", ip);
			}
			try {
				registry = LocateRegistry.createRegistry(port, csf, ssf);
			} catch (RemoteException e) {
				// Creation fails when a registry already listens on the port; a client stub to
				// that registry is then used instead.
				registry = LocateRegistry.getRegistry(ip, port, csf);
			}
		}
		return registry;
	}

	/**
	 * 导出对象并以name绑定，同名的旧对象被替换
	 */
	public synchronized void publish(String name, Remote obj) throws RemoteException {
		// The object previously under this name is unexported first, so republishing a name
		// releases its old export.
		unexport(published.remove(name));
		Remote stub = UnicastRemoteObject.exportObject(obj, 0, csf, ssf);
		published.put(name, obj);
		getRegistry().rebind(name, stub);
	}

	/**
	 * 解除name的绑定并撤销对象的导出
	 */
	public synchronized void unpublish(String name) throws RemoteException {
		try {
			getRegistry().unbind(name);
		} catch (NotBoundException e) {
			// 未绑定时无需解除
		}
		unexport(published.remove(name));
	}

	private static void unexport(Remote obj) {
		if (obj != null) {
			try {
				UnicastRemoteObject.unexportObject(obj, true);
			} catch (NoSuchObjectException e) {
				// 已撤销
			}
		}
	}
}
