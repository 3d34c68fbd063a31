package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.runtime.resource.impl.registry.ModelLoaderRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;

/**
 * ModelLoader注册类，用于注册所有的ModelLoader扩展
 */
public class ModelLoaderRegisterStartUpListener implements IRuntimeListener {

    /**
     * Registers IModelLoader extensions from every META-INF/modelloader.conf on the class path.
     */
    private static Logger logger = TraceLoggerFactory.getLogger(ModelLoaderRegisterStartUpListener.class);

    //modelloader注册配置文件的全路径
    private String loaderConfigFile = "META-INF/modelloader.conf";

    public void start(RuntimeEvent envent) {
        //加载配置文件,解析结果，以注册IModelLoader扩展
        Enumeration<URL> enm = null;
        try {
            // getResources returns one URL per jar or directory holding the file, so several
            // modules can each add loaders.
            enm = this.getClass().getClassLoader()
                    .getResources(loaderConfigFile);
        }
        catch (IOException e) {
            if(logger.isErrorEnabled()){
                logger.error("Load file " + loaderConfigFile + " error.",e);
            }
            return;
        }
        if (enm != null) {
            while (enm.hasMoreElements()) {
                URL url = (URL) enm.nextElement();
                InputStream inp = null;
                BufferedReader reader = null;
                try {
                    inp = url.openStream();
                    reader = new BufferedReader(new InputStreamReader(inp,
                            "UTF-8"));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Empty lines and lines starting with '#' are comments.
                        if (line.length() == 0 || line.charAt(0) == '#') {
                            continue;
                        }
                        line = line.trim();
                        // Line format is ext:loader=Class[,priority=N]; e.g.
                        // "bizx:loader=com.a.L,priority=50" gives ext "bizx", class "com.a.L",
                        // priority 50.
                        int idx = line.indexOf(':');
                        String extName = line.substring(0, idx);
                        String loaderClassName = line.substring(idx + 1);
                        idx = loaderClassName.indexOf(',');
                        // With no ",priority=" part the priority stays 100.
                        int priority = 100;
                        String loaderClass = null;
                        if (idx > -1) {
                            String priorityString = loaderClassName.substring(idx + 1);
                            int priorityIndex = priorityString.indexOf('=');
                            priority = Integer.parseInt(priorityString.substring(priorityIndex + 1));
                            loaderClassName = loaderClassName.substring(0, idx);
                        }
                        // If there is no '=', indexOf gives -1 and the whole text after ':' is
                        // used as the class name.
                        int loaderIndex = loaderClassName.indexOf('=');
                        loaderClass = loaderClassName.substring(loaderIndex + 1);
                        ModelLoaderRegistry.getInstance().registerModelLoader(extName, priority,loaderClass);
                        if(logger.isTraceEnabled()){
                            logger.trace("Register model loader class = " + loaderClass+",ext = "+extName+",priority = "+priority+".");
                        }
                    }
                }
                catch (Exception e) {
                    // The catch covers one URL: a bad line ends that file's parsing, but the other
                    // files are still read.
                    logger.error("Parse the loader URL "+ url + " error",e);
                }finally{
                    if(null!=reader){
                        try {
                            // Closing the reader also closes the stream opened from the URL.
                            reader.close();
                        }
                        catch (IOException e) {
                            //ignore
                        }
                    }
                }
            }
        }
    }

    public void stop(RuntimeEvent envent) {
        // Empties the loader registry that start filled.
        ModelLoaderRegistry.getInstance().clear();
    }

}
