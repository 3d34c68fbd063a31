/*
 * Static facade that creates, deploys, undeploys, deletes and lists applications on the server
 * DomainManager reports as current. It delegates to ApplicationManager, DeployInfoManager,
 * ApplicationDeployerHelper and ServerSynchronizer, and wraps their failures in the system's
 * resource and deploy exceptions. Loading the class initializes the domain once, and every method
 * relies on that. Deployment takes a fixed path: find the recorded app, export it to an archive,
 * refuse it if it is already deployed, deploy it, clear its web operation log and record status 1,
 * deleting the archive afterwards. updateAppStatus always writes the local runtime status first
 * and sends it on only when the server is not embedded and SystemService has started.
 */
package com.peldelia.ext.system.helper;

import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.AppDataSourceModel;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.exception.ApplicationDeployException;
import com.allavan.system.exception.RemoteConnectException;
import com.allavan.system.exception.ResourceCreateException;
import com.allavan.system.exception.ResourceDeleteException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.server.mbean.ServerModel;
import com.peldelia.ext.system.config.OptionsConfig;
import com.peldelia.ext.system.service.SystemService;
import com.peldelia.system.impl.deploy.ApplicationDeployerHelper;
import com.peldelia.system.impl.deploy.ApplicationManager;
import com.peldelia.system.impl.deploy.DeployInfoManager;
import com.peldelia.system.impl.deploy.DomainManager;
import com.peldelia.system.impl.deploy.ServerSynchronizer;
import com.peldelia.system.impl.helper.ApplicationBuilder;
import com.peldelia.system.impl.rmi.IDomainRMIService;
import com.peldelia.system.impl.rmi.RemoteServiceFactory;

import java.io.File;
import java.util.Date;

public class ApplicationHelper {
    private static Logger log = LogFactory.getLogger(ApplicationHelper.class);
    static {
        try {
            // This runs once, when the class is first loaded and before any helper method. A
            // failure is only logged, so later calls run against whatever state DomainManager was
            // left in.
            DomainManager.init(false);
        } catch (Exception e) {
            log.error("Fails to init domain, may cause unexpected result.", e);
        }
    }

    /**
     * Both list overloads pass true to ApplicationManager; what the flag selects is decided there.
     */
    public static ApplicationModel[] listApplications() {
        return ApplicationManager.listApplications(true);
    }

    public static ApplicationModel[] listApplications(TargetEnv target) {
        return ApplicationManager.listApplications(target,true);
    }

    public static ApplicationModel findApplication(String appName) {
        return ApplicationManager.findApplication(appName);
    }

    public static ApplicationModel findApplication(TargetEnv target, String appName) {
        return ApplicationManager.findApplication(target, appName);
    }

    public static ApplicationModel[] listWFApplications() {
        return ApplicationManager.listWFApplications(true);
    }

    public static ApplicationModel[] listWFApplications(String targetName, boolean isGroup) {
        // Resolves the named server or group through DomainManager. A null result becomes
        // ResourceNotFoundException whose detail joins name and flag without a space, e.g.
        // "g1isGroup:true".
        TargetEnv target = DomainManager.getTarget(targetName, isGroup);
        if (target == null) {
            throw new ResourceNotFoundException("target", targetName + "isGroup:" + isGroup);
        }
        return listWFApplications(target);
    }

    private static ApplicationModel[] listWFApplications(TargetEnv target) {
        return ApplicationManager.listWFApplications(target,true);
    }

    /*
     * 创建系统应用
     */
    public static void createSystemApplication(String appName, String[] options) {
        log.debug("Begin:Create " + appName + " Application.");
        try {
            // OptionsConfig.clear() is called first in each create method, before the target or
            // the arguments are checked.
            OptionsConfig.clear();
            ApplicationManager.createSystemApplication(appName, options);
        } catch (Exception e) {
            log.error(e);
            // Any failure, checked or unchecked, is logged and rethrown as ResourceCreateException
            // with the cause kept.
            throw new ResourceCreateException("application", appName, null, e);
        }
        log.debug("End:Create " + appName + " Application.");
    }

