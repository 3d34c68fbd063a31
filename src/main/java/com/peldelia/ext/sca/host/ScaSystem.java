/*
 * Singleton that owns one SCA domain, creating and starting it on demand only when the
 * "scaAssembly" license check passes. Contribution paths that arrive before the domain exists are
 * queued in contributionLocations. When the domain starts, the queue is ordered against the loaded
 * contribution metadata and deployed in that order. Once a domain exists, add and remove go
 * straight to it. getService checks both license components, ensures the domain, then wraps the
 * domain's service in a logging proxy. destroy closes the domain and clears the queue and the
 * shared contribution registries, so a later start begins from nothing.
 */
package com.peldelia.ext.sca.host;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.l7e.ImprimaturMgr;
import com.peldelia.ext.common.l7e.exception.EOSImprimaturRuntimeException;
import com.peldelia.ext.runtime.resource.ContributionMetaDataManager;
import com.peldelia.host.ContributionTool;
import com.peldelia.runtime.resource.impl.ContributionHelper;
import com.peldelia.sca.host.impl.EOSSCADomain;
import com.peldelia.sca.host.impl.ServiceInvokerLoggerCglibMethodInterceptor;
import com.peldelia.sca.host.impl.ServiceInvokerLoggerJdkInvocationHandler;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.proxy.Enhancer;

import org.apache.tuscany.sca.assembly.Component;
import org.apache.tuscany.sca.core.assembly.ActivationException;

public class ScaSystem {

	/**
	 * Built eagerly at class load; the constructor is private, so getInstance is the only way to
	 * reach it.
	 */
	private static ScaSystem INSTANCE = new ScaSystem();

	private static Logger logger = TraceLoggerFactory.getLogger(ScaSystem.class);

	/**
	 * Fixed domain URI handed to every EOSSCADomain this class creates.
	 */
	private String domainURL = "http://www.sca-domain.example/eos/6.0";

	private EOSSCADomain domain;

	/**
	 * Set by start even if no domain gets created, which is why isStarted() also requires a
	 * non-null domain.
	 */
	private boolean isStarted = false;

	private ScaSystem() {
	}

	public static ScaSystem getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化SCA容器.
	 */
	public synchronized void initScaDomain() {
	    // The license is checked on every call, including when a domain already exists;
	    // synchronized so concurrent callers create at most one domain.
	    boolean authorized = ImprimaturMgr.checkComponent("scaAssembly");
		// With no license, domain stays null and queued paths remain queued, untouched.
		if (domain == null && authorized) {
			ClassLoader cls = ScaSystem.class.getClassLoader();
			domain = new EOSSCADomain(cls, domainURL);
			try {
				domain.start();
				if (logger.isInfoEnabled()) {
					logger.info("SCA container domain started.");
				}
			} catch (ActivationException e) {
				logger.error("Start the EOSSCADomain error.", e);
				// an unstarted domain is dropped, so queued contributions wait for the next try
				domain = null;
				return;
			}
			// The queue is deployed only right after this call creates the domain, and it is not
			// emptied afterwards; destroy clears it.
			if (contributionLocations != null && contributionLocations.size() > 0) {
				List<ContributionMetaData> metaDatas = new ArrayList<ContributionMetaData>();
				// The loaded metadata array is copied into a list because sortContributions takes
				// a List.
				ContributionMetaData[] allMetaDatas = ContributionMetaDataManager.getLoadedContributions();
				for (ContributionMetaData metaData : allMetaDatas) {
					metaDatas.add(metaData);
				}
				// sortContributions receives the queued paths plus all loaded metadata, and the
				// order it returns is the deployment order.
				List<String> sortPath = ContributionHelper.sortContributions(contributionLocations,
						metaDatas);
				for (String contributionpath : sortPath) {
					try {
						long start = System.currentTimeMillis();
						domain.addContribution(ContributionHelper.getURL(contributionpath));
						if (logger.isInfoEnabled()) {
							long end = System.currentTimeMillis();
							logger.debug("SCA container add contribution '" + contributionpath
									+ " success in " + (end - start) + " ms");
						}
					} catch (Throwable e) {
						// A failing contribution is logged and the loop goes on, so one bad
						// archive does not block the others.
						logger.error("SCA container add contribution '" + contributionpath
								+ "' error.", e);
					}
				}
			}
		}
	}

	public void start() {
		// Returns only when both flags hold, so after a failed domain start a new call to start
		// retries creation.
		if (isStarted && domain != null) {
			return;
		}

		isStarted = true;
		// Fixed at false, so initScaDomain always runs here.
		boolean isLazy = false; // 如果启动后延迟加载，则SCA container可以在访问service的时候再启动.
		if (!isLazy) {
			// 初始化SCA容器domain
			initScaDomain();
		}
	}

	
	/**
	 * Caches only a successful check; a failed check throws and is repeated on the next
	 * getService.
	 */
	private boolean checkedLicense = false;
    private void initLicense(){
        // 在这里去判断是否有license
        if (!checkedLicense) {
            // Both components are required, checked in order, and the first missing one decides
            // the exception message.
            boolean authorized = ImprimaturMgr.checkComponent("scaAssembly");
            if (!authorized) {
                logger.error("no license for sca assembly.");
                throw new EOSImprimaturRuntimeException("no license for sca assembly.");
            }
            authorized = ImprimaturMgr.checkComponent("scaCaller");
            if (!authorized) {
                logger.error("no license for locate sca service.");
                throw new EOSImprimaturRuntimeException("no license for locate sca service.");
            }
            checkedLicense = true;
        }
    }
	
