/*
 * Notifies contribution listeners that a contribution was loaded, finished loading or was
 * unloaded. Each fire method looks up the contribution's configuration and metadata by path, wraps
 * them in one event, and builds a fresh list of the global listeners followed by the
 * contribution's own. Load and load-finish call listeners in that order, while unload calls them
 * in reverse, so a contribution's own listeners hear of it before the global ones. A Throwable
 * from one listener is logged, and the remaining listeners still run.
 */
package com.peldelia.runtime.resource.impl;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionEvent;
import com.allavan.runtime.resource.IContributionListener;
import com.allavan.system.logging.Logger;
import com.peldelia.runtime.resource.impl.registry.ContributionConfigRegistry;
import com.peldelia.runtime.resource.impl.registry.ContributionListenerRegistry;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Contribution监听器的管理类，负责通知全局监听器及Contribution自身的监听器
 */
public class ContributionListenerManager {

	private static Logger logger = TraceLoggerFactory.getLogger(ContributionListenerManager.class);
	
	
	/**
	 * 通知监听器Contribution已装载
	 * @param contributionPath 
	 */
	public static void fireLoad(String contributionPath ){
		Configuration config = ContributionConfigRegistry.getInstance().getContributionConfig( contributionPath );
		ContributionMetaData metaData = ContributionMetaDataRegistry.getInstance().getContributionMetaData( contributionPath );
		IContributionEvent event = new ContributionEventImpl(config,metaData);
		// A new list is built on each call, so the registry's lists are only copied from and never
		// changed here.
		List<IContributionListener> allListeners = new ArrayList<IContributionListener>();

		// 1. 全局监听器
		allListeners.addAll(ContributionListenerRegistry.getInstance().getGlobalContributionListener());
		// 2. Contribution自身的监听器
		List<IContributionListener> listeners = ContributionListenerRegistry.getInstance().getContributionListeners( contributionPath );
		// When the registry has no list for the path, only the global listeners are notified.
		if(listeners!=null){
			allListeners.addAll( listeners );
		}
		for( IContributionListener listener : allListeners ){
			try{
				listener.load(event);
			}catch(Throwable e){
				logger.error("Load the listener '" + listener.getClass().getCanonicalName() 
						+ "' error.", e);	
			}
		}
	}
	
	/**
	 * 按逆序通知监听器Contribution卸载
	 * @param contributionPath
	 */
	public static void fireUnLoad(String contributionPath ){
		// Built from the registries at call time, just as in fireLoad.
		Configuration config = ContributionConfigRegistry.getInstance().getContributionConfig( contributionPath );
		ContributionMetaData metaData = ContributionMetaDataRegistry.getInstance().getContributionMetaData( contributionPath );
		IContributionEvent event = new ContributionEventImpl(config,metaData);
		List<IContributionListener> allListeners = new ArrayList<IContributionListener>();

		// 1. 全局监听器
		allListeners.addAll(ContributionListenerRegistry.getInstance().getGlobalContributionListener());
		// 2. Contribution自身的监听器
		List<IContributionListener> listeners = ContributionListenerRegistry.getInstance().getContributionListeners( contributionPath );
		if(listeners!=null){
			allListeners.addAll( listeners );
		}

		
		// Walking from the end reverses the load order, e.g. global G1 and G2 with own C1 are
		// called as C1, G2, G1.
		for( int i = allListeners.size() - 1; i > -1; i-- ){
			IContributionListener listener = allListeners.get(i);
			try{
				listener.unLoad(event);
			}catch(Throwable e){
				logger.error("UnLoad the listener '" + listener.getClass().getCanonicalName() 
						+ "' error.", e);	
			}
		}
	}
	
	/**
	 * 通知监听器Contribution装载完成
	 * @param contributionPath
	 */
	public static void fireLoadFinish(String contributionPath ){
		Configuration config = ContributionConfigRegistry.getInstance().getContributionConfig( contributionPath );
		ContributionMetaData metaData = ContributionMetaDataRegistry.getInstance().getContributionMetaData( contributionPath );
		IContributionEvent event = new ContributionEventImpl(config,metaData);
		List<IContributionListener> allListeners = new ArrayList<IContributionListener>();

		// 1. 全局监听器
		allListeners.addAll(ContributionListenerRegistry.getInstance().getGlobalContributionListener());
		// 2. Contribution自身的监听器
		List<IContributionListener> listeners = ContributionListenerRegistry.getInstance().getContributionListeners( contributionPath );
		if(listeners!=null){
			allListeners.addAll( listeners );
		}
		
		// Same order and error handling as fireLoad.
		for( IContributionListener listener : allListeners ){
			try{
				listener.loadFinished(event);
			}catch(Throwable e){
				logger.error("Fire contribution load finish listener '" + listener.getClass().getCanonicalName() 
						+ "' error.", e);	
			}
		}
	}

}
