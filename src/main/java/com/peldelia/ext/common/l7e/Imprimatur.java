package com.peldelia.ext.common.l7e;

import com.peldelia.common.l7e.impl.ImprimaturUtil;
import com.peldelia.ext.common.l7e.exception.EOSImprimaturException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A license record made of top-level fields, a signature and named properties. validate() checks
 * the signature against toString() and then every required property, and keeps the outcome.
 */
public class Imprimatur {

	private String edition = "";

	private String licensee = "";

	/**
	 * 签名
	 */
	private String sign;

	/**
	 * 是否已经检查
	 */
	private boolean checked = false;

	/**
	 * 是否已经验证
	 */
	private boolean validated = false;

	/**
	 * 检查错误信息
	 */
	private String errorMessage;

	/**
	 * 是否经过嵌入式处理
	 */
	private boolean embed;

	/**
	 * 发布版本
	 */
	private String release;

	/**
	 * 产品家族
	 */
	private String productFamily;

	/**
	 * 包含的产品信息集合
	 */
	private Map<String, ImprimaturProperty> comps = new HashMap<String, ImprimaturProperty>();
	
	/**
	 * Dynamic property names in the order they were added. They are written in this order inside
	 * dynamic_properties, so the call order of addProperty changes the signed text.
	 */
	private ArrayList<String> dynamicPropertyNames = new ArrayList<String>();
	
	ImprimaturProperty peldelia;

	ImprimaturProperty world;

	ImprimaturProperty eos;

	/**
	 * 验证推荐是否有效
	 * 
	 * @return 推荐是否有效
	 */
	public boolean validate()
			throws com.peldelia.ext.common.l7e.exception.EOSImprimaturException {
		// 如果已经验证过了,无需验证，但是要返回原来的结果
		if (isChecked()) {
			// checked is set before any verification. After the first call the outcome is fixed:
			// success returns true, and failure rethrows the stored message without checking
			// again.
			if (isValidated()) {
				return true;
			} else {
				throw new com.peldelia.ext.common.l7e.exception.EOSImprimaturException(
						getErrorMessage());
			}
		}
		// 将状态设定为已经检查
		setChecked(true);
		// 验证签名
		if (verifySign() == false) {
			// The message is the edition followed by a fixed text decrypted at run time.
			String errorMessage = getEdition()
					+ ImprimaturUtil
							.decrypt("JJJ6OsRfpPZtDJTBOU51LkHXBFteGQzFHvOuj78EuLoLar2UauWDC+YrdvBQNLM4Dg==");
			setErrorMessage(errorMessage);
			throw new com.peldelia.ext.common.l7e.exception.EOSImprimaturException(
					getErrorMessage());
		}
		// 验证逻辑各节点
		Iterator<ImprimaturProperty> itor = getComps().values().iterator();
		ImprimaturProperty property;
		while (itor.hasNext()) {
			property = null;
			property = (ImprimaturProperty) itor.next();

			if (property.isRequired() == true) {
				if (property.validate() == false) {
					// The stored message may be null. The exception thrown now gets "" in its
					// place, but later calls rethrow the stored value.
					setErrorMessage(property.getMessage());
					throw new com.peldelia.ext.common.l7e.exception.EOSImprimaturException(
							property.getMessage() == null ? "" : property
									.getMessage());
				}
			}
		}
		// 设置属性验证结果为真
		setValidated(true);
		return true;
	}

	/**
	 * 验证签名
	 * 
	 * @return 签名是否验证成功
	 */
	public boolean verifySign() {
		// The signed text is toString(). For embedded records a failed check is retried with
		// toString4OldEmbeded(), which only leaves out the embed=true field.
		boolean result = false;
		ImprimaturUtil.trace("[" + toString() + "]");
		String src = toString();
		String dest = getSign();
		result = ImprimaturUtil.verify(src, dest);
		// 兼容原来老的嵌入式的签名方式
		if (isEmbed()) {
			if (result == false) {
				src = toString4OldEmbeded();
				result = ImprimaturUtil.verify(src, dest);
			}
		}
		return result;
	}

	/**
	 * 设置推荐属性
	 * 
	 * @param property
	 *            推荐的属性
	 */
	public void setProperty(ImprimaturProperty property) {
		// A null property is ignored, and a property with the same name replaces the earlier one.
		// Unlike addProperty, this binds the property back to this record and does not track
		// dynamic names.
		if (property != null) {
			getComps().put(property.getName(), property);
			// 设置推荐为当前节点的推荐
			property.setImprimatur(this);

		}
	}

	/**
	 * 获得推荐属性
	 * 
	 * @param name
	 *            属性名
	 */
	public ImprimaturProperty getProperty(String name) {
		return (ImprimaturProperty) getComps().get(name);
	}

	/**
	 * 获得推荐属性值
	 * 
	 * @param name
	 *            属性名
	 */
	public String getPropertyValue(String name) {
		ImprimaturProperty property = getProperty(name);
		if (property != null) {
			return property.getValue();
		}
		return null;
	}

	/**
	 * Returns the edition.
	 * 
	 * @return String
	 */
	public String getEdition() {
		return edition;
	}

