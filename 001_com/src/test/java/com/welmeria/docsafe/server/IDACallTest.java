/*
 * Exercises IDACall without a running server, using a mock servlet context rooted at
 * src/main/webapp and a temporary folder as the web base. Each test posts hand-written XML
 * transactions, either as form data or as a multipart upload, and checks the JSON text of the
 * answer. The @BeforeClass method must run first: it sets DocSafeInitServlet.WEB_BASE, copies the
 * encrypt template to its DirPath location and only then initializes the servlet. The upload test
 * also reads back the file that was stored in the recover directory.
 */
package com.welmeria.docsafe.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmeria.docsafe.server.util.DirPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/** DataSource operations posted to dazzle/sc/IDACall as the console's browser posts them. */
public class IDACallTest {

	/**
	 * As a ClassRule, one folder serves the whole class; it exists before start runs and is
	 * deleted after the last test.
	 */
	@ClassRule
	public static TemporaryFolder webBase = new TemporaryFolder();

	private static IDACall servlet;

	@BeforeClass
	public static void start() throws Exception {
		// This is set first, and the template path and the servlet initialization both come after
		// it.
		DocSafeInitServlet.WEB_BASE = webBase.getRoot().getPath();
		File template = new File(DirPath.getTemplateEncrypt());
		// Copies the encrypt template from the web app sources, overwriting any copy left by an
		// earlier run.
		Files.copy(new File("src/main/webapp/resources/template/encrypt.xml").toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
		servlet = new IDACall();
		servlet.init(new MockServletConfig(new MockServletContext("file:src/main/webapp")));
	}

	/** The "_transaction" of one operation, as isc.Comm.xmlSerialize writes it. */
	private static String transaction(String operation) {
		// The caller supplies the operation's inner XML fields, which are placed as the single
		// elem of the operations list.
		return "<transaction xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\" xsi:type=\"xsd:Object\">"
				+ "<operations xsi:type=\"xsd:List\"><elem xsi:type=\"xsd:Object\">" + operation + "</elem></operations></transaction>";
	}

	private static String post(String operation) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/dazzle/sc/IDACall");
		request.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		request.addParameter("_transaction", transaction(operation));
		return answer(request);
	}

	/**
	 * Runs the servlet synchronously and returns the whole answer as text.
	 */
	private static String answer(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	@Test
	public void fetchOfTheProcessTemplate() throws Exception {
		String answer = post("<dataSource>xmlDataSource</dataSource><operationType>fetch</operationType><data xsi:type=\"xsd:Object\"/>"
				+ "<startRow xsi:type=\"xsd:long\">0</startRow><endRow xsi:type=\"xsd:long\">75</endRow>");
		// Rows 0 to 75 are requested but only 8 exist, so the answer reports endRow 7 and
		// totalRows 8.
		assertTrue(answer, answer.startsWith("[{\"status\":0,\"startRow\":0,\"endRow\":7,\"totalRows\":8,"));
		assertTrue(answer, answer.contains("\"procinfo\":\"wps.exe;et.exe;wpp.exe\""));
		assertTrue(answer, answer.contains("\"procdesc\":\"记事本\""));
	}

	/**
	 * Both posts send update to xmlDataSource; only the presence of the id field differs between
	 * them.
	 */
	@Test
	public void failuresOfAnOperation() throws Exception {
		// no primary key: status -9; an operation the DataSource lacks: failure with its message
		assertTrue(post("<dataSource>xmlDataSource</dataSource><operationType>update</operationType>"
				+ "<data xsi:type=\"xsd:Object\"><procdesc>x</procdesc></data>").startsWith("[{\"status\":-9,"));
		assertEquals("[{\"status\":-1,\"data\":\"DataSource xmlDataSource has no update operation\"}]",
				post("<dataSource>xmlDataSource</dataSource><operationType>update</operationType>"
						+ "<data xsi:type=\"xsd:Object\"><id xsi:type=\"xsd:long\">1</id></data>"));
	}

	@Test
	public void uploadOfABackup() throws Exception {
		// The exact text is compared after the upload, including its CRLF line endings.
		String file = "#  start exec sqlstmt!! --- DazzleRecoverFile ----\r\nTRUNCATE TABLE sm_code\r\n";
		String boundary = "----WebKitFormBoundaryIDACall";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/dazzle/sc/IDACall");
		request.setContentType("multipart/form-data; boundary=" + boundary);
		// The file part comes before the _transaction part. The data's content field holds the
		// path the browser reports for the chosen file.
		request.setContent(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"; filename=\"recover.sql\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n" + file + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"_transaction\"\r\n\r\n"
				+ transaction("<dataSource>sm_backuprecover</dataSource><operationType>add</operationType>"
						+ "<data xsi:type=\"xsd:Object\"><type>2</type><content>C:\\fakepath\\recover.sql</content></data>")
				+ "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(answer(request).startsWith("[{\"status\":0,"));
		// The stored file is read back as UTF-8 from DirPath.getRecoverDir() under the part's file
		// name and must match the sent bytes.
		assertEquals(file, new String(Files.readAllBytes(new File(DirPath.getRecoverDir(), "recover.sql").toPath()), StandardCharsets.UTF_8));
	}
}
