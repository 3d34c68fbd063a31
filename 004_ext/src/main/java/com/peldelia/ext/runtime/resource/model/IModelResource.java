package com.peldelia.ext.runtime.resource.model;

import com.allavan.runtime.resource.ContributionMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Access to one model file inside its owning contribution, by absolute URL, module-relative path
 * and relative URI.
 */
public interface IModelResource {

    /**
     * 获取当前资源的绝对路径
     * 
     * @return
     */
    public URL getURL();

    /**
     * 获取当前资源所在模块内的相对路径
     * 
     * @return
     */
    public String getPath();

    /**
     * 获取当前资源的相对URI，相当于一个资源唯一名称
     * 
     * @return .../xxx/yyy.xxxx或xxx/yyy.xxxx
     */
    public String getURI();
    
    /**
     * 获取当前资源的文件名称
     * 
     * @return
     */
    public String getFileName();
    
    /**
     * 获取当前资源的后缀名称
     * 
     * @return
     */
    public String getSuffix();

    /**
     * 当前资源是否存在
     * 
     * @return
     */
    public boolean exists();
    
    /**
     * 当前资源是否修改了
     * 
     * @return
     */
    public boolean isModified();
    
    /**
     * 获取当前资源的输入流
     * 
     * @return
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException;
    
    /**
     * 获取当前资源所属的模块信息
     * 
     * @return
     */
    public ContributionMetaData getOwnerContribution();
    
    /**
     * 获取当前资源最后修改的时间
     * 
     * @return
     */
    public long getLastModified();
}
