/*
 * Holds one lazily created, process-wide context whose only state is the license file path.
 * getInstance builds it on the first call, taking the home directory from the EOS_HOME system
 * property when the unit-test flag property is "true", and from ServerContext otherwise. It then
 * appends the license file name. clear drops the instance so that the next call recomputes the
 * path.
 */
package com.peldelia.ext.common.l7e;

import com.allavan.system.ServerContext;

import java.io.File;

public final class ImprimaturContext {
    private static ImprimaturContext context = null;

    /**
     * 服务器主目录下许可文件的文件名
     */
    public static final String LICENSE_FILE_NAME = "primetonlicense.xml";

    private String imprimaturFilePath = null;
    public String getImprimaturFilePath() {
        return imprimaturFilePath;
    }
    public void setImprimaturFilePath(String imprimaturFilePath) {
        this.imprimaturFilePath = imprimaturFilePath;
    }

    public static ImprimaturContext getInstance() {
        if (context == null) {
            context = new ImprimaturContext();

            String eos_home = null;
            // 如果是单元测试，由系统属性传递过来。
            if ("true".equals(System
                    .getProperty("com.peldelia.inner.flag.uinttest"))) {
                eos_home=System.getProperty("EOS_HOME");
            } else {
                try {
                    eos_home = ServerContext.getInstance().getServerHome();
                } catch (Exception e) {
                    // do nothing~
                }
            }
            // If no home directory was found, the path stays null. Otherwise a home of "/opt/srv"
            // gives "/opt/srv" + separator + LICENSE_FILE_NAME.
            if(eos_home!=null){
                String filePath = eos_home + File.separator
                        + LICENSE_FILE_NAME;
                context.setImprimaturFilePath(filePath);
            }
        }
        return context;
    }

    public static void clear() {
        context = null;
    }

}
