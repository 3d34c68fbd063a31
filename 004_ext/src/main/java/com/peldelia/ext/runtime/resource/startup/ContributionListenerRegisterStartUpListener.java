package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.IContributionListener;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.XmlUtil;
import com.peldelia.runtime.resource.impl.registry.ContributionListenerRegistry;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 全局Contribution监听器注册类，用于注册配置文件中的所有IContributionListener
 */
public class ContributionListenerRegisterStartUpListener implements
        IRuntimeListener {

    //全局监听器配置文件名称，位于应用配置目录下
    private String contributionListenerFileName = "handler-contribution.xml";
    
    /**
     * Registers every global IContributionListener named in handler-contribution.xml under the
     * application config directory.
     */
    private static Logger logger = TraceLoggerFactory.getLogger(ContributionListenerRegisterStartUpListener.class);
    
    /* (non-Javadoc)
     * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
     */
    public void start(RuntimeEvent envent) {
        //1.查找应用配置目录下的监听器配置文件
        //2.读取其中的handler标签的handle-class属性（全类名）
        //3.按照全类名加载Class并注册（加载失败记录日志）
        String handFilePath = ApplicationContext.getInstance().getApplicationConfigPath()+"/" +contributionListenerFileName;
        File file = new File(handFilePath);
        // A missing file is normal and only traced; no listener is registered.
        if(!file.exists()){
            if(logger.isTraceEnabled()){
                logger.trace("The global contribution listener config file '"+contributionListenerFileName + "' not exist. ");
            }
            return;
        }
        // Parse errors are caught as Throwable and logged, so a broken file never stops startup.
        try {
            Document doc = XmlUtil.parseFile(handFilePath);
            NodeList nodeList = XmlUtil.findNodes(doc.getDocumentElement(), "handler");
            //逐条处理，单条加载失败不影响其他配置
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                String handleClass = XmlUtil.getAttrValue((Element)node,"handle-class");
                try {
                    // Handler classes must be visible to this class's loader and need a public
                    // no-argument constructor for newInstance.
                    Class clazz = ContributionListenerRegisterStartUpListener.class.getClassLoader().loadClass(handleClass);
                    Object obj = clazz.newInstance();
                    // Classes that are not IContributionListener are skipped with only a trace
                    // message.
                    if(obj instanceof IContributionListener){
                        if(logger.isTraceEnabled()){
                            logger.trace("Register contribution global listener " + clazz.getName());
                        }
                        ContributionListenerRegistry.getInstance().registerGlobalContributionListener( (IContributionListener)obj);
                    }
                    else{
                        if(logger.isTraceEnabled()){
                            logger.trace("The global contribution listener '"+clazz.getCanonicalName()+"' isn't the instance of IContributionListener.class");
                        }
                    }
                }
                catch (Exception e) {
                    // Each handler fails on its own: the error is logged and the remaining
                    // handlers are still loaded.
                    if(logger.isErrorEnabled()){
                        logger.error("Instance the global contribution listener '"+handleClass+" error.",e);
                    }
                }
            }
        }
        catch (Throwable e) {
            if(logger.isErrorEnabled()){
                logger.error("Parse the document error.",e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
     */
    public void stop(RuntimeEvent envent) {
        // Empties the listener registry that start filled.
        ContributionListenerRegistry.getInstance().clear();
    }

}
