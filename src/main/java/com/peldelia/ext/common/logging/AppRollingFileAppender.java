/*
 * Rolling file appender that applies the same maximum-level filter and resolves relative file
 * names against the application work directory. setFile rewrites the name through addAppWorkPath
 * and creates missing parent directories before the file is opened. doAppend reopens the file at
 * the stored path when it no longer exists on disk, then appends.
 */
package com.peldelia.ext.common.logging;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.utility.FilenameUtil;
import com.peldelia.common.logging.impl.LoggerInfoHelper;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 增加最大级别、相对于EOS应用工作目录的文件名处理，不存在时自动创建.
 * 
 *
 */
public class AppRollingFileAppender extends RollingFileAppender {
    
    private Level maxLevel;
    
    public AppRollingFileAppender() {
        setEncoding("UTF-8");
    }
    
    /**
    * 获得此Appender可写入的日志最高级别，当且仅当事件级别小于等于此值时，Appender才允许写入.
    * @return Level
    */
    public Level getMaxLevel() {
        return maxLevel;
    }

    /**
     * 设置此Appender可写入的日志最高级别，当且仅当事件级别小于等于此值时，Appender才允许写入.
     * 
     * @param lessEqual Level
     */
    public void setMaxLevel(Level lessEqual) {
        this.maxLevel = lessEqual;
    }
    
    /**
     * @see org.apache.log4j.AppenderSkeleton#doAppend(org.apache.log4j.spi.LoggingEvent)
     */
    public synchronized void doAppend(LoggingEvent event) {
        // Filtered events return before the existence check, so they never trigger a reopen.
        if (!LoggerInfoHelper.isLessOrEqual(this.maxLevel, event.getLevel())) {
            return;
        }
        
        if (!new File(fileName).exists()) { // 日志文件被删除时重新创建
            try {
                // This calls the superclass setFile with the stored name, which setFile already
                // resolved, so the name is not resolved again and no directories are made. An
                // IOException is ignored and the event still reaches super.doAppend.
                super.setFile(fileName, fileAppend, bufferedIO, bufferSize);
            } catch (IOException ignore) {
            }
        }
        
        super.doAppend(event);
    }

    /**
     * @see org.apache.log4j.WriterAppender#setFile(java.lang.String, boolean, boolean, int)
     */
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
        String fileNameMerge = addAppWorkPath(fileName);
        
        File parent = new File(fileNameMerge).getParentFile();
        if ((parent != null) && (!parent.exists())) {
            // If mkdirs returns false, setFile throws before super.setFile, so the file is not
            // opened.
            if (!parent.mkdirs()) {
                throw  new IOException("Parent dir can not create!");
            }
        }

        super.setFile(fileNameMerge, append, bufferedIO, bufferSize);
    }

    /**
     * 将传入的文件名加上EOS应用的工作路径组成新的路径，如果自身为绝对路径时则直接返回原始路径
     *  
     * @param fileName 原始文件名，可以相对路径
     * @return 绝对路径的文件名
     */
    protected static String addAppWorkPath(String fileName) {
        if (fileName == null) {
            return null;
        }
        
        if (FilenameUtil.isAbsolutePath(fileName)) {
            return fileName;
        }

        String appWorkPath = null;
        // Any failure to get the work path is swallowed and treated as no work path.
        try {
            appWorkPath = ApplicationContext.getInstance().getApplicationWorkPath();
        } catch (Exception ignore) {
        }

        if (appWorkPath == null) {
            return fileName;
        } else {
            // Example: work path /work/app1 and name logs/app.log give /work/app1/logs/app.log.
            // Without a work path, the relative name is returned unchanged.
            return new File(appWorkPath, fileName).getAbsolutePath();
        }

    }
}
