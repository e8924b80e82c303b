/*
 * Stand-in (not the original framework): where DataSource definitions are found and kept. A
 * definition is the file WEB-INF/ds/<ID>.ds.xml of the web app (Config "webRoot"); DataSources
 * made without a file (derived from a table or a mapped class) are kept here by ID.
 *
 * A .ds.xml becomes a configuration Map: the root element's attributes (ID, serverType,
 * beanClassName, tableName, serverConstructor, ...); "fields" and "operationBindings" as Lists of
 * Maps of their children's attributes; a <valueMap> as a Map (<value ID="k">text</value>) or a List
 * (<value>text</value>); any other child element as a Map of its attributes and children, or as its
 * text when it has neither (<customSQL>...</customSQL>).
 */
package com.belvenix.store;

import com.belvenix.base.Config;
import com.belvenix.io.ISCFile;
import com.belvenix.xml.XML;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DataStructCache {

	private static final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

	public static void addCachedObjectWithNoConfigFile(String id, Object object) {
		objects.put(id, object);
	}

	public static Object getCachedObjectWithNoConfigFile(String id) {
		return objects.get(id);
	}

	/** The path of the definition file of a name ("datasources", "DS": WEB-INF/ds/<name>.ds.xml), or null. */
	public static String getInstanceFile(String name, String type, String kind) {
		String webRoot = Config.getGlobal().getPath("webRoot");
		if (webRoot == null || name == null || !"datasources".equals(type)) {
			return null;
		}
		File file = new File(webRoot, "WEB-INF/ds/" + name + "." + kind.toLowerCase() + ".xml");
		return file.isFile() ? file.getPath() : null;
	}

	/** The configuration of a DataSource read from its .ds.xml, or null when it has none. */
	public static Map getDataSourceConfig(String id) throws Exception {
		String path = getInstanceFile(id, "datasources", "DS");
		return path == null ? null : read(XML.parseXML(new InputSource(new ISCFile(path).getReader())).getDocumentElement());
	}

	private static Map read(Element element) {
		Map map = new LinkedHashMap();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Element child : children(element)) {
			String name = child.getTagName();
			if (name.equals("fields") || name.equals("operationBindings")) {
				List list = new ArrayList();
				for (Element item : children(child)) {
					list.add(read(item));
				}
				map.put(name, list);
			} else if (name.equals("valueMap")) {
				Map valueMap = new LinkedHashMap();
				List valueList = new ArrayList();
				for (Element value : children(child)) {
					if (value.hasAttribute("ID")) {
						valueMap.put(value.getAttribute("ID"), value.getTextContent());
					} else {
						valueList.add(value.getTextContent());
					}
				}
				map.put(name, valueList.isEmpty() ? valueMap : valueList);
			} else if (child.hasAttributes() || !children(child).isEmpty()) {
				map.put(name, read(child));
			} else {
				map.put(name, child.getTextContent().trim());
			}
		}
		return map;
	}

	private static List<Element> children(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				children.add((Element) n);
			}
		}
		return children;
	}
}