    /*
     * 创建应用
     */
    public static void createApplication(String appName, boolean useDefaultDS,String[] options) {
        OptionsConfig.clear();
        // The application is always created on the current server; callers cannot pick a target.
        // Only appName is null-checked, and useDefaultDS and options pass through unchanged.
        ServerModel target = DomainManager.getCurrentServer();
        log.debug("Begin:Create Application " + appName + " for server " + target.getName());
        if (null == appName) {
            log.error("One of the input parameters is null.");
            throw new IllegalArgumentException("One of the input parameters for  is null.");
        }
        try {
            ApplicationManager.createApplication(target, appName, useDefaultDS,options);
        } catch (Exception e) {
            log.error(e);
            throw new ResourceCreateException("application", appName, null, e);
        }
        log.debug("End:Create Application " + appName + " for server " + target.getName());
    }

    /*
     * 创建应用
     */
    public static void createApplication(String appName, AppDataSourceModel datasource,String[] options) {
        OptionsConfig.clear();
        ServerModel target = DomainManager.getCurrentServer();
        log.debug("Begin to create Application " + appName + " for server "+ target.getName());
        // Unlike the boolean overload, this one also rejects a null datasource.
        if (null == appName || null == datasource) {
            log.error("One of the input parameters is null.");
            throw new IllegalArgumentException("One of the input parameters for MBean method is null.");
        }
        try {
            ApplicationManager.createApplication(target, appName, datasource,options);
        } catch (Exception e) {
            log.error(e);
            throw new ResourceCreateException("application", appName, null, e);
        }
        log.debug("End:Create Application " + appName + " for server " + target.getName());
    }

    /**
     * The app must already be recorded for the current server in DeployInfoManager. It is exported
     * with its current version before the already-deployed check, so the archive is deleted again
     * on every path after a successful export.
     */
    public static void deployApplication(String appName) {
        ServerModel server = DomainManager.getCurrentServer();
        ApplicationBuilder builder = ApplicationBuilder.getInstance(ServerContext.getInstance().getServerHome());

        log.debug("Start to deploy application " + appName);
        String appZipPath = "";
        //get deployed application
        ApplicationModel app = DeployInfoManager.findApplication(server,appName);
        // A missing record is logged only at debug level and thrown before any export or file
        // work.
        if(app == null){
            ResourceNotFoundException e = new ResourceNotFoundException("application", appName);
            log.debug(e);
            throw e;
        }
        try {
            //export application(jar)
            appZipPath = builder.exportAppWithCurrentVersion(server, app);
        } catch (Exception e) {
            log.error(e);
            new File(appZipPath).delete();
            throw new ApplicationDeployException("localserver", appName,"fail to export application", e);
        }

        //deploy
        try {
            //判断是否已经部署当前应用
            if (ApplicationDeployerHelper.searchApp(appName)) {
                // The throw sits inside the try, so a found app and a failure of searchApp itself
                // both go through the catch below. That catch deletes the archive and reports
                // ApplicationDeployException with the already-deployed message.
                throw new RuntimeException("The server has deployed application " + appName);
            }
        } catch (Exception e) {
            log.error(e);
            new File(appZipPath).delete();
            throw new ApplicationDeployException("localserver", appName,"The server has deployed application " + appName, e);
        }
        try {
            // If deployApp throws, the operation-log cleanup and the status update are skipped.
            ApplicationDeployerHelper.deployApp(appName, appZipPath);
            //删除应用操作记录
            ApplicationBuilder.deleteWebOprLog(null, server, appName);
            //update app's deploy status
            ApplicationManager.updateAppDeployStatus(server, appName, 1);
            log.debug("Deployed application " + appName);
        } catch (Exception e) {
            // Failures at this stage are reported under the running server's name, not the
            // "localserver" label that the export and check steps use.
            ApplicationDeployException e1 = new ApplicationDeployException(ServerContext.getInstance().getServerName(), appName, null, e);
            log.debug(e1);
            throw e1;
        }finally{
            // The finally block deletes the exported archive whether deployment succeeded or not.
            new File(appZipPath).delete();
        }
    }

