/*
 * Lets integration tests drive the DataSource servlet IDACall directly. Operations and criteria
 * are built as nested maps, serialized into the XML "_transaction" that the console sends, and
 * posted through one servlet instance bound to the running web app's servlet context. Each post
 * gets a fresh mock session whose "user" attribute is the given user, so the server applies that
 * user's rights. The helpers user, map, criterion, and, gridFilter and xlsExport assemble the
 * payload, operation wraps it, and post or call sends it.
 */
package com.welmeria.docsafe.server;

import static com.welmeria.docsafe.WebApp.value;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.WebApp;
import com.welmeria.docsafe.server.entity.EntityUser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.hibernate.Session;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

/**
 * DataSource operations posted to IDACall of the running web app (WebApp) as the console posts
 * them, in a session where login has put the user (attribute "user").
 */
final class DataSourceCalls {

	/**
	 * Created and initialized on the first post and reused after that. It is bound to the web
	 * app's context, so it shares the same statics as the deployed servlets.
	 */
	private static IDACall servlet;

	private DataSourceCalls() {
	}

	/** The user as login puts it into the session. */
	static EntityUser user(long id) throws Exception {
		// Starting the web app first ensures its initialization has run before the session factory
		// is used.
		WebApp.start();
		Session session = HibernateDataSource.getSessionFactory().openSession();
		try {
			return (EntityUser) session.get(EntityUser.class, id);
		} finally {
			session.close();
		}
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Reads the arguments as key/value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key. The LinkedHashMap keeps the order, and
		// that order carries into the serialized XML.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static Map<String, Object> criterion(String fieldName, String operator, Object value) {
		return map("fieldName", fieldName, "operator", operator, "value", value);
	}

	/** AdvancedCriteria "and" of the criteria. */
	static Map<String, Object> and(Object... criteria) {
		return map("_constructor", "AdvancedCriteria", "operator", "and", "criteria", Arrays.asList(criteria));
	}

	/** The filter of a log grid (ListGridUtil.setListGridFilter): the dummy id, the time range, more criteria. */
	static Map<String, Object> gridFilter(String timeField, Date from, Date to, Object... more) {
		Object[] criteria = new Object[2 + more.length];
		// The id criterion's value is the current time in milliseconds, so it differs on every
		// call.
		criteria[0] = criterion("id", "equals", System.currentTimeMillis());
		criteria[1] = and(criterion(timeField, "greaterOrEqual", from), criterion(timeField, "lessOrEqual", to));
		// Any extra criteria follow the time range inside the same outer "and".
		System.arraycopy(more, 0, criteria, 2, more.length);
		return and(criteria);
	}

	/** The parameters of ListGrid.exportData as xls of the fields. */
	static Map<String, Object> xlsExport(String... fields) {
		return map("exportResults", true, "exportAs", "xls", "exportDisplay", "download", "exportFields", Arrays.asList(fields));
	}

	/** One operation {dataSource, operationType, operationId, data, startRow/endRow, parameters}. */
	static Map<String, Object> operation(String dataSource, String operationType, String operationId, Object data, Object... more) {
		Map<String, Object> operation = map("dataSource", dataSource, "operationType", operationType, "operationId", operationId, "data", data);
		// Extra pairs such as startRow, endRow or parameters are added after the four fixed keys,
		// and they replace a fixed key of the same name.
		operation.putAll(map(more));
		return operation;
	}

	/** The "_transaction" of one operation, as isc.Comm.xmlSerialize writes it. */
	private static String transaction(Map<String, Object> operation) {
		// Wraps the single operation as the one elem of the operations list.
		StringBuilder xml = new StringBuilder("<transaction xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\" xsi:type=\"xsd:Object\">"
				+ "<operations xsi:type=\"xsd:List\">");
		write("elem", operation, xml);
		return xml.append("</operations></transaction>").toString();
	}

	private static void write(String name, Object value, StringBuilder xml) {
		// Null values are left out entirely, so an operation without operationId or data writes no
		// element for that key.
		if (value == null) {
			return;
		}
		xml.append('<').append(name);
		// Maps become xsd:Object elements with one child per key, and lists become xsd:List
		// elements of elem children, recursively.
		if (value instanceof Map) {
			xml.append(" xsi:type=\"xsd:Object\">");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				write((String) e.getKey(), e.getValue(), xml);
			}
		} else if (value instanceof List) {
			xml.append(" xsi:type=\"xsd:List\">");
			for (Object item : (List<?>) value) {
				write("elem", item, xml);
			}
		} else if (value instanceof Date) {
			// Dates are written in UTC with no zone suffix, for example 2030-05-10T12:00:00. This
			// matches the UTC parsing the tests use to build their ranges.
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			xml.append(" xsi:type=\"xsd:datetime\">").append(utc.format((Date) value));
		} else {
			// Every Number is typed xsd:long whatever its class, and Booleans are typed
			// xsd:boolean; anything else is untyped text. Only & and < are escaped, which XML
			// element text requires.
			xml.append(value instanceof Number ? " xsi:type=\"xsd:long\">" : value instanceof Boolean ? " xsi:type=\"xsd:boolean\">" : ">")
					.append(value.toString().replace("&", "&amp;").replace("<", "&lt;"));
		}
		xml.append("</").append(name).append('>');
	}

	/** Posts the operation as a form (no file) or as multipart with the file, in the session of the user. */
	static MockHttpServletResponse post(EntityUser user, Map<String, Object> operation, String field, String fileName, byte[] file)
			throws Exception {
		if (servlet == null) {
			servlet = new IDACall();
			servlet.init(new MockServletConfig(WebApp.servletContext()));
		}
		MockHttpServletRequest request = new MockHttpServletRequest(WebApp.servletContext(), "POST", "/dazzle/sc/IDACall");
		// A new mock session per post means no session state carries over between calls; only the
		// database and statics persist.
		MockHttpSession session = new MockHttpSession(WebApp.servletContext());
		session.setAttribute("user", user);
		request.setSession(session);
		// Without a file, the transaction travels as a form parameter. With a file, the multipart
		// body is built by hand: the file part under the given field, then the _transaction part,
		// then the closing boundary.
		if (file == null) {
			request.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			request.addParameter("_transaction", transaction(operation));
		} else {
			String boundary = "----WebKitFormBoundaryDataSource";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(file);
			body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"_transaction\"\r\n\r\n" + transaction(operation)
					+ "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			request.setContentType("multipart/form-data; boundary=" + boundary);
			request.setContent(body.toByteArray());
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	/** The answer (text) to an operation without file. */
	static String call(EntityUser user, Map<String, Object> operation) throws Exception {
		// All file arguments are null, so this always takes the form branch and expects a text
		// answer.
		return post(user, operation, null, null, null).getContentAsString();
	}
}
