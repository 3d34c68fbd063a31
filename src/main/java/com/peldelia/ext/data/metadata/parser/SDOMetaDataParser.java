/*
 * Builds property and type meta data for every SDO type the extended type helper knows, except the
 * "commonj.sdo" namespace. It returns them sorted by entity name. The result is cached and rebuilt
 * only when the helper's version number rises above the version of the last parse. While XSD
 * loading is still in progress, parse returns an empty array and leaves the cache untouched.
 */
package com.peldelia.ext.data.metadata.parser;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.data.sdo.ExtendedType;
import com.peldelia.ext.data.sdo.helper.ExtendedTypeHelper;
import com.peldelia.ext.data.sdo.startup.XSDModelLoader;
import com.peldelia.ext.runtime.metadata.IMetaDataParser;
import com.peldelia.ext.runtime.metadata.SDOPropertyMetaData;
import com.peldelia.ext.runtime.metadata.SDOTypeMetaData;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDOMetaDataParser implements IMetaDataParser<SDOTypeMetaData> {
	private static final Logger logger = TraceLoggerFactory.getLogger(SDOMetaDataParser.class);
	public ResourceType getResourceType() {
		return ResourceType.sdo;
	}

	/**
	 * Parsing by contribution path is not supported; only the application-scope parse below is.
	 */
	public SDOTypeMetaData[] parseContribution(String contributionPath) {
		throw new UnsupportedOperationException();
	}

	public ResourceScope getResourceScope() {
		return ResourceScope.application;		
	}

	/**
	 * Helper version at the last rebuild. Starting from 0, the first parse rebuilds only if the
	 * helper reports a version above 0.
	 */
	private long lastParsed = 0;
	private Map<String,SDOTypeMetaData> typeMetaDatas = new HashMap<String, SDOTypeMetaData>();
	/**
	 * Cached sorted result, returned unchanged while the version doesn't move; it stays null until
	 * the first rebuild.
	 */
	private SDOTypeMetaData[] parsedResults;
	public SDOTypeMetaData[] parse() {
		if(!XSDModelLoader.isLoadFinished()){//xsd未加载完毕，需要等待
			logger.warn("the xsd not loaded finished!");
			return new SDOTypeMetaData[0];
		}
		// If the version hasn't changed, none of the types are read again.
		long sdoLastUpdated = ExtendedTypeHelper.eINSTANCE.getLastUpdatedVersion();
		if(sdoLastUpdated>lastParsed){
			// Types that are gone since the last parse are dropped with the rest.
			typeMetaDatas.clear();
			Map<String, Map<String, Type>> sdoTypes = ExtendedTypeHelper.eINSTANCE.getAllTypes();
			for(Map.Entry<String, Map<String, Type>> entry:sdoTypes.entrySet()){
				if(entry.getKey().equals("commonj.sdo"))
					continue;
				Map<String, Type> types = entry.getValue();
				for(Type type:types.values()){
					// A type that fails to convert is logged and skipped, and the rest of the
					// types are still converted.
					try{
					convert(type);
					}catch(Exception e){
						//异常后继续下一个
						logger.error(e);
					}
				}
			}
			lastParsed = sdoLastUpdated;
			// The map is keyed by entity name and rebuilt on each parse.
			parsedResults = typeMetaDatas.values().toArray(new SDOTypeMetaData[typeMetaDatas.size()]);
			// Sorting by entity name gives callers the same order on every rebuild, regardless of
			// HashMap iteration order.
			Arrays.sort(parsedResults,new Comparator<SDOTypeMetaData>() {
				public int compare(SDOTypeMetaData o1, SDOTypeMetaData o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
		}
		return parsedResults;
	}
	
	/**
	 * A non-data type is put in the map before its properties are converted, so a property that
	 * refers back to it reuses this object instead of recursing. For example, with A having a
	 * property of type B and B having a property of type A, converting A stores A, converts B,
	 * stores B, and then finds A in the map. Data types are never stored, so each property of a
	 * data type gets a fresh object. A later convert of the same type replaces the map entry.
	 */
	private SDOTypeMetaData convert(Type type){
		SDOTypeMetaData typeMetaData = new SDOTypeMetaData();
		typeMetaData.setOpenable(type.isOpen());
		typeMetaData.setName(((ExtendedType)type).getEntityName());
		typeMetaData.setURI(type.getURI());
		typeMetaData.setShortName(type.getName());
		if(!type.isDataType()){
			typeMetaDatas.put(typeMetaData.getName(),typeMetaData);
		}
		List<Property> properties = type.getProperties();
		SDOPropertyMetaData[] propertyMetaDatas = new SDOPropertyMetaData[properties.size()];
		for(int i=0;i<properties.size();i++){
			propertyMetaDatas[i] = convert(properties.get(i),typeMetaData);
		}
		typeMetaData.setPropertyMetaDatas(propertyMetaDatas	);
		return typeMetaData;
	}
	private SDOPropertyMetaData convert(Property property,SDOTypeMetaData containerTypeMetaData){
		SDOPropertyMetaData propertyMetaData = new SDOPropertyMetaData();
		propertyMetaData.setName(property.getName());
		propertyMetaData.setContainerTypeMetaData(containerTypeMetaData);
		propertyMetaData.setMany(property.isMany());
		// Looked up by entity name, the same key convert(Type) stores under.
		SDOTypeMetaData typeMetaData = typeMetaDatas.get(((ExtendedType)property.getType()).getEntityName());
		if(typeMetaData!=null){
			propertyMetaData.setTypeMetaData(typeMetaData);
		}else{
			propertyMetaData.setTypeMetaData(convert(property.getType()));
		}
		return propertyMetaData;
	}
}
