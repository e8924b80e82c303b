/*
 * Stand-in (not the original framework): the servlet dazzle/sc/DataSourceLoader?dataSource=a,b.
 * It answers JavaScript: first the client half of the IDACall protocol (DataSourceLoader.js beside
 * this class), then one isc.DataSource.create({...}) per ID from its WEB-INF/ds/<ID>.ds.xml: the
 * root attributes and the fields (with valueMaps) that the client uses, dataFormat "iscServer";
 * the server's settings (serverType, beanClassName, tableName, operationBindings, ...) stay here.
 */
package com.belvenix.servlet;

import com.belvenix.base.Config;
import com.belvenix.js.JSTranslater;
import com.belvenix.store.DataStructCache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataSourceLoader extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final List<String> SERVER_ONLY = Arrays.asList("serverType", "serverConstructor", "beanClassName",
			"entityName", "tableName", "schema", "dbName", "autoDeriveSchema", "schemaBean", "operationBindings", "serverObject");

	@Override
	public void init() throws ServletException {
		Config.getGlobal().put("webRoot", getServletContext().getRealPath("/"));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		StringBuilder js = new StringBuilder();
		InputStream protocol = DataSourceLoader.class.getResourceAsStream("DataSourceLoader.js");
		js.append(new String(protocol.readAllBytes(), StandardCharsets.UTF_8));
		protocol.close();
		JSTranslater translater = JSTranslater.instance();
		String ids = request.getParameter("dataSource");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			Map config;
			try {
				config = DataStructCache.getDataSourceConfig(id.trim());
			} catch (Exception e) {
				throw new ServletException("DataSource " + id + ": " + e, e);
			}
			if (config == null) {
				js.append("isc.logWarn(").append(translater.toJS("DataSource " + id.trim() + " has no definition")).append(");\n");
				continue;
			}
			Map client = new LinkedHashMap();
			for (Iterator i = config.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				if (!SERVER_ONLY.contains(e.getKey())) {
					client.put(e.getKey(), e.getKey().equals("fields") ? e.getValue() : typed(e.getValue()));
				}
			}
			for (Iterator i = ((List) client.getOrDefault("fields", Arrays.asList())).iterator(); i.hasNext();) {
				Map field = (Map) i.next();
				for (Iterator f = field.entrySet().iterator(); f.hasNext();) {
					Map.Entry e = (Map.Entry) f.next();
					e.setValue(typed(e.getValue()));
				}
			}
			client.put("dataFormat", "iscServer");
			js.append("isc.DataSource.create(").append(translater.toJS(client)).append(");\n");
		}
		response.setContentType("application/javascript; charset=UTF-8");
		response.getWriter().write(js.toString());
	}

	/** An attribute as the client wants it: "true"/"false" as a boolean, a whole number as a number. */
	private static Object typed(Object value) {
		if ("true".equals(value) || "false".equals(value)) {
			return Boolean.valueOf((String) value);
		}
		return value instanceof String && ((String) value).matches("-?(0|[1-9]\\d{0,8})") ? Integer.valueOf((String) value) : value;
	}
}
