/*
 * Runs the extension-resource deployers and checkers registered for an application against the
 * subdirectories of a resource folder. Each deployer or checker names an option and acts only on
 * the first subdirectory whose name equals that option ignoring case; one with no matching
 * directory is skipped. depoy runs deployers in the order the manager lists them and stops at the
 * first failure, rollback gives every matched deployer a turn and only logs errors, and
 * checkDeployable stops at the first checker that finds the resources not deployable. clearAll
 * drops both kinds of registration for an application.
 */
package com.peldelia.ext.system.deploy;

import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.deploy.ExfResourceDeployCheckContext;
import com.allavan.system.deploy.ExfResourceDeployCheckResult;
import com.allavan.system.deploy.ExfResourceDeployCheckerManager;
import com.allavan.system.deploy.ExfResourceDeployContext;
import com.allavan.system.deploy.ExfResourceDeployResult;
import com.allavan.system.deploy.ExfResourceDeployerMananger;
import com.allavan.system.deploy.IExfResourceDeployChecker;
import com.allavan.system.deploy.IExfResourceDeployer;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.server.mbean.ServerModel;
import com.peldelia.ext.system.helper.ApplicationHelper;
import com.peldelia.ext.system.helper.DomainHelper;

import java.io.File;
import java.util.Locale;

/**
 * <p>与扩展文件部署相关的辅助类。提供有部署，回滚等相关的方法</p>
 */
public class ExfResourceDeployHelper {
    private static Logger log = LogFactory.getLogger(ExfResourceDeployHelper.class);
    
    /**
     * 部署指定的extension服务
     * 
     * @param appName 应用名称
     * @param warDir 应用服务扩展文件的Web工程路径
     * @param resourceRootDir 资源文件根目录
     * @param contributionDirs contribution目录列表
     */
    public static void depoy(String appName,File warDir,File resourceRootDir,File[] contributionDirs) throws Throwable{
        // With no deployers, no resource folder, or an empty folder, nothing is deployed and the
        // method returns normally.
        IExfResourceDeployer[] deployers = ExfResourceDeployerMananger.listDeployers(appName);
        if(deployers==null || deployers.length==0) return;
        if(resourceRootDir==null || !resourceRootDir.isDirectory()) return;
        File[] dirs = resourceRootDir.listFiles();
        
        if(dirs.length==0) return;
        for(IExfResourceDeployer deployer:deployers){
            String optionName = deployer.getOptionName();
            File optDir = null;
            // Upper-casing both names makes the match case-insensitive: a folder named Workflow
            // matches the option WORKFLOW, and the first such folder in listing order wins.
            for(File d:dirs){
                if( d.isDirectory() && d.getName().toUpperCase().equals(optionName.toUpperCase()) ){
                    optDir = d;
                    break;
                }
            }
            if(optDir!=null){
                ExfResourceDeployResult result = null;
                try{
                    log.debug("Begin to deploy ecd's extension resources using " + deployer.getClass().getCanonicalName() );
                    // The context hands the deployer the matched option folder, the web project
                    // folder and the contribution folders.
                    ExfResourceDeployContext context = new ExfResourceDeployContext(optDir, warDir, contributionDirs);
                    result = deployer.deploy(context);
                    if(result.isSuccess()==false){
                        // Exceptions of a failed result are logged as warnings first, so all of
                        // them reach the log although only the first is thrown.
                        if(result.getExceptions()!=null && result.getExceptions().size()>0 ){
                            log.warn("Failed to deploy ecd's extenstion resources [" + deployer.getClass().getName() + "]");
                            for(Throwable t:result.getExceptions()){
                                log.warn(t);
                            }
                        }
                        // A failed result ends the whole deployment: the first reported exception
                        // is thrown, so later deployers do not run. Work already done by earlier
                        // deployers is not undone here; rollback does that. A failure that reports
                        // no exception is thrown as an exception of its own.
                        if(result.getExceptions()==null || result.getExceptions().isEmpty()){
                            throw new Exception("Failed to deploy ecd's extenstion resources [" + deployer.getClass().getName() + "]");
                        }
                        throw result.getExceptions().get(0);
                    }else{
                        // A successful result can still carry exceptions; they are only logged as
                        // warnings, and the loop moves on to the next deployer.
                        if(result.getExceptions()!=null && result.getExceptions().size()>0){
                            log.warn("Failed to deploy ecd's extenstion resources [" + deployer.getClass().getName() + "]");
                            for(Throwable t:result.getExceptions()){
                                log.warn(t);
                            }
                        }
                    }
                }catch(Throwable e){
                    // Also catches the exceptions thrown above for a failed result, so every
                    // failure is logged as an error before being rethrown unchanged to the caller.
                    log.error("Failed to deploy ecd's extenstion resources [" + deployer.getClass().getName() + "]",e);
                    throw e;
                }
            }
        }
    }
    
