package com.peldelia.ext.engine.metadata.parser;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.metadata.IPageFlowActionMetaData;
import com.allavan.system.logging.Logger;
import com.peldelia.engine.core.impl.AbstractJavaPageflow;
import com.peldelia.engine.core.impl.process.PageflowProxy;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.ext.runtime.metadata.IMetaDataParser;
import com.peldelia.ext.runtime.metadata.PageFlowActionMetaData;
import com.peldelia.ext.runtime.metadata.PageFlowMetaData;
import com.peldelia.ext.system.helper.FileHelper;
import com.peldelia.runtime.resource.impl.FileModelResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.SuffixFileFilter;

/**
 * Builds the page-flow metadata of one contribution: every .flow file under the contribution's
 * folder, named by its flow ID ("a/b/c.flow" gives "a.b.c"), with the actions of its Java page flow
 * and each action's request variables.
 */
public class PageFlowMetaDataParser implements IMetaDataParser<PageFlowMetaData> {

	private static final Logger logger = TraceLoggerFactory.getLogger(PageFlowMetaDataParser.class);

	private static final String FLOW_SUFFIX = ".flow";

	public ResourceScope getResourceScope() {
		return ResourceScope.contribution;
	}

	public ResourceType getResourceType() {
		return ResourceType.pageflow;
	}

	/**
	 * Page flows exist only inside contributions; use parseContribution instead.
	 */
	public PageFlowMetaData[] parse() {
		throw new UnsupportedOperationException();
	}

	public PageFlowMetaData[] parseContribution(String contributionPath) {
		File root = new File(contributionPath);
		List<File> flowFiles = FileHelper.listFiles(root, new SuffixFileFilter(FLOW_SUFFIX));
		List<PageFlowMetaData> metaDatas = new ArrayList<PageFlowMetaData>();
		for (File file : flowFiles) {
			// A page flow that cannot be read is logged and skipped, so the others still parse.
			try {
				String path = root.toURI().relativize(file.toURI()).getPath();
				PageFlowMetaData metaData = new PageFlowMetaData();
				metaData.setName(path.substring(0, path.length() - FLOW_SUFFIX.length()).replace('/', '.'));
				AbstractJavaPageflow pageflow = (AbstractJavaPageflow) PageflowProxy.read(new FileModelResource(file))
						.getInstance().getInstance();
				String[] actionNames = pageflow.getActionNames();
				IPageFlowActionMetaData[] actions = new IPageFlowActionMetaData[actionNames.length];
				for (int i = 0; i < actionNames.length; i++) {
					IVariable[] variables = pageflow.getActionVaribles(actionNames[i]);
					PageFlowActionMetaData action = new PageFlowActionMetaData();
					action.setName(actionNames[i]);
					action.setParameterNames(BizMetaDataParser.names(variables));
					action.setParameterMetaDatas(BizMetaDataParser.types(variables));
					actions[i] = action;
				}
				metaData.setActionMetaDatas(actions);
				metaDatas.add(metaData);
			} catch (Exception e) {
				logger.error("Parse the page flow " + file + " error.", e);
			}
		}
		return metaDatas.toArray(new PageFlowMetaData[metaDatas.size()]);
	}
}
