/*
 * Converts every contribution metadata entry held by ContributionMetaDataManager into the
 * extension ContributionMetaData type, copying the name, location, label, version, web context
 * path and required names. It declares application scope and the contribution resource type, and
 * that type is the key under which MetaDataParserHelper stores a loaded parser.
 */
package com.peldelia.runtime.metadata.impl.parser;

import com.peldelia.ext.runtime.metadata.ContributionMetaData;
import com.peldelia.ext.runtime.metadata.IMetaDataParser;
import com.peldelia.ext.runtime.resource.ContributionMetaDataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContributionMetaDataParser implements IMetaDataParser<ContributionMetaData> {

	public ResourceScope getResourceScope() {
		return ResourceScope.application;
	}

	public ResourceType getResourceType() {
		return ResourceType.contribution;
	}

	/**
	 * The output array has one slot per entry and keeps the iteration order of the manager map's
	 * values; an empty map gives an empty array.
	 */
	public ContributionMetaData[] parse() {
		List<com.allavan.runtime.resource.ContributionMetaData> contributions = ContributionMetaDataParser.getAllContributionMetaDatas();
		ContributionMetaData[] metaDatas = new ContributionMetaData[contributions.size()];
		for(int i =0 ; i < contributions.size(); i ++) {
			ContributionMetaData  metaData = new ContributionMetaData();
			metaData.setName(contributions.get(i).getName());
			metaData.setLocation(contributions.get(i).getContributionLocation());
			metaData.setDisplayName(contributions.get(i).getLabel());
			metaData.setVersion(contributions.get(i).getVersion());
			metaData.setWebContext(contributions.get(i).getWebCtxPath());
			metaData.setRequiredContributionNames(contributions.get(i).getRequired());
			metaDatas[i] =metaData;
		}
		return metaDatas;
	}


	/**
	 * Parsing a single contribution path is not supported and always throws.
	 */
	public ContributionMetaData[] parseContribution(String contributionPath) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Copies the map values into a new list so that parse can reach them by index.
	 */
	private static List<com.allavan.runtime.resource.ContributionMetaData> getAllContributionMetaDatas(){
		List<com.allavan.runtime.resource.ContributionMetaData> result = new ArrayList<com.allavan.runtime.resource.ContributionMetaData>();
		Map<String, com.allavan.runtime.resource.ContributionMetaData> maps = ContributionMetaDataManager.getContributionMetaDatas();
		Iterator<com.allavan.runtime.resource.ContributionMetaData> it = maps.values().iterator();
		while(it.hasNext()) {
			result.add(it.next());
		}
		
		return result;
	}

}
