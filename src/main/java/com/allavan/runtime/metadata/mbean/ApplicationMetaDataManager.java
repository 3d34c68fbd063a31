/*
 * Serves application metadata to management tools by handing each request to the parser that
 * MetaDataParserHelper returns for a resource type. The contribution and SDO listings call parse()
 * with no location, while the biz, page-flow and service lookups call parseContribution with one
 * contribution's location. That location comes from getContributionLocation: it takes it from the
 * argument or falls back to the current contribution. The fallback is found through a data-context
 * manager loaded by class name through reflection, so a missing class or a failed call surfaces
 * only at call time as an EOSRuntimeException.
 */
package com.allavan.runtime.metadata.mbean;

import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.utility.ClassUtil;
import com.peldelia.ext.runtime.metadata.ExceptionConstant;
import com.peldelia.ext.runtime.metadata.IMetaDataParser;
import com.peldelia.runtime.metadata.impl.parser.MetaDataParserHelper;

/**
 * 功能说明：应用元数据管理类.<br>
 */
public class ApplicationMetaDataManager implements ApplicationMetaDataManagerMBean {

	/**
	 * DataContextManager的className
	 */
	private String className = "com.allavan.data.datacontext.DataContextManager";

	/**
	 * 得到当前的contributionMetaData{@link ContributionMetaData}
	 * @return 当前的contributionMetaData
	 */
	private ContributionMetaData getCurrentContributionMetaData() {
		// Starts as null so whichever of the two lookups below succeeds can assign it.
		Class<?> dataContextManagerClass = null;
		try {
			// The first attempt uses this class's own loader; if the class is visible only to the
			// thread's context loader, this throws and the second attempt runs.
			dataContextManagerClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			try {
				// The result depends on the context loader the calling thread carries, which is
				// why the lookups that fall back here are tied to the calling thread.
				dataContextManagerClass = Thread.currentThread().getContextClassLoader().loadClass(className);
			} catch (ClassNotFoundException e1) {
				// 首先使用className加载该类，如果失败继续使用contextClassLoader加载该类，如果再失败抛出异常
				throw new EOSRuntimeException(ExceptionConstant.NOT_FOUND_CLASS, new String[]{className}, e);
			}
		}
		try {
			// Calls the no-argument current method through the loaded class to get the active
			// manager, then asks that instance for its contribution metadata.
			Object currentDataContextManager = ClassUtil.invokeMethod(dataContextManagerClass, "current", new Object[0]);
			// A null result passes the cast and returns null; a result of another type throws
			// ClassCastException, which the catch below wraps.
			return (ContributionMetaData) ClassUtil.invokeMethod(currentDataContextManager, "getContributionMetaData", new Object[0]);
		} catch (Exception e) {
			// Every failure in the two reflective calls or the cast ends here with a single
			// exception code.
			throw new EOSRuntimeException(ExceptionConstant.REFLECT_INVOKED_EXCEPTION, e);
		}
	}

	/**
	 * 得到location.<br>
	 * 如果没有传入contributionMetaData指定的location则使用
	 * 当前单元的contributionMetaData的location，前提是当前单元的contributionMetaData存在，否则抛出异常
	 * @param metaData contributionMetaData
	 * @return location
	 */
	private String getContributionLocation(IContributionMetaData metaData) {
		String location = null;
		// The argument is used only when both it and its location are non-null; passing null, or
		// metadata whose getLocation() is null, switches to the current contribution.
		if (metaData == null || metaData.getLocation() == null) {
			ContributionMetaData contribution = getCurrentContributionMetaData();
			if (contribution == null) {
				// Without an argument location and without a current contribution there is nothing
				// to parse, so the call fails here.
				throw new EOSRuntimeException(ExceptionConstant.NOT_FOUND_CURRENT_CONTRIBUTION);
			}
			// The current contribution's location is passed on as is, even if it is null.
			location = contribution.getContributionLocation();
		} else {
			location = metaData.getLocation();
		}
		return location;
	}

	/**
	 * 该方法会获取指定的contributionMetaData单元包含的所有biz的元数据，
	 * 在线程中禁止调用该方法，因为会使用到单元当前所在的ClassLoader。
	 * @param contributionMetaData
	 *            单元的IContributionMetaData
	 * @return IBizMetaData[] 单元的biz元数据
	 * @see com.allavan.runtime.metadata.IBizMetaData
	 */
	public IBizMetaData[] getBizMetaDatas(IContributionMetaData contributionMetaData) { 
		// The cast throws ClassCastException if the biz parser returns an array of another runtime
		// type.
		return (IBizMetaData[]) MetaDataParserHelper.getMetaDataParser(IMetaDataParser.ResourceType.biz).parseContribution(getContributionLocation(contributionMetaData));
	}

	/**
	 * 该方法会获取所有单元的IContributionMetaData信息。
	 * @return IContributionMetaData[]
	 * @see com.allavan.runtime.metadata.IContributionMetaData
	 */
	public IContributionMetaData[] getContributionMetaDatas() { 
		// parse() is called without a location, so the result covers every contribution rather
		// than one.
		return (IContributionMetaData[]) MetaDataParserHelper.getMetaDataParser(IMetaDataParser.ResourceType.contribution).parse();
	}

	/**
	 * 该方法会获取指定单元的IPageFlowMetaData信息。
	 * @param contributionMetaData
	 *            单元的IContributionMetaData
	 * @return IPageFlowMetaData[]
	 * @see com.allavan.runtime.metadata.IPageFlowMetaData
	 */
	public IPageFlowMetaData[] getPageFlowMetaDatas(IContributionMetaData contributionMetaData) { 
		return (IPageFlowMetaData[]) MetaDataParserHelper.getMetaDataParser(IMetaDataParser.ResourceType.pageflow).parseContribution(getContributionLocation(contributionMetaData));
	}

	/**
	 * 该方法会获取当前所有sdo元数据，不能获取单元的sdo。
	 * @return ISDOTypeMetaData[] 当前所有sdo元数据
	 * @see com.allavan.runtime.metadata.ISDOTypeMetaData
	 */
	public ISDOTypeMetaData[] getSDOTypeMetaDatas() {
		// Like the contribution listing, this uses parse() with no location, so it cannot be
		// narrowed to one contribution.
		return (ISDOTypeMetaData[]) MetaDataParserHelper.getMetaDataParser(IMetaDataParser.ResourceType.sdo).parse();
	}

	/**
	 * 该方法会获取指定单元的IServiceMetaData信息。
	 * @param contributionMetaData
	 *            单元的IContributionMetaData
	 * @return IServiceMetaData[]
	 * @see com.allavan.runtime.metadata.IServiceMetaData
	 */
	public IServiceMetaData[] getServiceMetaDatas(IContributionMetaData contributionMetaData) {
		return (IServiceMetaData[]) MetaDataParserHelper.getMetaDataParser(IMetaDataParser.ResourceType.service).parseContribution(getContributionLocation(contributionMetaData));
	}

}
