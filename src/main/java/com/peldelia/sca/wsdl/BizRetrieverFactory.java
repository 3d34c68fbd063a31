/*
 * Adapts a component definition to business logics. The returned retriever reads the component
 * file again on every getBizs call and resolves its resources against the folder two levels above
 * the file. It wraps each operation as a TBusinessLogic whose name, parameters and returns come
 * straight from that operation.
 */
package com.peldelia.sca.wsdl;

import com.peldelia.emf.core.process.TBusinessLogic;
import com.peldelia.ext.engine.component.LogicComponentDefine;
import com.peldelia.ext.engine.component.Operation;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.ext.engine.metadata.parser.BizMetaDataParser;
import com.peldelia.runtime.resource.impl.FileModelResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the reader of a component file's business logics: the logic flows (.biz/.bizx) beside the
 * component file (&lt;dir&gt;/&lt;comp&gt;/&lt;comp&gt;.eosComponentType), read as the component's operations.
 */
public class BizRetrieverFactory {
	public static BizRetriever getBizRetriever(String ctFilePath) {
		// Made absolute so that getParentFile gives real folders even for a relative path; for
		// dir/comp/comp.eosComponentType the resolver root is dir.
		final File file = new File(ctFilePath).getAbsoluteFile();
		return new BizRetriever() {
			public TBusinessLogic[] getBizs() {
				LogicComponentDefine define = LogicComponentDefine.createDefine(new FileModelResource(file),
						new BizMetaDataParser.FolderResourceResolver(file.getParentFile().getParentFile()));
				List<TBusinessLogic> bizs = new ArrayList<TBusinessLogic>();
				// Each call builds a new array, and each wrapper returns the operation's own
				// parameter and return arrays.
				for (final Operation operation : define.getAllOperations()) {
					bizs.add(new TBusinessLogic() {
						public String getName() {
							return operation.getName();
						}

						public IVariable[] getParameters() {
							return operation.getParameterTypes();
						}

						public IVariable[] getReturns() {
							return operation.getReturnTypes();
						}
					});
				}
				return bizs.toArray(new TBusinessLogic[bizs.size()]);
			}
		};
	}
}