	/**
	 * 根据SCA服务名创建SCA服务的代理.
	 * 
	 * @param <T>
	 * @param businessInterface
	 * @param serviceName
	 *            SCA服务的全名
	 * @return
	 */
	public <T> T getService(Class<T> businessInterface, String serviceName) {
	    // License first, so a missing "scaCaller" fails before any domain is created.
	    this.initLicense();
		this.initScaDomain();
		// The domain's raw service is never returned directly; callers get it only through the
		// logging wrapper below.
		T t = domain.getService(businessInterface, serviceName);

		ClassLoader loader = ScaSystem.class.getClassLoader();
		// JDK proxies can only implement interfaces, so a concrete class is subclassed with cglib
		// instead, which needs a non-final class that cglib can extend.
		if (businessInterface.isInterface()) {
			return (T) Proxy.newProxyInstance(loader, new Class[] { businessInterface },
					new ServiceInvokerLoggerJdkInvocationHandler(serviceName, t));
		} else {
			Enhancer enhancer = new Enhancer();
			enhancer.setSuperclass(businessInterface); // 基于此类生成子类
			enhancer.setClassLoader(loader);
			enhancer.setCallback(new ServiceInvokerLoggerCglibMethodInterceptor(serviceName, t)); // 拦截对方法的调用
			return (T) enhancer.create();
		}
	}

	/**
	 * Gives a logging proxy over IServiceInvoker, so operations are called by name with an Object
	 * array.
	 */
	public IServiceInvoker getService(String serviceName) {
		return getService(IServiceInvoker.class, serviceName);
	}

	/**
	 * Stop the SCA runtime.
	 */
	public void destroy() {
		// Nulling the domain makes the next initScaDomain build and start a fresh one.
		if (domain != null) {
			domain.close();
			domain = null;
		}

		isStarted = false;
		// Clearing the queue and the shared registries keeps a re-initialised domain from
		// redeploying old paths.
		contributionLocations.clear();
		ContributionHelper.sortedContributionContexts.clear();
		ContributionTool.getInstance().getContributions().clear();
	}

	/**
	 * Add the contribution to the SCA Domain. 如果SCA容器还没有初始化，会先将contribution的location信息加入.
	 */
	public void addContribution(String contributionPath) {
		// A domain created lazily by getService takes contributions at once as well.
		if (domain != null) {
			// If getURL yields null, the path is neither added to the domain nor queued.
			URL url = ContributionHelper.getURL(contributionPath);
			if (url != null) {
				long start = System.currentTimeMillis();
				domain.addContribution(url);
				if (logger.isInfoEnabled()) {
					long end = System.currentTimeMillis();
					logger.debug("SCA container add contribution '" + contributionPath
							+ " success in " + (end - start) + " ms");
				}
			}
		} else {
			addContributionLocation(contributionPath);
		}
		// Logged on both branches, whether the path went to the domain or the queue.
		if (logger.isDebugEnabled()) {
			logger.debug("Add contribution '" + contributionPath + "'");
		}
	}

	public void removeContribution(String contributionPath) {
		// A domain created lazily by getService takes contributions at once as well.
		if (domain != null) {
			URL url = ContributionHelper.getURL(contributionPath);
			if (url != null) {
				domain.removeContribution(url);
				if (logger.isDebugEnabled()) {
					logger.debug("SCA container remove contribution '" + contributionPath
							+ " success.");
				}
			}
		} else {
			// List.remove(Object) drops only the first equal entry, so a path queued twice stays
			// queued once.
			removeContributionLocation(contributionPath);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Remove contribution '" + contributionPath + "'");
		}
	}

	/**
	 * Re-Add.
	 * 
	 * @param contributionPath
	 */
	public void updateContribution(String contributionPath) {
		// Before a domain exists this moves the path to the end of the queue, e.g. queue [a, b]
		// and update a gives [b, a], though deployment order is re-sorted anyway.
		removeContribution(contributionPath);
		addContribution(contributionPath);
		if (logger.isDebugEnabled()) {
			logger.debug("SCA container update contribution '" + contributionPath + "'");
		}
	}

	/**
	 * Whether SCA container domain has been started.
	 * 
	 * @return
	 */
	public boolean isStarted() {
		return isStarted && domain != null;
	}

	/**
	 * Paths waiting for the domain; duplicates are allowed, since adding does not check.
	 */
	private List<String> contributionLocations = new ArrayList<String>();

	/**
	 * Add the contribution Location for later Contribution Deploy.
	 * 
	 * @param contributionPath
	 */
	public void addContributionLocation(String contributionPath) {
		contributionLocations.add(contributionPath);
	}

	public void removeContributionLocation(String contributionPath) {
		contributionLocations.remove(contributionPath);
	}

	/**
	 * 根据组件名称查找组件信息对象
	 * 
	 * @param componentName
	 * @return
	 */
	public Component getComponent(String componentName) {
		// Needs a created domain; there is no null check here.
		return domain.getComponentManager().getComponent(componentName);
	}
}