    /**
     * Runs the same sequence as deployApplication but calls deployAppOffline. A failure in the
     * last step is rethrown without being logged.
     */
    public static void deployApplicationOffline(String appName) {
        ServerModel server = DomainManager.getCurrentServer();
        ApplicationBuilder builder = ApplicationBuilder.getInstance(ServerContext.getInstance().getServerHome());

        log.debug("Start to add application " + appName + " to admin server's repository");
        String appZipPath = "";
        //get deployed application
        ApplicationModel app = DeployInfoManager.findApplication(server,appName);
        if(app == null){
            ResourceNotFoundException e = new ResourceNotFoundException("application", appName);
            log.debug(e);
            throw e;
        }
        try {
            //export application(jar)
            appZipPath = builder.exportAppWithCurrentVersion(server, app);
        } catch (Exception e) {
            log.error(e);
            new File(appZipPath).delete();
            throw new ApplicationDeployException("localserver", appName,"fail to export application", e);
        }

        //deploy
        try {
            //判断是否已经部署当前应用
            if (ApplicationDeployerHelper.searchApp(appName)) {
                throw new RuntimeException("The server has deployed application " + appName);
            }
        } catch (Exception e) {
            log.error(e);
            new File(appZipPath).delete();
            throw new ApplicationDeployException("localserver", appName,"The server has deployed application " + appName, e);
        }
        try {
            ApplicationDeployerHelper.deployAppOffline(appName, appZipPath);
            //删除应用操作记录
            ApplicationBuilder.deleteWebOprLog(null, server, appName);
            //update app's deploy status
            ApplicationManager.updateAppDeployStatus(server, appName, 1);
        } catch (Exception e) {
            throw new ApplicationDeployException(ServerContext.getInstance().getServerName(), appName, null, e);
        }finally{
            new File(appZipPath).delete();
        }
        new File(appZipPath).delete();
    }

    /**
     * Deletes on the current server. Any failure becomes ResourceDeleteException with a detail
     * such as "app1 of server1", built from the running server's name.
     */
    public static void deleteApplication(String appName) {
        ServerModel target = DomainManager.getCurrentServer();

        log.debug("Begin:delete application " + appName + " from server " + target.getName());
        if (null == appName) {
            log.error("One of the input parameters is null.");
            throw new IllegalArgumentException("One of the input parameters for MBean method is null.");
        }
        try {
            ApplicationManager.deleteApplication(target, appName);
        } catch (Exception e) {
            throw new ResourceDeleteException("application", appName + " of " + ServerContext.getInstance().getServerName(), null, e);
        }
        log.debug("End:delete application " + appName + " from server "	+ target.getName());
    }

    /**
     * Steps in order: look the app up by name, let ApplicationManager.validateAction check action
     * 2 for this server and app, undeploy locally, then record status 0. Nothing is caught here,
     * so if validation or undeploy throws, the deploy status is not updated.
     */
    public static void undeployApplication(String appName) {
        ServerModel server = DomainManager.getCurrentServer();
        log.debug("Begin to undeploy application " + appName + " to "	+ server.getName());
        if (null == appName) {
            throw new IllegalArgumentException("The parameter appName for ServerMBean's undeployApplication method is null.");
        }
        // The lookup goes through ApplicationManager, whereas deployApplication looks the app up
        // in DeployInfoManager.
        ApplicationModel app = ApplicationManager.findApplication(appName);
        if(app == null){
            throw new ResourceNotFoundException("application in " + server, appName);
        }
        ApplicationManager.validateAction(server, app, 2);

        //undeploy application locally
        ApplicationDeployerHelper.undeployApp(appName);

        //update app's deploy status
        ApplicationManager.updateAppDeployStatus(server, appName, 0);
        log.debug("Undeployed application " + appName + " to "	+ server.getName());
    }

