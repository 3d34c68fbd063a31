/*
 * Keeps one process-wide list of resource-change listeners and broadcasts start and end
 * notifications to them in registration order. Because the constructor is private, getInstance is
 * the only way in.
 */
package com.allavan.runtime.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：系统资源变化管理器.<br>
 */
public class ResourceNotifyManager {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static ResourceNotifyManager INATANCE = new ResourceNotifyManager();

	/**
	 * A plain ArrayList without synchronization, and it accepts duplicates; a listener added twice
	 * is notified twice, and remove drops only one entry.
	 */
	private List<IResourceNotifyListener> listeners = new ArrayList<IResourceNotifyListener>();


	private ResourceNotifyManager() {
	}

	public static ResourceNotifyManager getInstance() {
		return INATANCE;
	}

	/**
	 * 功能说明：添加资源变化事件监听器.
	 * @param listener
	 *         添加系统资源变化事件侦听器
	 */
	public void addResourceNotifyListener(IResourceNotifyListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * 功能说明：移除资源变化事件监听器.
	 * @param listener
	 *         移除添加系统资源变化通知事件
	 */
	public void removeResourceNotifyListener(IResourceNotifyListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * 功能说明：获取所有的资源变化监听器
	 * @return
	 *         系统资源变化监听器列表
	 */
	public List<IResourceNotifyListener> getResourceNotifyListeners(){
		// Returns the live list, so changes made through it affect later broadcasts.
		return listeners;
	}
	
	/**
	 * 功能说明：通知所有资源变化监听器开始通知(启动通知)
	 * @param resourceNotifyEvent
	 *         资源变化事件
	 */
	public void fireStartNotifyListener(IResourceNotifyEvent resourceNotifyEvent){
		 // Each listener's Throwable is swallowed so the rest still run; listeners must not add or
		 // remove listeners here, since the iterator would throw outside the try.
		 for(IResourceNotifyListener listener : listeners){
			 try{
				 listener.startNotify(resourceNotifyEvent);
			 }catch(Throwable e){
				 // 通知失败，继续执行下面的通知
			 }
		 }
	}
	
	/**
	 * 功能说明：通知所有资源变化监听器通知完成(结束通知)
	 * @param resourceNotifyEvent
	 *         资源变化事件
	 */
	public void fireEndNotifyListener(IResourceNotifyEvent resourceNotifyEvent){
		 for(IResourceNotifyListener listener : listeners){
			 try{
				 listener.endNotify(resourceNotifyEvent);
			 }catch(Throwable e){
				// 通知失败，继续执行下面的通知
			 }
		 }
	}
	
	public void clear(){
		listeners.clear();
	}

}
