package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IMetaData;

/**
 * The parser is bound to a ResourceType and a ResourceScope. parse() returns every metadata in
 * that scope, while parseContribution() returns only the entries under one details path.
 */
public interface IMetaDataParser<T extends IMetaData> {
	/**
	 * @return Returns the resourceType.
	 */
	public ResourceType getResourceType();

	/**
	 * @return Returns the resourceScope.
	 */
	public ResourceScope getResourceScope();

	/**
	 * Parses all metadatas.
	 */
	public T[] parse();

	/**
	 * Parses a metadata with specified details path.
	 * 
	 * @param detailsPath
	 */
	public T[] parseContribution(String detailsPath);

	/**
	 * A enum type indicates a resource type.
	 */
	public enum ResourceType {
		/**
		 * Constant names are lowercase, so name() and valueOf() work with these exact spellings.
		 */
		contribution,
		service,
		sdo,
		biz,
		pageflow
	}

	/**
	 * A enum type indicates a resource scope.
	 */
	public enum ResourceScope {
		application,
		contribution
	}
}
