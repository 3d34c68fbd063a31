/*
 * Console appender that drops events rejected by a configurable maximum level and prefixes each
 * written line with the current application name in brackets. doAppend applies the level filter
 * before log4j's own handling, and log4j then calls subAppend to write the prefixed text, any
 * stack trace and an optional flush.
 */
package com.peldelia.ext.common.logging;

import com.allavan.runtime.core.ApplicationContext;
import com.peldelia.common.logging.impl.LoggerInfoHelper;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 带应用名称前缀的控制台Appender.
 * 
 *
 */
public class AppConsoleAppender extends ConsoleAppender {
    
    private Level maxLevel;
    
    /**
     * UTF-8 becomes the default encoding; an encoding property configured after construction
     * replaces it.
     */
    public AppConsoleAppender(){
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
     * @see org.apache.log4j.WriterAppender#doAppend(org.apache.log4j.spi.LoggingEvent)
     */
    public synchronized void doAppend(LoggingEvent event) {
        // The maxLevel check runs before super.doAppend, so rejected events skip log4j's
        // threshold, filters and writing entirely.
        if (!LoggerInfoHelper.isLessOrEqual(this.maxLevel, event.getLevel())) {
            return;
        }
        
        super.doAppend(event);
    }
    
    /**
     * @see org.apache.log4j.WriterAppender#subAppend(org.apache.log4j.spi.LoggingEvent)
     */
    protected void subAppend(LoggingEvent event) {
        
        StringBuffer msgBuf = new StringBuffer();
        // Example: app name crm and a layout result of "INFO hello" plus line end are written as
        // "[crm]INFO hello" plus line end.
        msgBuf.append('[').append(ApplicationContext.getInstance().getAppName()).append(']').append(layout.format(event));
        
        qw.write(msgBuf.toString());

        // When the layout does not render throwables, each stack trace line is written followed by
        // the layout line separator. Without a throwable the array is null and nothing is added.
        if (layout.ignoresThrowable()) {
            String[] s = event.getThrowableStrRep();
            if (s != null) {
                int len = s.length;
                for (int i = 0; i < len; i++) {
                    qw.write(s[i]);
                    qw.write(Layout.LINE_SEP);
                }
            }
        }
        
        // Output is flushed after each event only when immediateFlush is set; otherwise it may
        // stay buffered in the writer.
        if (immediateFlush) {
            qw.flush();
        }
    }
}
