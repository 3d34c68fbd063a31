/*
 * Checked exception that carries an SDO fault object and an optional namespace string.
 * getRootQName derives the fault's qualified name from them: the namespace string wins, and the
 * fault object's type fills in whatever the string lacks.
 */
package com.peldelia.ext.sca.wsdl;

import commonj.sdo.DataObject;

import javax.xml.namespace.QName;

/**
 * WebService发布时，抛出的异常
 */
public class WebServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 抛出的异常所在的命名空间
	 */
	private String nameSpace;

	/**
	 * 具体的异常
	 */
	private DataObject faultDetail;

	/**
	 * 构造方法
	 * 
	 * @param nameSpace
	 *            ：抛出异常所在的命名空间用户抛出的异常所在的业务类全名
	 * @param faultDetail
	 *            具体抛出的异常业务对象，如果异常中包含了嵌套异常，则继续嵌套在此DataObject中（CaughtException中）
	 */
	public WebServiceException(String nameSpace, DataObject faultDetail) {
		this.nameSpace = nameSpace;
		this.faultDetail = faultDetail;
	}

	public DataObject getFaultDetail() {
		return this.faultDetail;
	}

	/**
	 * 获取当前异常最外层的QName
	 * 
	 * @return
	 */
	public QName getRootQName() {
		String nameSpaceURI = "";
		String elementName = "";
		// A null or blank namespace takes both URI and name from the fault type, so faultDetail
		// must be non-null here and in the last fallback below.
		if (this.nameSpace == null || this.nameSpace.trim().length() == 0) {
			nameSpaceURI = this.faultDetail.getType().getURI();
			elementName = this.faultDetail.getType().getName();
		}
		else {
			// A '#' separates the URI from the element name, so "urn:x#Fault" gives URI "urn:x"
			// and name "Fault". Without '#', the last dot separates them, so "com.x.Fault" gives
			// URI "com.x" and name "Fault". With neither, the whole string is the name.
			int index = this.nameSpace.indexOf("#");
			if (index > -1) {
				nameSpaceURI = this.nameSpace.substring(0, index);
				elementName = this.nameSpace.substring(index + 1);
			}
			else {
				index = this.nameSpace.lastIndexOf(".");
				if (index > -1) {
					nameSpaceURI = this.nameSpace.substring(0, index);
					elementName = this.nameSpace.substring(index + 1);
				}
				else {
					nameSpaceURI = this.faultDetail.getType().getURI();
					elementName = this.nameSpace;
				}
			}
		}
		
		return new QName(nameSpaceURI, elementName);
	}

}
