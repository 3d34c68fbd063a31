/*
 * Checks the licence Imprimatur at server start and applies it. start() logs the licensee when
 * ImprimaturMgr's Imprimatur validates, maps its managermodel and cluster properties onto
 * ServerContext modes, and logs component limit warnings. It aborts startup with a
 * LifecycleException when ImprimaturMgr.validatePirate() fails. stop() clears the stored
 * Imprimatur through ImprimaturMgr.
 */
package com.peldelia.ext.common.l7e;

import com.allavan.system.LifecycleSupport;
import com.allavan.system.ServerContext;
import com.allavan.system.exception.LifecycleException;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.l7e.impl.ImprimaturUtil;
import com.peldelia.ext.system.i18n.ResourceBundleHelper;

import java.util.Iterator;
import java.util.Map;

/**
 * <code>ImprimaturStartUpListener</code>是为了校验EOS是否合法而设计的
 * 
 */

public class ImprimaturStartUpListener extends LifecycleSupport {

	private static Logger log = LogFactory.getLogger(ImprimaturStartUpListener.class);
	ImprimaturProperty peldelia = null;
	ImprimaturProperty world = null;
	ImprimaturProperty eos = null;

	private static ImprimaturStartUpListener instance = null;

	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static ImprimaturStartUpListener getInstance() {
		if (instance != null)
			return instance;

		instance = new ImprimaturStartUpListener();
		return instance;
	}

	/**
	 * 启动服务器之前被调用。启动服务器之前校验是否合法
	 * 
	 * @throws LifecycleException
	 */
	public void start() throws LifecycleException {
		try {
			Imprimatur im = ImprimaturMgr.getImprimatur();
			String licensee = "";
			// A failed validate() only skips the grant message here; startup goes on to the mode
			// settings below.
			if (im.validate()) {
				licensee = ResourceBundleHelper.getMessage(
						"com.peldelia.ext.common.l7e.message", "MSG_GRANT_TO");
				licensee += im.getLicensee();
				log.info(licensee);
			}

			// 依据集群和远程管理参数配置结果设置服务器.
			String managementmodel = ImprimaturMgr
					.getImprimaturPropertyValue("managermodel");
			// Putting the literal first in equals makes a missing property harmless. Any value
			// other than single, group or unlimited leaves the management mode as it was.
			if ("single".equals(managementmodel))
				ServerContext.getInstance().setManagementMode(false);
			else if ("group".equals(managementmodel)
					|| "unlimited".equals(managementmodel))
				ServerContext.getInstance().setManagementMode(true);
			String clusteredMode = ImprimaturMgr
					.getImprimaturPropertyValue("cluster");
			// Cluster mode follows the same rule: false turns it off, true or unlimited turns it
			// on, and anything else leaves it unchanged.
			if ("false".equals(clusteredMode))
				ServerContext.getInstance().setClusteredMode(false);
			else if ("true".equals(clusteredMode)
					|| "unlimited".equals(clusteredMode))
				ServerContext.getInstance().setClusteredMode(true);

			Map<?, ?> comps = im.getComps();
			for (Iterator<String> it = (Iterator<String>) comps.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				ImprimaturProperty ip = (ImprimaturProperty) comps.get(name);
				String warnMsg = ip.showLimitedWarning();
				if ((warnMsg != null) && (warnMsg.length() > 0))
					log.warn(warnMsg);
			}
		} catch (Exception eose) {
			// Any exception from the steps above, including a failed cast of a component entry, is
			// wrapped so that startup fails with a LifecycleException.
			throw new LifecycleException(eose);
		}
		// This check runs outside the try block, so it runs only after the steps above succeed. A
		// failure throws a LifecycleException whose message comes from ImprimaturUtil.decrypt of
		// the embedded string.
		if (!ImprimaturMgr.validatePirate()) {
			throw new LifecycleException(
					ImprimaturUtil
							.decrypt("oZZ2xWVd8Dtl/V6vnzgKmOH9Xq+fOAqY4f1er584Cpjh/V6vnzgKmOH9Xq+fOAqY4f1er584Cpjh/V6vnzgKmOH9Xq+fOAqY4f1er584Cpjh/V6vnzgKmOF9z9WA/xO2qWDUnDY0q2EkYNScNjSrYSRg1Jw2NKthJGDUnDY0q2EkYNScNjSrYSRg1Jw2NKthJGDUnDY0q2EkYNScNjSrYSRg1Jw2NKthJGDUnDY0q2Ekuk9NAP4nawFg1Jw2NKthJGDUnDY0q2EkHaI7L2NeXpnizkDvHtHCcOC27G6vHOr8YNScNjSrYSRg1Jw2NKthJDRpW6sBZs5hYNScNjSrYSRg1Jw2NKthJGDUnDY0q2EkYNScNjSrYSRg1Jw2NKthJGDUnDY0q2EkYNScNjSrYSSOSsymrsYjK/1er584Cpjh/V6vnzgKmOH9Xq+fOAqY4f1er584Cpjh/V6vnzgKmOH9Xq+fOAqY4f1er584CpjhKpx19q5O3Us="));
		}
	}

	/**
	 * 停止服务器之前被调用。停止服务器之前把存在的所有的Imprimatur信息删除
	 * 
	 * @throws LifecycleException
	 */
	public void stop() throws LifecycleException {
		ImprimaturMgr.clearImprimatur();
	}
}