    /**
     * Same order and checks as undeployApplication, but uses undeployAppOffline.
     */
    public static void undeployApplicationOffline(String appName) {
        ServerModel server = DomainManager.getCurrentServer();
        log.debug("Begin to undeploy application " + appName + " to "	+ server.getName());
        if (null == appName) {
            throw new IllegalArgumentException("The parameter appName for ServerMBean's undeployApplication method is null.");
        }
        ApplicationModel app = ApplicationManager.findApplication(appName);
        if(app == null){
            throw new ResourceNotFoundException("application in " + server, appName);
        }
        ApplicationManager.validateAction(server, app, 2);

        //undeploy application locally
        ApplicationDeployerHelper.undeployAppOffline(appName);

        //update app's deploy status
        ApplicationManager.updateAppDeployStatus(server, appName, 0);
        log.debug("Undeployed application " + appName + " from "	+ server.getName());
    }

    public static void updateAppStatus(String appName, boolean started) {
        log.debug("Update application " + appName + "'s startup status to " + started);
        // One timestamp is shared by the local update and the later local or remote record, so
        // both carry the same time.
        Date curDate = new Date();
        //update local runtime status
        DeployInfoManager.updateRuntimeServerApplicationStartupStatus(appName, started, curDate);

        //an embedded server only updates the local runtime status
        if(ServerContext.getInstance().isEmbedded()){
            return;
        }
        
        
        // Startup mode 1 records the status under "localserver" through DeployInfoManager; any
        // other mode sends it to the domain service over RMI. In both branches only the local
        // runtime status is written until SystemService reports started.
        if(ServerContext.getInstance().getStartupMode() == 1){
        	if(!SystemService.getInstance().isStarted()){
            	return ;
            }
        	DeployInfoManager.updateAppStartupStatus("localserver", appName, started, curDate);
        }else{
        	if(!SystemService.getInstance().isStarted()){
            	return;
            }
            //update domain deploy info
            ServerModel currentServer = DomainManager.getCurrentServer();
            ApplicationModel app = ApplicationManager.findApplication(appName);
            try {
                IDomainRMIService deployer = RemoteServiceFactory.getDomainService();
                deployer.updateAppStartupStatus(currentServer, app);
                
                log.debug("Update application " + appName + "'s startup status to "
                        + started
                        + " in admin server's domain");
            } catch(RemoteConnectException e){
                // An unreachable admin server is logged only as a debug message, and
                // ResourceNotFoundException is dropped silently. None of these propagate, so the
                // local runtime update above stays in effect.
                log.debug(e.getMessage());
            } catch (Exception e) {
                if(!(e instanceof ResourceNotFoundException)){
                    log.error(e);
                }
            }
        }
        
    }

    /**
     * Throws if the app is unknown on that target. Otherwise it stores date as epoch milliseconds
     * in configTime and writes the whole model back through DeployInfoManager; a null date throws
     * NullPointerException after the lookup.
     */
    public static void updateApplicationConfigTime(TargetEnv target, String appName, Date date){
        ApplicationModel app = ApplicationManager.findApplication(target,appName);
        if(app == null){
            throw new ResourceNotFoundException("application on " + target,appName);
        }
        app.setConfigTime(date.getTime());
        DeployInfoManager.updateApplication(target,app);
    }

    public static void synchronizingApplicationConfig(String appName){
        // Rejects null before ServerSynchronizer is reached.
        if(appName == null){
            throw new IllegalArgumentException("The parameter appName is null.");
        }
        ServerSynchronizer.synchonizingConfig(appName);
    }

    public static void synchronizeEarRepository(String appName){
        ApplicationDeployerHelper.synchronizeEarRepository(appName);
    }
    
    public static void synchronizeLocalApps(){
        ServerSynchronizer.synchonizingAtStartup(true);
    }
    
    /**
     * Manual run that sets the home property for this JVM, deploys one platform module into the
     * named application through ContributionHelper, then synchronizes the local applications.
     */
    public static void main(String[] args) {
        System.setProperty("EOS_HOME","F:\\primeton\\eosserver");
        ContributionHelper.deployPlatformModules("eos-default",new String[]{"ria.ria-ris"});
        ApplicationHelper.synchronizeLocalApps();
    }
}
