/*
 * Receives result messages sent by MDBAsynCallBean and hands each one to two consumers. First it
 * stores the result and a completion flag under the message's ticket and wakes a thread blocked in
 * getResult on that ticket's lock. Then it invokes doCallBack(Object, Exception) on the callback
 * target carried in the result's properties, if there is one. The static maps share their state
 * across all instances, and a caller is expected to call init before the request goes out and then
 * poll or wait with getResult.
 */
package com.peldelia.ext.access.ejb.mdb;

import com.allavan.system.method.IPortableResult;
import com.allavan.system.utility.ObjectUtil;
import com.peldelia.ext.access.ejb.exception.EJBRuntimeException;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeoutException;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * MDB receiver message from JMS client & execute callback object.
 * 
 */
@SuppressWarnings("all")
public class MDBAsynCallbackBean implements MessageDrivenBean, MessageListener {

	private static final long serialVersionUID = -6504301852974227597L;

	private static ClassLoader _appClassLoader = null;

	/**
	 * Each map is keyed by TicketObject. onMessage builds a new TicketObject from the ticket
	 * string, so matching depends on TicketObject's equals and hashCode. The weak keys let entries
	 * vanish once no equal key is strongly reachable, so the caller must keep its ticket while
	 * waiting.
	 */
	private static Map<TicketObject, Object> lockMap = Collections.synchronizedMap(new WeakHashMap<TicketObject, Object>());
	private static Map<TicketObject, IPortableResult<?>> returnValueMap = Collections.synchronizedMap(new WeakHashMap<TicketObject, IPortableResult<?>>());
	private static Map<TicketObject, Boolean> completeFlagMap = Collections.synchronizedMap(new WeakHashMap<TicketObject, Boolean>());

	private MessageDrivenContext messageDrivenContext;

	// 结果最大等待时间
	private static final long MAX_WAIT_TIME = 10 * 60 * 1000;

	/**
	 * //设置上下文.
	 * 
	 * @param messageDrivenContext
	 */
	public void setMessageDrivenContext(
			MessageDrivenContext messageDrivenContext) {
		this.messageDrivenContext = messageDrivenContext;
	}

	/**
	 * //创建Bean实例.
	 *  
	 */
	public void ejbCreate() {

	}

	/**
	 * //删除Bean实例.
	 *  
	 */
	public void ejbRemove() {
	}

	/**
	 * 设置应用类加载器.
	 * 
	 * @param appClassLoader
	 */
	public static void setAppClassLoader(ClassLoader appClassLoader) {
		_appClassLoader = appClassLoader;
		if ((MDBAsynCallbackBean.class.getClassLoader().equals(_appClassLoader))
				|| (_appClassLoader == null)) {
			throw new EJBRuntimeException(
					"class loader is illeagal, must be war class loader!");
		}

	}

	/**
	 * 初始化对象
	 * 
	 * @param ticket
	 *            票据
	 */
	public static synchronized void init(TicketObject ticket) {
		// Replaces any existing lock for an equal ticket and marks the ticket as not complete with
		// no result.
		lockMap.put(ticket, new Object());
		returnValueMap.put(ticket, null);
		completeFlagMap.put(ticket, false);
	}

	/**
	 * 获取结果对象
	 * 
	 * @param ticket
	 *            票据
	 * @param waitUtilCompleteFlag
	 *            是否等待直到调用完成标志位。
	 * @param timeOut
	 *            超时时间
	 * @return 结果对象
	 * @throws TimeoutException
	 */
	public static IPortableResult<?> getResult(TicketObject ticket,
			boolean waitUtilCompleteFlag, long timeOut) throws TimeoutException {
		// With waiting off, returns the current value, which is null until the result message
		// arrives. With waiting on, holds the ticket's lock and waits until the completion flag is
		// set. Example: with timeOut 5000 and no result, wait returns after about 5000 ms,
		// isTimeOut sees at least 5000 ms elapsed, and TimeoutException is thrown.
		Object lock = getLock(ticket);

		// 不需要等待时，直接返回结果。
		if (!waitUtilCompleteFlag) {
			return returnValueMap.get(ticket);
		}

		if (timeOut == 0)
			timeOut = MAX_WAIT_TIME;
		synchronized (lock) {
			final long time = System.currentTimeMillis();
			// The flag is checked again after every wakeup, so a spurious or unrelated notify
			// cannot return early.
			while (!isComplete(ticket)) {
				// 判断是否超时
				if (isTimeOut(time, timeOut)) {
					throw new java.util.concurrent.TimeoutException();
				}
				try {
					lock.wait(timeOut);
				} catch (InterruptedException e) {
					// Sets the interrupt flag again so code further up can still see the
					// interrupt.
					Thread.currentThread().interrupt();
					throw new EJBRuntimeException("Waiting for the result was interrupted.", e);
				}
			}

		}
		return returnValueMap.get(ticket);
	}

