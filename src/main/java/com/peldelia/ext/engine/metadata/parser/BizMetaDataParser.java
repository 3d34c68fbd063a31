package com.peldelia.ext.engine.metadata.parser;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.metadata.ITypeMetaData;
import com.allavan.system.logging.Logger;
import com.peldelia.engine.component.impl.IModelResourceResolver;
import com.peldelia.ext.engine.component.LogicComponentDefine;
import com.peldelia.ext.engine.component.Operation;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.ext.runtime.metadata.BizMetaData;
import com.peldelia.ext.runtime.metadata.IMetaDataParser;
import com.peldelia.ext.runtime.metadata.TypeMetaData;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.system.helper.FileHelper;
import com.peldelia.runtime.resource.impl.FileModelResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.filefilter.SuffixFileFilter;

/**
 * Builds the biz (logic flow) metadata of one contribution: every component
 * (&lt;path&gt;/&lt;last&gt;.eosComponentType) under the contribution's folder, and every logic flow
 * (.biz/.bizx) of each component, named by its full name, e.g. "com.foo.comp.query".
 */
public class BizMetaDataParser implements IMetaDataParser<BizMetaData> {

	private static final Logger logger = TraceLoggerFactory.getLogger(BizMetaDataParser.class);

	public ResourceScope getResourceScope() {
		return ResourceScope.contribution;
	}

	public ResourceType getResourceType() {
		return ResourceType.biz;
	}

	/**
	 * Logic flows exist only inside contributions; use parseContribution instead.
	 */
	public BizMetaData[] parse() {
		throw new UnsupportedOperationException();
	}

	public BizMetaData[] parseContribution(String contributionPath) {
		List<BizMetaData> metaDatas = new ArrayList<BizMetaData>();
		List<File> componentFiles = FileHelper.listFiles(new File(contributionPath),
				new SuffixFileFilter(LogicComponentDefine.EOS_COMPONNET_TYPE));
		IModelResourceResolver resolver = new FolderResourceResolver(new File(contributionPath));
		for (File file : componentFiles) {
			// A component that cannot be read is logged and skipped, so the others still parse.
			try {
				LogicComponentDefine define = LogicComponentDefine.createDefine(new FileModelResource(file), resolver);
				for (Operation operation : define.getAllOperations()) {
					metaDatas.add(convert(operation));
				}
			} catch (Exception e) {
				logger.error("Parse the component " + file + " error.", e);
			}
		}
		BizMetaData[] result = metaDatas.toArray(new BizMetaData[metaDatas.size()]);
		// Sorted by name, so the order does not depend on how the folders are listed.
		Arrays.sort(result, new Comparator<BizMetaData>() {
			public int compare(BizMetaData o1, BizMetaData o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return result;
	}

	private BizMetaData convert(Operation operation) {
		BizMetaData metaData = new BizMetaData();
		metaData.setName(operation.fullName());
		IVariable[] parameters = operation.getParameterTypes();
		IVariable[] returns = operation.getReturnTypes();
		metaData.setParameterNames(names(parameters));
		metaData.setParametersTypes(types(parameters));
		metaData.setReturnNames(names(returns));
		metaData.setReturnTypes(types(returns));
		return metaData;
	}

	static String[] names(IVariable[] variables) {
		String[] names = new String[variables.length];
		for (int i = 0; i < variables.length; i++) {
			names[i] = variables[i].getName();
		}
		return names;
	}

	/**
	 * A flow variable gives only its name, so each type is a Java object.
	 */
	static ITypeMetaData[] types(IVariable[] variables) {
		TypeMetaData[] types = new TypeMetaData[variables.length];
		for (int i = 0; i < variables.length; i++) {
			types[i] = new TypeMetaData();
			types[i].setMode(ITypeMetaData.TypeMode.java);
			types[i].setJavaClassName(Object.class.getName());
		}
		return types;
	}

	/**
	 * Finds model resources by their model URI inside one contribution's folder only.
	 */
	public static class FolderResourceResolver implements IModelResourceResolver {

		private final File root;

		public FolderResourceResolver(File root) {
			this.root = root;
		}

		public IModelResource findResourceByURI(String uri) {
			File file = new File(root, uri);
			return file.isFile() ? new FileModelResource(file) : null;
		}

		public String resourcePath(IModelResource resource) throws Exception {
			return root.toURI().relativize(new File(resource.getPath()).toURI()).getPath();
		}
	}
}
