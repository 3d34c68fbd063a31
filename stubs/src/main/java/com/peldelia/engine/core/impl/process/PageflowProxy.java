// Stand-in for the page-flow engine, which is not here: just enough for EOSPageflowUtil to run.
package com.peldelia.engine.core.impl.process;

import com.peldelia.engine.core.impl.AbstractJavaPageflow;
import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;

/**
 * STAND-IN for the page-flow engine (not here): just enough for EOSPageflowUtil to run.
 * The model of a page flow (a/b/c.flow) kept in the model pool: it creates instances of the
 * flow's Java class.
 */
public class PageflowProxy implements IModel {

	private final Class<? extends AbstractJavaPageflow> pageflowClass;

	private IModelResource resource;

	public PageflowProxy(Class<? extends AbstractJavaPageflow> pageflowClass) {
		this.pageflowClass = pageflowClass;
	}

	public PageflowInstance getInstance() throws InstantiationException, IllegalAccessException {
		try {
			return new PageflowInstance(pageflowClass.getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new InstantiationException(e.toString());
		}
	}

	public IModelResource getResource() {
		return resource;
	}

	public void setResource(IModelResource resource) {
		this.resource = resource;
	}

	/**
	 * Reads a page-flow file in the plain stand-in form &lt;pageflow class="x.y.OrderFlow"/&gt;,
	 * which names the flow's Java class (an AbstractJavaPageflow), not the engine's own form.
	 */
	public static PageflowProxy read(IModelResource resource) throws Exception {
		String className;
		try (java.io.InputStream in = resource.getInputStream()) {
			className = com.allavan.system.utility.XmlUtil.parseStream(in).getDocumentElement().getAttribute("class");
		}
		PageflowProxy proxy = new PageflowProxy(Class.forName(className, true,
				Thread.currentThread().getContextClassLoader()).asSubclass(AbstractJavaPageflow.class));
		proxy.setResource(resource);
		return proxy;
	}
}
