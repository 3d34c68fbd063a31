/*
 * Looks up local IP addresses and tests whether a TCP port answers. Lookup and connect failures
 * become null, an empty or partial array, or false, instead of exceptions.
 */
package com.allavan.system.utility;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本机网络地址与端口连通工具
 */
public class NetUtil {

	/**
	 * @return 本机主机名对应的IP，取不到时为null
	 */
	public static String getLocalHostIPAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * @return 本机各网络接口上的IPv4地址（不含回环地址）
	 */
	public static String[] getAllLocalHostIPAddress() {
		List<String> ips = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Four raw bytes mark an IPv4 address, so IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						ips.add(address.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			// 取不到网络接口时视为没有可用地址
		}
		// Addresses found before a failure are kept.
		return ips.toArray(new String[ips.size()]);
	}

	public static InetAddress getInetAddress(String ip) throws UnknownHostException {
		return InetAddress.getByName(ip);
	}

	/**
	 * @return 在timeout毫秒内能否连上ip:port
	 */
	public static boolean canConnect(String ip, int port, int timeout) {
		Socket socket = new Socket();
		try {
			// A timeout of 0 waits without limit. An unresolvable host or a refused port returns
			// false, and the socket is closed either way.
			socket.connect(new InetSocketAddress(ip, port), timeout);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