    /**
     * 判断指定应用是否有检测器
     * 
     * @param appName
     */
    public static boolean hasChecker(String appName){
        return ExfResourceDeployCheckerManager.hasCheckers(appName);
    }

    /**
     * 检查该ecd在扩展文件中是否可以部署
     * 
     * @param governorAppName
     * @param targetName
     * @param isGroup
     * @param appName
     * @param ecdDir
     * @param locale
     * @return
     */
    public static ExfResourceDeployCheckResult checkDeployable(String governorAppName,String targetName, boolean isGroup,String appName, String ecdDir, Locale locale) {
        // A fresh result is returned when there is no exf folder or it is empty.
        ExfResourceDeployCheckResult result = new ExfResourceDeployCheckResult();
        // Only the exf subfolder of the given directory is checked.
        File exfDir = new File(ecdDir + "/" + "exf");
        if(!exfDir.exists()) return result;
        
        File[] dirs = exfDir.listFiles();
        if(dirs.length==0) return result;

        // 用于检测器的集合
        IExfResourceDeployChecker[] checkers = ExfResourceDeployCheckerManager.listChecker(governorAppName);
        
        ApplicationModel appModel = null;
        // The model is looked up on a group or on a single server depending on isGroup, and every
        // check context shares it.
        if(isGroup) {
            GroupModel group = DomainHelper.getGroup( targetName );
            appModel = ApplicationHelper.findApplication( group, appName );
        }else {
            ServerModel server = DomainHelper.getServer( targetName );
            appModel = ApplicationHelper.findApplication( server, appName );
        }
        
        for(IExfResourceDeployChecker checker:checkers){
            try{ 
                String optionName = checker.getOptionName();
                File optDir = null;
                for(File d:dirs){
                    if( d.isDirectory() && d.getName().toUpperCase().equals(optionName.toUpperCase()) ){
                        optDir = d;
                        break;
                    }
                }
                
                if(optDir!=null){
                    log.debug("Begin to check ecd's resource deployabilility using " + checker.getClass().getCanonicalName() );
                    
                    ExfResourceDeployCheckContext context = new ExfResourceDeployCheckContext(appModel, optDir, locale);
                    // Each matched checker's result replaces the previous one; the first
                    // not-deployable result is returned at once and later checkers do not run.
                    result = checker.checkDeployable( context );
                    if(result.isDeployable()==false){
                        return result;
                    }
                }
            }catch(Exception e){
                // A checker that throws is logged and treated as raising no objection, so checking
                // continues with the next one.
                log.error("Failed to check ecd's extenstion files's deployability [" + checker.getClass().getName() + "]",e);
                // 忽略错误
            }
        }
        // When no matched checker objects, a new result is returned rather than the last
        // checker's, so anything that result carried is dropped.
        return new ExfResourceDeployCheckResult();
    }

    /**
     * 回滚ecd在扩展文件中的内容
     * 
     * @param appName
     * @param warDir
     * @param resourceRootDir 资源文件根目录
     * @param contributionDirs contribution目录列表
     */
    public static void rollback(String appName, File warDir, File resourceRootDir, File[] contributionDirs) {
        // Same deployer list and folder matching as depoy, so rollback reaches the deployers that
        // deployment could have run.
        IExfResourceDeployer[] deployers = ExfResourceDeployerMananger.listDeployers(appName);
        if(deployers==null || deployers.length==0) return;
        if(resourceRootDir==null || !resourceRootDir.isDirectory()) return;
        File[] dirs = resourceRootDir.listFiles();
        if(dirs.length==0) return;
        for(IExfResourceDeployer deployer:deployers){
            String optionName = deployer.getOptionName();
            File optDir = null;
            for(File d:dirs){
                if( d.isDirectory() && d.getName().toUpperCase().equals(optionName.toUpperCase()) ){
                    optDir = d;
                    break;
                }
            }
            if(optDir!=null){
                // The context is built outside the try; only exceptions from the rollback call
                // itself are caught.
                ExfResourceDeployContext context = new ExfResourceDeployContext(optDir, warDir, contributionDirs);
                try{
                    log.debug("Begin to rollback  ecd's extension resources deployment using " + deployer.getClass().getCanonicalName() );
                    deployer.rollback( context );
                }catch(Exception e){
                    // Exceptions are logged and skipped so each remaining matched deployer still
                    // gets its rollback, and the caller receives no sign of them.
                    log.error(e);
                }
            }
        }
    }

    /**
     * 清除该应用下所有的部署器和检测器
     * 
     * @param appName
     */
    public static void clearAll(String appName) {
        // Deployers are cleared first, then checkers, both under the same application name.
        ExfResourceDeployerMananger.clearAllDeployers(appName);
        ExfResourceDeployCheckerManager.clearAllCheckers(appName);
    }
}
