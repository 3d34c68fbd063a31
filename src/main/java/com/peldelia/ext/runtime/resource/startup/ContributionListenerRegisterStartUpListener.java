/*
 * Reads handler-contribution.xml from the application's config directory at startup and registers
 * every effective handler it yields as a global contribution listener, while stop empties the
 * ContributionListenerRegistry again.
 */
package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.resource.IContributionListener;
import com.peldelia.ptp.runtime.core.spi.handler.HandlerModel;
import com.peldelia.ptp.runtime.core.spi.handler.HandlerRegistry;
import com.peldelia.runtime.resource.impl.registry.ContributionListenerRegistry;

import java.io.File;

/**
 * 提供Contribution加载/卸载通知事件侦听器注册功能。
 *
 */
public class ContributionListenerRegisterStartUpListener implements
		IRuntimeListener {

	private static String contributionListenerFileName = "handler-contribution.xml";

	public ContributionListenerRegisterStartUpListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
		// 系统约定的插件扩展点配置文件存放在应用的config根路径下。
		File configDir = new File(ApplicationContext.getInstance().getApplicationConfigPath());
		// The tag and attribute names, 1000 and false are passed unchanged to
		// HandlerRegistry.load, which decides how the file is parsed and which handlers count as
		// effective.
		@SuppressWarnings("unchecked")
		HandlerRegistry<IContributionListener> listenerRegistry = HandlerRegistry.load(ContributionListenerRegisterStartUpListener.class.getClassLoader(), configDir,
                contributionListenerFileName, IContributionListener.class, "handler", "id", "handle-class", "order", 1000, false);
		// Only handlers returned by getEffectiveHandlerModels are registered, in the order that
		// list gives them.
		for (HandlerModel<IContributionListener> model : listenerRegistry.getEffectiveHandlerModels()) {
        	ContributionListenerRegistry.getInstance().registerGlobalContributionListener(model.getHandler());
        }
	}
	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		 // Empties the registry, so a following start begins with no global listeners.
		 ContributionListenerRegistry.getInstance().clear();
	}

}
