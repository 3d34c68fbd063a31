/*
 * Deploys contribution archives into an exploded web application directory for an embedded server.
 * A caller gets the singleton and calls init with the war directory, which parses WEB-INF/web.xml
 * into an EmbeddedConfig and seeds EmbeddedSystemCache; only after that will deployEcdOffline run.
 * deployEcdOffline extracts the archive into a random temp directory under the cache's work dir,
 * copies eos-web over the war, and passes each contribution jar to deployContributionJarToWorking.
 * That method sends web content to the war, class files to a shared staging directory, and
 * everything else to the contribution working dir. Staged classes are then packed into
 * WEB-INF/lib/peldelia-embedded.jar, and the contributions are added to the "default" application.
 */
package com.peldelia.ext.system.embedded;

import com.allavan.system.ServerContext;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.exception.SystemServiceException;
import com.allavan.system.utility.FilenameUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.system.helper.ApplicationHelper;
import com.peldelia.ext.system.helper.ContributionHelper;
import com.peldelia.ext.system.helper.FileHelper;
import com.peldelia.ext.system.helper.StringHelper;
import com.peldelia.ext.system.helper.SystemHelper;
import com.peldelia.ext.system.helper.zip.EOSZipper;
import com.peldelia.system.impl.deploy.DeployInfoManager;
import com.peldelia.system.impl.helper.ClassFilter;
import com.peldelia.system.impl.helper.XmlHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.tools.ant.DirectoryScanner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EmbeddedContributionDeployerHelper {

	/**
	 * Ant-style patterns: they are split on commas for DirectoryScanner excludes and passed whole
	 * to copyFilesToDir, so version-control and lost+found folders are never copied.
	 */
	private static final String CVS_FILTER = "**/CVS/**,**/.svn/**,**/lost+found/**";
	private static final String IP = "localIP";
	private static final String ADMIN_PORT = "adminPort";
	private static final String CONTEXT_PARAM_NODE = "context-param";
	private static final String CONTEXT_PARAM_NAME = "param-name";
	private static final String CONTEXT_PARAM_VALUE = "param-value";
	private static final String EMBEDDED_SYSTEM_JAR = "peldelia-embedded.jar";
	
	/**
	 * Set only by init; deployEcdOffline refuses to run until it is true, and warDir keeps the
	 * directory from the first successful init.
	 */
	private boolean initiated = false;
	private String warDir = null;
	
	private static EmbeddedContributionDeployerHelper instance;
	
	private EmbeddedContributionDeployerHelper(){
	}
	
	/**
	 * Reads PELDELIA_SERVER_HOME, PELDELIA_SERVER_WORKDIR, localIP and adminPort from the
	 * context-param entries of web.xml, and fills in defaults for server home and work dir.
	 */
	private static EmbeddedConfig parseConfig(String webXmlPath) throws IOException{
		EmbeddedConfig config = new EmbeddedConfig();
		// load all item of config
		if(!new File(webXmlPath).exists()){
			throw new FileNotFoundException(webXmlPath + " not found!");
		}
		Document doc = null;
		// Any parse failure is rethrown as IOException carrying the cause's message, or its own
		// message when there is no cause, so init only has one exception type to handle.
		try {
			doc = XmlHelper.parsseDocument(webXmlPath);
		} catch (Exception e) {
			if(e.getCause() != null){
				throw new IOException(e.getCause().getMessage());
			}else{
				throw new IOException(e.getMessage());
			}
		} 
		Element root = doc.getDocumentElement();
		List<Element> allContextParams = XmlHelper.findElements(root, CONTEXT_PARAM_NODE);
		for(Element elem : allContextParams){
			String paramName = XmlHelper.getNodeValue(elem, CONTEXT_PARAM_NAME);
			if(paramName.equals("PELDELIA_SERVER_HOME")){
				config.setServerHome(XmlHelper.getNodeValue(elem, CONTEXT_PARAM_VALUE));
			}else if(paramName.equals("PELDELIA_SERVER_WORKDIR")){
				config.setServerWorkingDir(XmlHelper.getNodeValue(elem, CONTEXT_PARAM_VALUE));
			}else if(paramName.equals(IP)){
				config.setIp(XmlHelper.getNodeValue(elem, CONTEXT_PARAM_VALUE));
			}else if(paramName.equals(ADMIN_PORT)){
				// A non-numeric adminPort throws NumberFormatException, which is not an
				// IOException, so init's handler does not catch it.
				config.setAdminPort(Integer.parseInt(XmlHelper.getNodeValue(elem, CONTEXT_PARAM_VALUE)));
			}
		}
		// 如果 server home为空，则取默认server home
		if(config.getServerHome()==null){
			// Only a null home triggers this, not a blank one; for example
			// /app/war/WEB-INF/web.xml gives /app/war/WEB-INF/primetonserver.
			config.setServerHome(new File(webXmlPath).getParent() + File.separator + "primetonserver");
		}
		// 如果 work dir为空，则取默认work dir
		if(StringUtil.isNullOrBlank(config.getServerWorkingDir())){
			// Defaults to <user.dir>/primetonwork with no port suffix. Because the value is stored
			// in the config, the port-suffixed default in EmbeddedSystemCache.getServerWorkDir is
			// not used after init.
			config.setServerWorkingDir(StringUtil.concat(new Object[]{System.getProperty("user.dir"),"/", "primetonwork"}));
			File serverWorkDirFile = new File(config.getServerWorkingDir());
			if(!serverWorkDirFile.exists()){
				serverWorkDirFile.mkdirs();
			}
		}
		return config;
	}
		
	/**
	 * Repeat calls do nothing. A missing or unparsable web.xml prints the stack trace and ends the
	 * JVM with status -1.
	 */
	public void init(String warDir){
		if(this.initiated){
			return;
		}
		EmbeddedConfig config = null;
		try {
			config = parseConfig(warDir + "/WEB-INF/web.xml");
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		EmbeddedSystemCache.initOnlyOnce(true, config);
		this.initiated = true;
		this.warDir = warDir;
	}
	
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static EmbeddedContributionDeployerHelper getInstance(){
		if(instance != null){
			return instance;
		}
		instance = new EmbeddedContributionDeployerHelper();		
		return instance;
	}
		
	/**
	 * Requires init first. Copies eos-web into the war, unpacks each contribution, and merges all
	 * class files into WEB-INF/lib/peldelia-embedded.jar. Then it registers the contributions with
	 * the "default" application.
	 */
	public ContributionModel[] deployEcdOffline(String ecdFilePath, boolean isSystem) throws Exception{
		if(!initiated){
			throw new SystemServiceException("EmbeddedDeployerHelper not initialized.");
		}
		if(!new File( ecdFilePath).exists() ){
			throw new FileNotFoundException(ecdFilePath+" not found");
		}
		if(!new File(warDir).exists()){
			throw new FileNotFoundException(warDir+" not found");
		}
		// Contributions are listed from the archive before it is extracted; each one is later
		// looked up as <name>.jar in the extracted temp dir.
		ContributionModel[] allcons = ContributionHelper.listContributionsInFile(ecdFilePath);
		ServerContext context = ServerContext.getInstance();
		
		// tmp dir in primetonwork
		String tmpDir = EmbeddedSystemCache.getInstance().getServerWorkDir() + "/tmp/"+UUID.randomUUID();
		FileHelper.mkdir(tmpDir);
		try {
			// extract ecd to  tmpDir
			FileHelper.extractFromZipToDir(ecdFilePath,  tmpDir);		
		
			//eos-web目录下的文件直接覆盖到war目录
			String webDir = tmpDir+"/eos-web";
			if(new File( webDir).exists()){
				FileHelper.copyAllFilesToDir(webDir, warDir, true);
			}
			// One staging classes directory is shared by all contributions, so their class files
			// end up in the same jar.
			String tmpClassDir = tmpDir+"/"+System.currentTimeMillis()+"/classes";
			boolean hasClass = false;
			//处理war里面的classes文件
			if(allcons.length>0){
				for(ContributionModel con : allcons){
					con.setSystem(isSystem);
					String conName = con.getName();
					if(conName == null || conName.trim().length() == 0){
						throw new IOException("Contribution's name not defined in " + con.getJarNameInRepository() + " 's META-INF/MANIFEST.MF. ");
					}
					String jarPath = tmpDir+"/"+con.getName()+".jar";
					// For example, the name "../x" resolves to tmpDir/../x.jar, which
					// canonicalizes outside tmpDir and is rejected.
					if(!isInsideDir(tmpDir, jarPath)){
						throw new IOException("Contribution's name '" + conName + "' resolves outside of " + tmpDir);
					}
					// The call comes before "|| hasClass" so that short-circuiting never skips
					// deploying the remaining contributions once one of them has classes.
					hasClass = deployContributionJarToWorking(EmbeddedSystemCache.getInstance().getServerHome(), warDir, jarPath, con, tmpClassDir) || hasClass;
				}			
			}
			// jar peldelia-embedded.jar
			if(hasClass){
				String bpsJarFilepath = warDir + "/WEB-INF/lib/" + EMBEDDED_SYSTEM_JAR;
				if(new File(bpsJarFilepath).exists()){
					// The jar copy sits next to the classes folder, i.e.
					// tmpDir/<millis>/peldelia-embedded.jar, so it is removed along with tmpDir.
					String copied = tmpClassDir + "/../" + EMBEDDED_SYSTEM_JAR;
					FileHelper.copyFile(new File(bpsJarFilepath), new File(copied));
					try {
						EOSZipper.zip(tmpClassDir, copied, true);
					} catch(Exception e){
						throw e;
					}
					FileHelper.copyFile(new File(copied), new File(bpsJarFilepath));
				}else{
					// if old jar not exists
					FileHelper.zip(bpsJarFilepath, tmpClassDir);
				}
			}
		} finally {
			//清除临时目录
			FileHelper.rmdirCascade(tmpDir);
		}
		
		// add all con to default application
		ApplicationModel app = ApplicationHelper.findApplication("default");//返回default应用
		for(ContributionModel con : allcons){
			app.addContribution(con);
		}
		DeployInfoManager.updateRuntimeServerApplication(app);	
		return allcons;
	}
	
	/**
	 * Extracts one contribution jar into its own temp dir and sends its files to three places:
	 * webcontent goes to the war or its context-path subfolder, class files go to tmpClassDir, and
	 * everything else goes to the contribution working dir. Returns true when at least one class
	 * file was moved.
	 */
	private boolean deployContributionJarToWorking(String eosHome, String warDir, String jarPath, ContributionModel con, String tmpClassDir){
		boolean hasClass = false;
		SystemHelper helper = SystemHelper.getInstanceIgnorError(eosHome);
		String workingDir = helper.getContributionsWorkingDir("default",con.isSystem());
		String contributionWorkingDir = workingDir + "/" + con.getName();
		// Rejects names such as "../other" that would place the working dir outside the
		// application's contributions directory.
		if(!isInsideDir(workingDir, contributionWorkingDir)){
			throw new IllegalArgumentException("Contribution's name '" + con.getName() + "' resolves outside of " + workingDir);
		}
		String tmpDir = EmbeddedSystemCache.getInstance().getServerWorkDir() + "/tmp/"+UUID.randomUUID();
		// extract zip to  tmpDir
		FileHelper.extractFromZipToDir(jarPath, tmpDir);
		
		//有webapp且有文件
		int tmpWebBit = 0;
		DirectoryScanner ds = new DirectoryScanner();
		ds.setBasedir(new File(tmpDir));
		ds.setIncludes(new String[] {"webcontent/**"});
		ds.setExcludes(CVS_FILTER.split(","));
		ds.scan();
		if(ds.getIncludedFiles().length > 0) {
			tmpWebBit = 2;
		}
		String oldWebContentPath = new StringBuilder().append(tmpDir).append("/").append("webcontent").toString();
		//移动webapp目录
		if(tmpWebBit ==2 ){
			String webModulePath = warDir;
			if(con.getWebCtxPath() != null){
				// A context path of "app" or "/app" both give warDir/app.
				webModulePath += (con.getWebCtxPath().startsWith("/")?con.getWebCtxPath():"/"+con.getWebCtxPath());
				if(!isInsideDir(warDir, webModulePath)){
					// This jar's temp dir is removed before throwing, because no later cleanup
					// would reach it.
					FileHelper.rmdirCascade(tmpDir);
					throw new IllegalArgumentException("Web context path '" + con.getWebCtxPath() + "' resolves outside of " + warDir);
				}
			}
			FileHelper.copyFilesToDir(oldWebContentPath,  webModulePath, true, true, false, null, CVS_FILTER);
			FileHelper.rmdirCascade(new StringBuilder().append(tmpDir).append("/").append("webcontent").toString());
		}
		//移动class目录
		FileFilter filter = new ClassFilter();
		for(File rootfile : new File(tmpDir).listFiles()){
			if(rootfile.isDirectory()){
				String dirName = rootfile.getName();
				// webcontent is skipped here because it has either been removed already or holds
				// only excluded files.
				if(!(dirName.equals("webcontent") || dirName.equals("lib") || dirName.equals("META-INF"))){
					List<File> classFiles = FileHelper.listFiles(rootfile, filter);
					if(classFiles.size()>0){
						for(File file : classFiles){
							// The file's directory relative to tmpDir, with backslashes turned
							// into slashes, is appended to tmpClassDir so the package folder
							// structure is kept in the staged classes.
							String relativePath = FileHelper.getDirPath(FilenameUtil.getRelativePath(tmpDir, file.getAbsolutePath()));
							relativePath = StringHelper.replace(relativePath, "\\", "/");
							String warClassDir = tmpClassDir + relativePath; 
							FileHelper.copyFileToDir(file.getAbsolutePath(), warClassDir);
							// Deleting the source after copying keeps class files out of the
							// working-dir copy at the end of this method.
							file.delete(); //删除原有文件
						}
						hasClass = true;
					}
				}
			}else{
				// Class files at the jar root are staged in the same way as nested ones.
				if(filter.accept(rootfile)){
					String relativePath = FileHelper.getDirPath(FilenameUtil.getRelativePath(tmpDir, rootfile.getAbsolutePath()));
					relativePath = StringHelper.replace(relativePath, "\\", "/");
					String warClassDir = tmpClassDir + relativePath; 
					FileHelper.copyFileToDir(rootfile.getAbsolutePath(), warClassDir);
					rootfile.delete(); //删除原有文件
					hasClass = true;
				}
			}
		}
		// What remains (lib, META-INF, resources, and excluded-only webcontent) becomes the
		// contribution's working copy.
		FileHelper.copyFilesToDir(tmpDir, contributionWorkingDir, true, true, false, null,null);
		FileHelper.rmdirCascade(tmpDir);	
		return hasClass;
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The trailing separator keeps
	 * /work/ab from counting as inside /work/a, the base itself counts as inside, and a
	 * canonicalization failure returns false so callers reject the path.
	 */
	private static boolean isInsideDir(String baseDir, String path){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
}
