/*
 * Stand-in (not the original framework): reads the transaction of a post to IDACall and sends the
 * answers.
 *
 * The client (the DataSourceLoader's script) posts the parameter "_transaction": its operations as
 * the XML that SmartClient's isc.Comm.xmlSerialize("transaction", {operations: [...]}) writes
 * (elements typed by xsi:type xsd:Object / xsd:List / xsd:long / xsd:double / xsd:boolean /
 * xsd:date / xsd:datetime / xsd:time, a null as xsi:nil or as an empty untyped leaf, another
 * untyped leaf as a String, a key that is no XML name in the attribute _isc_name). A form with an
 * upload is posted as multipart/form-data with "_transaction" and the files.
 *
 * The answer is a JavaScript array with one object per operation (DSResponse.toClientObject), as
 * text/plain. An operation that asks for an export (parameters.exportResults) is answered with the
 * file instead: exportAs "xls" (an Excel sheet) or else "csv", with the columns exportFields titled
 * by exportFieldTitles, named exportFilename.
 */
package com.belvenix.rpc;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.js.JSTranslater;
import com.belvenix.servlet.ISCFileItem;
import com.belvenix.xml.XML;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RPCManager {

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final List<FileItem> items = new ArrayList<FileItem>();
	private final List<DSRequest> requests = new ArrayList<DSRequest>();

	public RPCManager(HttpServlet servlet, HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.request = request;
		this.response = response;
		String transaction;
		List<ISCFileItem> files = new ArrayList<ISCFileItem>();
		if (ServletFileUpload.isMultipartContent(request)) {
			ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
			upload.setHeaderEncoding("UTF-8");
			items.addAll(upload.parseRequest(request));
			transaction = null;
			for (FileItem item : items) {
				if (item.isFormField() && item.getFieldName().equals("_transaction")) {
					transaction = item.getString("UTF-8");
				} else if (!item.isFormField() && item.getName() != null && !item.getName().isEmpty()) {
					files.add(new ISCFileItem(item));
				}
			}
		} else {
			if (request.getCharacterEncoding() == null) {
				request.setCharacterEncoding("UTF-8");
			}
			transaction = request.getParameter("_transaction");
		}
		if (transaction == null || transaction.isEmpty()) {
			throw new ClientMustResubmitException("no transaction in the request");
		}
		Map parsed = (Map) read(XML.parseXML(new InputSource(new StringReader(transaction))).getDocumentElement());
		for (Iterator i = ((List) parsed.get("operations")).iterator(); i.hasNext();) {
			requests.add(new DSRequest((Map) i.next(), this, files));
		}
	}

	public List<DSRequest> getRequests() {
		return requests;
	}

	public HttpServletRequest getHttpServletRequest() {
		return request;
	}

	public HttpServletResponse getHttpServletResponse() {
		return response;
	}

	/** Sends the answers, one per request in order (a null answer is a failure). */
	public void send(List<DSResponse> responses) throws Exception {
		try {
			DSResponse first = responses.isEmpty() ? null : responses.get(0);
			if (first != null && first.getStatus() >= 0 && Boolean.TRUE.equals(requests.get(0).getParameter("exportResults"))) {
				export(requests.get(0), first.getData());
				return;
			}
			List answers = new ArrayList();
			for (DSResponse r : responses) {
				answers.add(r != null ? r.toClientObject() : Collections.singletonMap("status", DSResponse.STATUS_FAILURE));
			}
			response.setContentType("text/plain; charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.write(JSTranslater.instance().toJS(answers));
			out.flush();
		} finally {
			for (FileItem item : items) {
				item.delete();
			}
		}
	}

	private void export(DSRequest req, Object data) throws Exception {
		List rows = data instanceof List ? (List) data : data == null ? new ArrayList() : Collections.singletonList(data);
		List fields = (List) req.getParameter("exportFields");
		if (fields == null) {
			fields = rows.isEmpty() ? new ArrayList() : new ArrayList(record(rows.get(0)).keySet());
		}
		Map titles = req.getParameter("exportFieldTitles") instanceof Map ? (Map) req.getParameter("exportFieldTitles") : new LinkedHashMap();
		String format = "xls".equals(req.getParameter("exportAs")) ? "xls" : "csv";
		String name = req.getParameter("exportFilename") != null ? (String) req.getParameter("exportFilename") : "Results." + format;
		List<String[]> table = new ArrayList<String[]>();
		String[] header = new String[fields.size()];
		for (int c = 0; c < header.length; c++) {
			header[c] = titles.get(fields.get(c)) != null ? titles.get(fields.get(c)).toString() : fields.get(c).toString();
		}
		table.add(header);
		for (Object row : rows) {
			Map record = record(row);
			String[] line = new String[fields.size()];
			for (int c = 0; c < line.length; c++) {
				Object value = record.get(fields.get(c));
				line[c] = value == null ? "" : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : value.toString();
			}
			table.add(line);
		}
		response.setHeader("Content-Disposition", ("window".equals(req.getParameter("exportDisplay")) ? "inline" : "attachment")
				+ "; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
		if (format.equals("xls")) {
			response.setContentType("application/vnd.ms-excel");
			WritableWorkbook book = Workbook.createWorkbook(response.getOutputStream());
			WritableSheet sheet = book.createSheet("Results", 0);
			for (int r = 0; r < table.size(); r++) {
				for (int c = 0; c < table.get(r).length; c++) {
					sheet.addCell(new Label(c, r, table.get(r)[c]));
				}
			}
			book.write();
			book.close();
		} else {
			response.setContentType("text/csv; charset=UTF-8");
			PrintWriter out = response.getWriter();
			String delimiter = req.getParameter("exportDelimiter") != null ? (String) req.getParameter("exportDelimiter") : ",";
			for (String[] line : table) {
				for (int c = 0; c < line.length; c++) {
					out.write((c > 0 ? delimiter : "") + '"' + line[c].replace("\"", "\"\"") + '"');
				}
				out.write("\r\n");
			}
			out.flush();
		}
	}

	/** A row of data as a Map: a Map itself, or an entity's bean properties. */
	private static Map record(Object row) throws Exception {
		if (row instanceof Map) {
			return (Map) row;
		}
		Map record = new LinkedHashMap();
		for (PropertyDescriptor p : Introspector.getBeanInfo(row.getClass(), Object.class).getPropertyDescriptors()) {
			if (p.getReadMethod() != null) {
				record.put(p.getName(), p.getReadMethod().invoke(row));
			}
		}
		return record;
	}

	/** A value of the transaction XML. */
	private static Object read(Element element) throws Exception {
		if ("true".equals(element.getAttribute("xsi:nil"))) {
			return null;
		}
		String type = element.getAttribute("xsi:type");
		String text = element.getTextContent();
		switch (type) {
		case "xsd:List":
			List list = new ArrayList();
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					list.add(read((Element) n));
				}
			}
			return list;
		case "xsd:long":
			return Long.valueOf(text.trim());
		case "xsd:double":
			return Double.valueOf(text.trim());
		case "xsd:boolean":
			return Boolean.valueOf(text.trim());
		case "xsd:date":
			return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim());
		case "xsd:time":
			return new SimpleDateFormat("HH:mm:ss").parse(text.trim());
		case "xsd:datetime":
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			return utc.parse(text.trim());
		default:
			Map map = new LinkedHashMap();
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element child = (Element) n;
					map.put(child.hasAttribute("_isc_name") ? child.getAttribute("_isc_name") : child.getTagName(), read(child));
				}
			}
			return map.isEmpty() && !type.equals("xsd:Object") ? text.isEmpty() ? null : text : map;
		}
	}
}
