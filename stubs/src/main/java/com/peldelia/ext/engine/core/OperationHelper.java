// Stand-in for the logic-flow engine, which is not here: just enough for the logic-flow helpers to run.
package com.peldelia.ext.engine.core;

import com.allavan.system.utility.XmlUtil;
import com.peldelia.ext.runtime.resource.model.IModelResource;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the logic-flow engine's model reader (the engine is not here). It reads a flow
 * file (.biz/.bizx) in this plain stand-in form, not the engine's own:
 * <pre>
 * &lt;logicflow&gt;
 *   &lt;parameter name="a"/&gt; ...   inputs, in order
 *   &lt;return name="sum"/&gt; ...     outputs, in order
 *   &lt;invoke class="x.Y" method="add"/&gt;   a static Java method called with the inputs
 * &lt;/logicflow&gt;
 * </pre>
 */
public class OperationHelper {

	/**
	 * @param input true for the flow's parameters, false for its returns
	 */
	public static IVariable[] getAllParams(IModelResource resource, boolean input) {
		NodeList nodes = select(resource, input ? "parameter" : "return");
		IVariable[] vars = new IVariable[nodes.getLength()];
		for (int i = 0; i < vars.length; i++) {
			final String name = ((Element) nodes.item(i)).getAttribute("name");
			vars[i] = new IVariable() {
				public String getName() {
					return name;
				}

				@Override
				public String toString() {
					return name;
				}
			};
		}
		return vars;
	}

	/**
	 * @return the elements of the given name under the flow's root
	 */
	public static NodeList select(IModelResource resource, String element) {
		try (InputStream in = resource.getInputStream()) {
			return XmlUtil.findNodes(XmlUtil.parseStream(in).getDocumentElement(), element);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read logic flow " + resource.getPath(), e);
		}
	}
}
