/*
 * Reads a contribution's MANIFEST.MF into a ContributionMetaData object and keeps the metadata
 * registry in step with manifests that are added, modified or removed. load takes the three arrays
 * from an IResourceCollection. Each added or modified manifest is parsed with parseManifest and
 * registered under the contribution directory path derived from the manifest file. Removed entries
 * are unregistered by that path without being parsed. A manifest that fails to parse or has no
 * Bundle-SymbolicName is skipped, so the registry is not touched for that path in that pass.
 */
package com.peldelia.runtime.resource.impl.loader;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ContributionMetaDataLoader implements IModelLoader {
    
    private static Logger logger = TraceLoggerFactory.getLogger(ContributionMetaDataLoader.class);
    
    /**
     * Returns null if opening or reading the manifest throws. If a later step throws, the partly
     * filled object created before it is returned. Every error is logged and none is propagated to
     * the caller.
     */
    public static ContributionMetaData parseManifest(File file) {

        InputStream inp = null;
        ContributionMetaData metaData = null;
        
        try {
            inp = new FileInputStream(file);
            // 读入描述文件
            Manifest mf = new Manifest();
            // Manifest.read parses the main section, whose attributes are read below by header
            // name.
            mf.read(inp);
            // 创建元数据对象
            metaData = new ContributionMetaData();
            // 获取manifest attributes属性
            Attributes attr = mf.getMainAttributes();
            // 加载基本属性
            metaData.setLabel(getAttribute(attr, "Bundle-Name"));
            // A header absent from the manifest yields null. load treats a null symbolic name as
            // not being a contribution.
            metaData.setName(getAttribute(attr, "Bundle-SymbolicName"));
            metaData.setVersion(getAttribute(attr, "Bundle-Version"));
            metaData.setVendor(getAttribute(attr, "Bundle-Vendor"));
            metaData.setRequired(getAttribute(attr, "Require-Bundle"));
            metaData.setClassPathes(getAttribute(attr, "Bundle-ClassPath"));
            metaData.setContainingModule(getAttribute(attr, "eos-module"));
            metaData.setBasePath(getAttribute(attr, "eos-basePath"));
            metaData.setWebCtxPath(getAttribute(attr, "eos-webCtxPath"));
            metaData.setI18nPrefix(getAttribute(attr,"i18nPrefix"));
            // This is the same directory path that load uses as the registry key, so the stored
            // location and the key agree.
            String contributionPath = ResourceHelper.getContributionDirPath(file);
            metaData.setContributionLocation(contributionPath);
            
        } catch (Exception e) {
            if(logger.isErrorEnabled()){
                logger.error("Read MANIFEST.MF file error,"+file.getPath()+".",e);
            }
        }finally{
            // The stream is closed whether parsing succeeded or failed; a failure while closing is
            // ignored.
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException e) {
                }
            }
        }
        
        return metaData;
    }

    /**
     * 获取指定属性值
     */
    private static String getAttribute(Attributes attr, String name) {
        // Attributes.Name compares names case-insensitively, so "bundle-name" would also match.
        // The value is trimmed, so "  1.0 " becomes "1.0", and null stays null.
        String ret = (String) attr.get(new Attributes.Name(name));
        if (null != ret) {
            ret = ret.trim();
        }
        return ret;
    }

    public boolean isSupportLazyLoading() {
        return false;
    }

    public void load(IResourceCollection modelResources) {
        
        // All three arrays are fetched before any processing, and they are handled in the order
        // added, modified, removed.
        IModelResource[] addedResources = modelResources.addedModel();
        IModelResource[] updateedResources = modelResources.modifiedModel();
        IModelResource[] removedResources = modelResources.removedModel();
        
        for(IModelResource resource:addedResources){
            File metaDataFile = new File(resource.getPath());
            ContributionMetaData metaData = parseManifest(metaDataFile);
            // A null result or a missing symbolic name means nothing is registered for this
            // manifest.
            if(metaData!=null&&metaData.getName()!=null){
                String contributionPath = ResourceHelper.getContributionDirPath(metaDataFile);
                ContributionMetaDataRegistry.getInstance().registerContributionMetaData(contributionPath, metaData);
                if(logger.isTraceEnabled()){
                    logger.trace("Load contribution metadata "+contributionPath+".");
                }
            }
        }
        
        // Modified manifests follow exactly the same steps as added ones; only the trace message
        // differs.
        for(IModelResource resource:updateedResources){
            File metaDataFile = new File(resource.getPath());
            ContributionMetaData metaData = parseManifest(metaDataFile);
            if(metaData!=null&&metaData.getName()!=null){
                String contributionPath = ResourceHelper.getContributionDirPath(metaDataFile);
                ContributionMetaDataRegistry.getInstance().registerContributionMetaData(contributionPath, metaData);
                if(logger.isTraceEnabled()){
                    logger.trace("Update contribution metadata "+contributionPath+".");
                }
            }
        }
        
        for(IModelResource resource:removedResources){
            // The overload that takes the IModelResource is used here, and the manifest is not
            // parsed.
            String contributionPath = ResourceHelper.getContributionDirPath(resource);
            ContributionMetaDataRegistry.getInstance().removeContributionMetaData(contributionPath);
            if(logger.isTraceEnabled()){
                logger.trace("Remove contribution metadata "+contributionPath+".");
            }
        }
        
    }

}
