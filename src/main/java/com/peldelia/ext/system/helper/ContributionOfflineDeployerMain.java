/*
 * Command-line tool that deploys contribution jars offline into an application working directory
 * and a war directory, taking either one jar (-jar) or every .jar in a directory (-jarDir). It
 * parses the options, checks that the required ones are present, verifies the input path, creates
 * missing output directories, then lets ContributionDeployerHelper deploy each jar and prints the
 * name and version of the result. Usage errors exit with status 1, other failures with -1.
 */
package com.peldelia.ext.system.helper;

import com.allavan.system.application.mbean.ContributionModel;
import com.peldelia.system.impl.deploy.ContributionDeployerHelper;

import java.io.File;

public class ContributionOfflineDeployerMain {

	public static void main(String[] args) {
		// With no arguments the usage text is printed here, and the count check below then exits
		// with status 1.
		if (args.length == 0)
			usage();
		
		String jarPath = null;
		String jarDirPath = null;
		String appWorkingDir = null;
		String warDir = null;
		boolean isSystem = false;
		boolean batchMode = false;
		int argCnt = 0;
		
		try{
			// Each option takes the next argument as its value. A trailing option with no value
			// throws ArrayIndexOutOfBoundsException, which the empty catch absorbs, leaving that
			// value null for the check below. If both -jar and -jarDir appear, batchMode wins and
			// jarPath is ignored.
			for(int i=0;i<args.length;i++){
				//jarFile
				if("-jar".equals(args[i]) || "-jarDir".equals(args[i])){
					if("-jar".equals(args[i])){
						jarPath = args[++i];
					}else{
						batchMode = true;
						jarDirPath = args[++i];
					}
					argCnt++;
				}
				//appWorkingDir
				else if("-work".equals(args[i])){
					appWorkingDir = args[++i];
					argCnt++;
				}
				//warDir
				else if("-war".equals(args[i])){
					warDir = args[++i];
					argCnt++;
				}
				//system flag
				else if("-system".equals(args[i])){
					// parseBoolean returns true only for "true" in any letter case; any other
					// value, e.g. "yes", means a user contribution.
					isSystem = Boolean.parseBoolean(args[++i]);
				}
			}
		}catch(Exception e){
			//invalid arguments
		}
		
		// Counts -jar/-jarDir, -work and -war occurrences; -system is not counted. A repeated
		// option counts each time, so each of the three values must also be present.
		if(argCnt<3 || appWorkingDir==null || warDir==null || (batchMode ? jarDirPath : jarPath)==null){
			usage();
			System.exit(1);
		}
		
		if(batchMode){
			// Batch mode needs an existing directory, while single mode only needs the path to
			// exist.
			if(!new File(jarDirPath).isDirectory()){
				System.err.println(jarDirPath + " not found.");
				System.exit(-1);
			}
		}else{
			if(!new File(jarPath).exists()){
				System.err.println(jarPath + " not found.");
				System.exit(-1);
			}
		}
		// A missing working directory is created along with its parents; a false result or an
		// exception from mkdirs ends the run with -1.
		File workdir = new File(appWorkingDir);
		if(!workdir.exists()){
			try{
				if(!workdir.mkdirs()){
					System.err.println(appWorkingDir + " can not be created.");
					System.exit(-1);
				}
			}catch(Exception e){
				System.err.println(appWorkingDir + " not found.");
				System.exit(-1);
			}
		}
		
		File wardir = new File(warDir);
		if(!wardir.exists()){
			try{
				if(!wardir.mkdirs()){
					System.err.println(warDir + " can not be created.");
					System.exit(-1);
				}
			}catch(Exception e){
				System.err.println(warDir + " not found.");
				System.exit(-1);
			}
		}
		
		//execution
		try {
			if(batchMode){
				File[] files = new File(jarDirPath).listFiles();
				// Entries are taken in listFiles order. Non-jar entries are reported and skipped,
				// but an exception from one deployment leaves the loop, so the remaining jars are
				// not deployed.
				for(File file : files){
					if(file.getName().endsWith(".jar")){
						ContributionModel con = ContributionDeployerHelper.deployContributionJarOffline(file.getAbsolutePath(), isSystem,appWorkingDir,warDir);
						System.out.println("Contribution "+con.getName()+" "+con.getCurrentVersion()+" is deployed.");
					}else{
						System.err.println("Invalid file "+file.getName()+", should be .jar file");
					}					
				}				
			}else{
				ContributionModel con = ContributionDeployerHelper.deployContributionJarOffline(jarPath, isSystem,appWorkingDir,warDir);
				System.out.println("Contribution "+con.getName()+" "+con.getCurrentVersion()+" is deployed.");
			}
		} catch (Throwable e) {
			// Catching Throwable turns any failure, Errors included, into a stack trace and exit
			// status -1.
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public static void usage() {
		System.out.println("Usage: com.peldelia.ext.system.helper.ContributionOfflineDeployerMain -jar <filePath> -work <absolutePath> \n\t-war <absolutePath> [ -system <true|false> ]");
		System.out.println("       com.peldelia.ext.system.helper.ContributionOfflineDeployerMain -jarDir <dirPath> -work <absolutePath> \n\t-war <absolutePath> [ -system <true|false> ]");
		
		System.out.println("\nOptions descriptions:");
		System.out.println("  -jar \n\t contribution's jar file 's absolute path.");
		System.out.println("  -jarDir \n\t contribution's jar file's directory's absolute path.");
		System.out.println("  -work \n\t application's working dir's absolute path, eg. /eosserver/working/eos-default.");
		System.out.println("  -war \n\t war dir's absolute path of J2EE application in application server.");
		System.out.println("  -system \n\t (optional) flag indicae whether system contribution or not(user contribution),default value is false.");
	}
}