	/**
	 * 判断是否执行完成
	 * 
	 * @param ticket
	 * @return
	 */
	public static boolean isComplete(TicketObject ticket) {
		// A ticket with no flag entry, because init was never called or the entry was collected,
		// counts as not complete.
		return (completeFlagMap.get(ticket) != null && completeFlagMap
				.get(ticket).booleanValue());
	}

	/**
	 * 判断是否超时
	 * 
	 * @param time
	 * @param timeOut
	 * @return
	 */
	private static boolean isTimeOut(long time, long timeOut) {
		long currentTime = System.currentTimeMillis();
		// A timeout of zero or less is never treated as expired here.
		if (timeOut > 0 && currentTime - time >= timeOut)
			return true;
		return false;
	}

	/**
	 * 发布结果通知的信息
	 * 
	 * @param ticket
	 */
	private static void notifyWaitingResult(TicketObject ticket,
			IPortableResult<?> result) {
		// Writes the result and the flag while holding the same lock that getResult waits on, so a
		// woken waiter sees both. notify wakes only one waiter on that lock.
		Object lock = getLock(ticket);
		synchronized (lock) {
			returnValueMap.put(ticket, result);
			completeFlagMap.put(ticket, true);
			lock.notify();
		}
	}

	/**
	 * 获取锁对象
	 * 
	 * @param ticket
	 * @return
	 */
	private static synchronized Object getLock(TicketObject ticket) {
		// Synchronized on the class so two threads asking for the same new ticket get one shared
		// lock object.
		Object lock = lockMap.get(ticket);
		if (lock == null) {
			lock = new Object();
			lockMap.put(ticket, lock);
		}
		return lock;
	}

	/**
	 * //接收消息.
	 */
	public void onMessage(Message message) {
		MDBAsynHelper.waitIfAppNotStart();
		ClassLoader loader_bak = Thread.currentThread()
				.getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(_appClassLoader);
			IPortableResult<?> result = preOnMessage(message);
			String ticket = null;
			try {
				ticket = message.getStringProperty(MDBAsynHelper.TICKET_ID);
			} catch (JMSException e) {
				throw new EJBRuntimeException("Get ticketID error!", e);
			}
			// Waiters are released before the callback runs, so a slow or failing callback does
			// not delay them.
			notifyWaitingResult(new TicketObject(ticket), result);
			doCallback(result);
		} finally {
			Thread.currentThread().setContextClassLoader(loader_bak);
		}
	}

	/**
	 * 前期处理.
	 * 
	 * @param message
	 * @return
	 */
	private IPortableResult<?> preOnMessage(Message message) {
		IPortableResult<?> result = null;
		if (message == null) {
			throw new EJBRuntimeException("Message is null!");
		}

		if ((message instanceof ObjectMessage)) {
			ObjectMessage objectMessage = (ObjectMessage) message;
			try {
				// The payload must be a byte array holding a serialized IPortableResult.
				byte[] ret = (byte[]) objectMessage.getObject();
				result = (IPortableResult<?>) ObjectUtil.bytes2Object(ret,
						_appClassLoader);
			} catch (JMSException e) {
				throw new EJBRuntimeException(
						"The ObjectMessage is not a IPortableInput!", e);
			}
		} else {
			throw new EJBRuntimeException(
					"The message is not a ObjectMessage!");
		}
		return result;
	}

	/**
	 * 执行回调.
	 * 
	 * @param result
	 */
	private void doCallback(IPortableResult<?> result) {
		// 获得callback target
		Object callback = result
				.getProperty(MDBAsynHelper.CALL_BACK_OBJECT);
		if (callback != null) {
			try {
				// 设置数据上下文
				MDBAsynHelper.setMuoDataContext(_appClassLoader, result
						.getProperty(MDBAsynHelper.MUO_DATA_CONTEXT));
				// Looked up by reflection as a public method doCallBack(Object, Exception) on the
				// target's runtime class. It receives the result's value and exception.
				Method method = callback.getClass().getMethod("doCallBack",
						new Class[] { Object.class, Exception.class });
				method.invoke(callback, new Object[] { result.value(),
						result.getException() });
			} catch (Throwable e) {
				// A callback failure is only printed, so the message still counts as handled.
				e.printStackTrace();
			} finally {
				// 重置数据上下文
				MDBAsynHelper.resetDataContext();
			}
		}
	}
}
