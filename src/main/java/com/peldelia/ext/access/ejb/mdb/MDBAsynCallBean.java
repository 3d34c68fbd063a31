/*
 * Handles one asynchronous invocation message. The message must be an ObjectMessage whose payload
 * is a serialized IPortableInput. The input runs through LocalMethodCaller with the input's data
 * context set, and any failure is turned into a result that carries the exception. That result is
 * then serialized and sent to the result queue named by the message's RESULT_APP_NAME, tagged with
 * the same TICKET_ID, where MDBAsynCallbackBean picks it up. Every message waits until
 * MDBAsynHelper reports that the application has started.
 */
package com.peldelia.ext.access.ejb.mdb;

import com.allavan.system.method.IPortableInput;
import com.allavan.system.method.IPortableResult;
import com.allavan.system.utility.ObjectUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.access.ejb.exception.EJBRuntimeException;
import com.peldelia.ext.system.method.LocalMethodCaller;

import java.util.Properties;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * MDB receiver message from JMS client.<br>
 * And execute the result output by system data manager
 * 
 */
public class MDBAsynCallBean implements MessageDrivenBean, MessageListener {

	private static final long serialVersionUID = -3566393613885295434L;

	private MessageDrivenContext messageDrivenContext;

	/**
	 * Static, so one loader serves every instance. It must be set before messages arrive, or
	 * deserialization and the context switch use null.
	 */
	private static ClassLoader _appClassLoader = null;

	public void setMessageDrivenContext(
			MessageDrivenContext messageDrivenContext) {
		this.messageDrivenContext = messageDrivenContext;
	}

	public void ejbCreate() {

	}

	public void ejbRemove() {
		messageDrivenContext = null;
	}

	public static void setAppClassLoader(ClassLoader appClassLoader) {
		_appClassLoader = appClassLoader;
		if ((MDBAsynCallBean.class.getClassLoader().equals(_appClassLoader))
				|| (_appClassLoader == null)) {
			throw new EJBRuntimeException(
					"class loader is illeagal, must be war class loader!");
		}

	}

	public void onMessage(Message message) {
		// Blocks until MDBAsynHelper.notifyWaitingAsynMDB has run, so no call runs before the
		// application is ready.
		MDBAsynHelper.waitIfAppNotStart();
		ClassLoader loader_bak = Thread.currentThread()
				.getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(_appClassLoader);
			IPortableInput in = preOnMessage(message);
			IPortableResult<?> result = doOnMessage(message, in);
			// Copies the caller's data context onto the result so the callback side can restore it
			// before running the callback.
			result.setProperty(MDBAsynHelper.MUO_DATA_CONTEXT, in
					.getProperty(MDBAsynHelper.MUO_DATA_CONTEXT));
			sendResult(in, result, message);
		} finally {
			Thread.currentThread().setContextClassLoader(loader_bak);
		}
	}

	private IPortableInput preOnMessage(Message message) {
		if (message == null) {
			throw new EJBRuntimeException("Message is null!");
		}

		if ((message instanceof ObjectMessage)) {
			ObjectMessage objectMessage = (ObjectMessage) message;
			try {
				// Only a byte array payload is accepted. Any other object type fails the cast with
				// ClassCastException instead of EJBRuntimeException.
				byte[] param = (byte[]) objectMessage.getObject();
				return (IPortableInput) ObjectUtil.bytes2Object(param,
						_appClassLoader);
			} catch (JMSException e) {
				throw new EJBRuntimeException(
						"The ObjectMessage is not a IPortableInput!", e);
			}
		} else {
			throw new EJBRuntimeException(
					"The message is not a ObjectMessage!");
		}
	}

	/**
	 * Never throws for a failed call. The Throwable is stored in a new DefaultImpl result so the
	 * caller still gets an answer.
	 */
	private IPortableResult<?> doOnMessage(Message message, IPortableInput in) {
		try {
			// 设置数据上下文
			MDBAsynHelper.setMuoDataContext(_appClassLoader, in
					.getProperty(MDBAsynHelper.MUO_DATA_CONTEXT));
			return LocalMethodCaller.getInstance().call(in);
		} catch (Throwable e) {
			IPortableResult<?> result = new IPortableResult.DefaultImpl();
			result.setException(e);
			// 输入的属性（如回调对象）随结果带回，与调用成功时相同
			for (String key : in.getPropertyNames()) {
				result.setProperty(key, in.getProperty(key));
			}
			return result;
		} finally {
			// 重置数据上下文
			MDBAsynHelper.resetDataContext();
		}
	}

	@SuppressWarnings("unchecked")
	private void sendResult(IPortableInput in,
			IPortableResult<?> result, Message message) {
		try {
			// With no RESULT_APP_NAME the call is fire-and-forget, and nothing is sent back.
			if (StringUtil.isNull(message
					.getStringProperty(MDBAsynHelper.RESULT_APP_NAME)))
				return;
		} catch (Exception e2) {
			throw new EJBRuntimeException(e2);
		}

		QueueConnection conn = null;
		QueueSession session = null;
		MessageProducer sender = null;
		InitialContext iniCtx = null;
		try {

			Properties resultJndiProp = null;
			// A missing or wrongly typed property leaves this null, and new InitialContext(null)
			// uses the default JNDI environment.
			try {
				resultJndiProp = (Properties) in
						.getProperty(MDBAsynHelper.RESULT_JNDI_ENV);
			} catch (Throwable e) {

			}
			iniCtx = new InitialContext(resultJndiProp);

			QueueConnectionFactory qcf = MDBAsynHelper
					.lookupConnectionFactory(iniCtx, message
							.getStringProperty(MDBAsynHelper.RESULT_APP_NAME));

			conn = qcf.createQueueConnection();
			// A non-transacted session with auto-acknowledge, so the send is not tied to the
			// transaction of the incoming message.
			session = conn.createQueueSession(false,
					Session.AUTO_ACKNOWLEDGE);

			conn.start();
			ObjectMessage om = session
					.createObjectMessage(ObjectUtil.object2Bytes(result));
			om.setStringProperty(MDBAsynHelper.RESULT_APP_NAME,
					message.getStringProperty(MDBAsynHelper.RESULT_APP_NAME));

			// The ticket is what lets MDBAsynCallbackBean match this result to the thread waiting
			// for it.
			om.setStringProperty(MDBAsynHelper.TICKET_ID, message
					.getStringProperty(MDBAsynHelper.TICKET_ID));

			// The queue name is built from the app name and server type; see
			// MDBAsynHelper.getResultQueueDestination.
			Queue resultqueue = MDBAsynHelper.getResultQueueDestination(iniCtx,
					message.getStringProperty(MDBAsynHelper.RESULT_APP_NAME),
					message.getStringProperty(MDBAsynHelper.RESULT_SERVER_TYPE));
			sender = session.createSender(resultqueue);
			sender.send(om);
		} catch (Exception e) {
			throw new EJBRuntimeException("Send result fail!", e);
		} finally {
			// Each resource is closed in its own try block in reverse order of creation, so one
			// failing close does not skip the others.
			try {
				if (sender != null)
					sender.close();
			} catch (JMSException ignore) {
			}
			try {
				if (session != null)
					session.close();
			} catch (JMSException ignore) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (JMSException ignore) {
			}
			try {
				if (iniCtx != null)
					iniCtx.close();
			} catch (NamingException ignore) {
			}
		}

	}
}