	/**
	 * Sets the edition.
	 * 
	 * @param edition
	 *            The edition to set
	 */
	public void setEdition(String edition) {
		this.edition = edition;
	}

	/**
	 * Returns the sign.
	 * 
	 * @return String
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * Sets the sign.
	 * 
	 * @param sign
	 *            The sign to set
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Returns the checked.
	 * 
	 * @return boolean
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets the checked.
	 * 
	 * @param checked
	 *            The checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Returns the validated.
	 * 
	 * @return boolean
	 */
	public boolean isValidated() {
		return validated;
	}

	/**
	 * Sets the validated.
	 * 
	 * @param validated
	 *            The validated to set
	 */
	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	/**
	 * Returns the errorMessage.
	 * 
	 * @return String
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sets the errorMessage.
	 * 
	 * @param errorMessage
	 *            The errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns the comps.
	 * 
	 * @return Map
	 */
	public Map<String, ImprimaturProperty> getComps() {
		return comps;
	}

	/**
	 * Sets the comps.
	 * 
	 * @param comps
	 *            The comps to set
	 */
	public void setComps(Map<String, ImprimaturProperty> comps) {
		this.comps = comps;
	}
	
	/**
	 * The property must not be null. It is not bound back to this record. A dynamic property added
	 * twice has its name listed twice in dynamic_properties.
	 */
	public void addProperty(ImprimaturProperty property) {
		if(property.isDynamic()) {
			dynamicPropertyNames.add(property.getName());
		}
		comps.put(property.getName(), property);
	}

	public String toString4OldEmbeded() {
		// The text has to match the signed text exactly. Changing the field order, separators or
		// labels here or in toString() makes existing signatures fail.
		StringBuffer sb = new StringBuffer();
		sb.append("edition=" + getEdition() + ";");
		sb.append("licensee=" + getLicensee() + ";");
		sb.append("release=" + getRelease() + ";");
		sb.append("productFamily=" + getProductFamily() + ";");
		// 按固定顺序输出组件节点
		String[] componentOrders = Constant.getComponentOrder();
		for(int i=0; i<componentOrders.length; i++) {
			String componentName = componentOrders[i];
			ImprimaturProperty property = (ImprimaturProperty) comps.get(componentName);
			if(property != null) {
				sb.append(property);
				sb.append(";");
			} 
		}
		// 动态属性节点生成
		if (dynamicPropertyNames.size() > 0) {
			// For example, dynamic names a and b give dynamic_properties:{a=...;b=...}, with ';'
			// only between entries and none after the last one.
			sb.append("dynamic_properties:{");
			boolean isFirst = true;
			for (String propertyName : dynamicPropertyNames) {
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append(";");
				}
				sb.append(propertyName);
				sb.append("=");
				sb.append((ImprimaturProperty) comps.get(propertyName));
			}
			sb.append("}");
		}
		return sb.toString();
	}
	
	/**
	 * Same layout as toString4OldEmbeded, plus embed=true; right after licensee when embed is set.
	 * An unset release or productFamily is written as release=null;.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("edition=" + getEdition() + ";");
		sb.append("licensee=" + getLicensee() + ";");
		if(isEmbed()) {
			sb.append("embed=" + isEmbed() + ";");
		}
		sb.append("release=" + getRelease() + ";");
		sb.append("productFamily=" + getProductFamily() + ";");
		// 按固定顺序输出组件节点
		String[] componentOrders = Constant.getComponentOrder();
		for(int i=0; i<componentOrders.length; i++) {
			String componentName = componentOrders[i];
			ImprimaturProperty property = (ImprimaturProperty) comps.get(componentName);
			if(property != null) {
				sb.append(property);
				sb.append(";");
			} 
		}
		// 动态属性节点生成
		if (dynamicPropertyNames.size() > 0) {
			sb.append("dynamic_properties:{");
			boolean isFirst = true;
			for (String propertyName : dynamicPropertyNames) {
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append(";");
				}
				sb.append(propertyName);
				sb.append("=");
				sb.append((ImprimaturProperty) comps.get(propertyName));
			}
			sb.append("}");
		}
		return sb.toString();
	}

	/**
	 * @return the licensee
	 */
	public String getLicensee() {
		return licensee;
	}

	/**
	 * @param licensee the licensee to set
	 */
	public void setLicensee(String licensee) {
		this.licensee = licensee;
	}

	/**
	 * @return the embed
	 */
	public boolean isEmbed() {
		return embed;
	}

	/**
	 * @param embed the embed to set
	 */
	public void setEmbed(boolean embed) {
		this.embed = embed;
	}

	/**
	 * @return the productFamily
	 */
	public String getProductFamily() {
		return productFamily;
	}

	/**
	 * @param productFamily the productFamily to set
	 */
	public void setProductFamily(String productFamily) {
		this.productFamily = productFamily;
	}

	/**
	 * @return the release
	 */
	public String getRelease() {
		return release;
	}

	/**
	 * @param release the release to set
	 */
	public void setRelease(String release) {
		this.release = release;
	}
	
}
