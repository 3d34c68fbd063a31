/*
 * Callbacks that bracket a resource-change notification, one at its start and one at its end.
 */
package com.allavan.runtime.resource;

/**
 * 功能说明：系统资源变化通知监听器.<br>
 */
public interface IResourceNotifyListener {

	public void startNotify(IResourceNotifyEvent resourceNotifyEvent);

	public void endNotify(IResourceNotifyEvent resourceNotifyEvent);
}
