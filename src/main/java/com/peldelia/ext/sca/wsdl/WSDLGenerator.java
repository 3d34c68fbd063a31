package com.peldelia.ext.sca.wsdl;

import com.ibm.wsdl.xml.WSDLWriterImpl;
import com.peldelia.sca.wsdl.BizRetriever;
import com.peldelia.sca.wsdl.BizRetrieverFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.wsdl.Definition;
import javax.wsdl.xml.WSDLWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Command-line tool that writes a WSDL file to the -o path. On any failure it writes the stack
 * trace to "<path>.exception" instead (or to standard error if that file cannot be written), and
 * in both cases it then creates "<path>.lock".
 */
public class WSDLGenerator {
	private CLParser clParser;

	public static void main(String[] args) {
		new WSDLGenerator(args).run();

		System.exit(0);
	}

	public WSDLGenerator(String[] args) {
		clParser = new CLParser(args);
	}

	public void run() {
		try {
			Definition definition = null;
			if (clParser.isGenerateByClass()) {
				definition = generateByClass();
			}
			else {
				definition = generateByBiz();
			}

			if (definition != null) {
				File wsdlFile = new File(clParser.wsdlFilePath);
				// The WSDL is rendered fully into memory before the file is opened, so a failure
				// in writeWSDL leaves no output file behind.
				ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
				WSDLWriter wsdlWriter = new WSDLWriterImpl();
				wsdlWriter.writeWSDL(definition, bytesStream);

				OutputStream out = null;
				try {
					out = FileUtils.openOutputStream(wsdlFile);
					out.write(bytesStream.toByteArray());
				}
				finally {
					IOUtils.closeQuietly(out);
				}
			}
		} catch (Throwable ex) {
			// Catches every Throwable, including class-loading errors from -class. If -o was never
			// given, the path becomes "null.exception".
			String exceptionFilePath = clParser.wsdlFilePath + ".exception";
			File exceptionFile = new File(exceptionFilePath);
			OutputStream out = null;
			try {
				out = FileUtils.openOutputStream(exceptionFile);
				PrintStream printStream = new PrintStream(out);
				ex.printStackTrace(printStream);
				printStream.close();
			} catch (IOException ioe) {
				// Without an exception file the error goes to standard error instead.
				ex.printStackTrace();
				ioe.printStackTrace();
			} finally {
				IOUtils.closeQuietly(out);
			}
		} finally {
			// signals completion to the waiting caller
			File lockFile = new File(clParser.wsdlFilePath + ".lock");
			try {
				// This runs after the output or exception file is closed, so a waiter that sees
				// the lock file finds a complete result. It runs on failure as well. If the lock
				// file cannot be created, run() throws, so the tool does not exit with 0.
				lockFile.createNewFile();
			} catch (Exception ex) {
				throw new IllegalStateException("Fails to create " + lockFile, ex);
			}
		}
	}

	private Definition generateByClass() throws Exception {
		Class cls = Class.forName(clParser.className);
		return DefinitionFactory.createDefinition4Studio(clParser.serviceName,
				clParser.servicePath, cls, clParser.url, null);
	}

	private Definition generateByBiz() throws Exception {
		BizRetriever bizRetriever = BizRetrieverFactory
				.getBizRetriever(clParser.ctFilePath);
		return DefinitionFactory.createDefinition4Studio(clParser.serviceName,
				clParser.servicePath, bizRetriever.getBizs(), clParser.url, null);
	}

	private class CLParser {
		/**
		 * Class mode is the default. Of -class and -biz, whichever comes last wins.
		 */
		private boolean generateByClass = true;

		String wsdlFilePath;
		String className;
		String ctFilePath;
		String serviceName;
		String servicePath;
		String url;

		CLParser(String[] args) {
			parse(args);
		}

		boolean isGenerateByClass() {
			return this.generateByClass;
		}

		private void parse(String[] args) {
			if (args == null || args.length == 0) {
				return;
			}

			// Arguments are read as flag/value pairs, and unknown flags skip their value. A known
			// flag given last without a value throws here, before run() starts, so no lock file is
			// written.
			for (int i = 0; i < args.length; i += 2) {
				if ("-o".equals(args[i])) {
					wsdlFilePath = args[i + 1];
				} else if ("-class".equals(args[i])) {
					generateByClass = true;
					className = args[i + 1];
				} else if ("-biz".equals(args[i])) {
					generateByClass = false;
					ctFilePath = args[i + 1];
				} else if ("-serviceName".equals(args[i])) {
					serviceName = args[i + 1];
				} else if ("-servicePath".equals(args[i])) {
					servicePath = args[i + 1];
				} else if ("-url".equals(args[i])) {
					url = args[i + 1];
				}
			}
		}
	}
}
