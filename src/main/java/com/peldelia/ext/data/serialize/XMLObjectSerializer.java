/*
 * Converts an object graph to an XML string and back, letting the handler that
 * SerializationHandlerRegistry picks for each class decide that value's shape. write asks the
 * handler to fill a node's attributes and text and return its child nodes, then recurses into them
 * depth-first, with one MarshallingContext tracking identities for the whole call. unmarshal
 * parses the XML, builds an UnmarshallingNode tree mirroring the element children, then hands the
 * root to its handler and returns the value set on the root.
 */
package com.peldelia.ext.data.serialize;

import com.allavan.data.serialize.SerializeException;
import com.allavan.system.utility.XmlUtil;
import com.peldelia.ext.data.serialize.marshal.IMarshallingContext;
import com.peldelia.ext.data.serialize.marshal.IMarshallingNode;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingContext;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingNode;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 按SerializationHandlerRegistry中的处理器把对象写为XML并读回。
 * 同一对象第二次出现时只写出"__ref"，指向第一次写出时的"__id"。
 */
public class XMLObjectSerializer {

	/**
	 * The root gets rootName as its tag and, having no parent, always reports needMeta true. A
	 * SerializeException raised by a handler passes through unchanged; any other failure, such as
	 * parser or transformer setup, is wrapped.
	 */
	public static String marshal(Object value, String rootName, SerializeOption option) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			MarshallingNode root = new MarshallingNode(null);
			root.setName(rootName);
			root.setValue(value);
			document.appendChild(write(document, root, new MarshallingContext(option)));
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (SerializeException e) {
			throw e;
		} catch (Exception e) {
			throw new SerializeException(e);
		}
	}

	/**
	 * Parse errors are wrapped in a SerializeException. The whole node tree is built before any
	 * handler runs, and the root's value stays null if no handler sets it.
	 */
	public static Object unmarshal(String xml) {
		Element element;
		try {
			element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new SerializeException(e);
		}
		UnmarshallingNode root = read(element, null);
		root.getHandler().unmarshal(root, new UnmarshallingContext());
		return root.getValue();
	}

	private static Element write(Document document, MarshallingNode node, MarshallingContext context) {
		Element element = document.createElement(node.name);
		Object value = node.value;
		// Only non-simple values get identity tracking; strings, numbers, Booleans and null are
		// written in full every time.
		if (value != null && !SerializationHelper.isSimple(value.getClass())) {
			String id = context.ids.get(value);
			if (id != null) {
				element.setAttribute(SerializationHelper.REF, id);
				return element;
			}
			// Ids follow first-visit order, because each new object is registered before its
			// children are written. For a list holding the same map twice, the list gets "1" and
			// the map "2", and the second occurrence becomes an empty element with "__ref"="2".
			id = String.valueOf(context.ids.size() + 1);
			context.ids.put(value, id);
			element.setAttribute(SerializationHelper.ID, id);
		}
		// The handler must run before the attributes are copied, because it is the handler that
		// adds them to the node; a null value looks up the handler for class null.
		List<IMarshallingNode> children = SerializationHandlerRegistry.getHandler(value == null ? null : value.getClass()).doInMarshal(node, context);
		for (Map.Entry<String, String> attribute : node.attributes.entrySet()) {
			element.setAttribute(attribute.getKey(), attribute.getValue());
		}
		if (node.text != null) {
			element.setTextContent(node.text);
		}
		// Each child must be a MarshallingNode made by createChildNode, or the cast fails.
		for (IMarshallingNode child : children) {
			element.appendChild(write(document, (MarshallingNode) child, context));
		}
		return element;
	}

	private static UnmarshallingNode read(Element element, UnmarshallingNode parent) {
		UnmarshallingNode node = new UnmarshallingNode(element, parent);
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			// Only element children become nodes, so text, whitespace and comments are skipped;
			// getText still returns the element's full text content.
			if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				node.children.add(read((Element) childNodes.item(i), node));
			}
		}
		return node;
	}

	private static class MarshallingContext implements IMarshallingContext {

		private final SerializeOption option;

		/**
		 * Keyed by identity rather than equals, so two equal but distinct objects each get their
		 * own id.
		 */
		private final Map<Object, String> ids = new IdentityHashMap<Object, String>();

		MarshallingContext(SerializeOption option) {
			this.option = option;
		}

		public SerializeOption getSerializeOption() {
			return option;
		}
	}

	private static class MarshallingNode implements IMarshallingNode {

		private final MarshallingNode parent;

		private final Map<String, String> attributes = new LinkedHashMap<String, String>();

		private String name;

		private Object value;

		private String text;

		MarshallingNode(MarshallingNode parent) {
			this.parent = parent;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * 根节点及非String的值（读回时无"__type"即为String）
		 */
		public boolean needMeta() {
			// A child Integer returns true and a child "abc" returns false, while the root returns
			// true even for a String.
			return parent == null || (value != null && value.getClass() != String.class);
		}

		public void addAttribute(String name, String value) {
			attributes.put(name, value);
		}

		public void setText(String text) {
			this.text = text;
		}

		public IMarshallingNode createChildNode() {
			return new MarshallingNode(this);
		}
	}

	private static class UnmarshallingContext implements IUnmarshallingContext {

		/**
		 * A new context is created for each unmarshal call, so ids from different documents never
		 * mix.
		 */
		private final Map<String, Object> objects = new HashMap<String, Object>();

		public void addUnmarshalledObject(String id, Object object) {
			objects.put(id, object);
		}

		public Object getUnmarshalledObject(String id) {
			return objects.get(id);
		}
	}

	private static class UnmarshallingNode implements IUnmarshallingNode {

		private final Element element;

		private final UnmarshallingNode parent;

		private final List<IUnmarshallingNode> children = new ArrayList<IUnmarshallingNode>();

		private Object value;

		private boolean unmarshalled;

		UnmarshallingNode(Element element, UnmarshallingNode parent) {
			this.element = element;
			this.parent = parent;
		}

		public String getName() {
			return element.getTagName();
		}

		public String getAttribute(String name) {
			return XmlUtil.getAttrValue(element, name);
		}

		public String getText() {
			return element.getTextContent();
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
			// The node counts as done even when the value is null, so isUnmarshalled tells null
			// apart from not yet read.
			unmarshalled = true;
		}

		public boolean isUnmarshalled() {
			return unmarshalled;
		}

		public boolean isRoot() {
			return parent == null;
		}

		public IUnmarshallingNode getParent() {
			return parent;
		}

		public List<IUnmarshallingNode> getChildren() {
			return children;
		}

		/**
		 * The handler is looked up again on each call from the element's "__null" and "__type"
		 * attributes, so an unknown class throws a SerializeException here.
		 */
		public ISerializationHandler getHandler() {
			return SerializationHandlerRegistry.getHandler(SerializationHelper.getClass(this));
		}
	}
}
