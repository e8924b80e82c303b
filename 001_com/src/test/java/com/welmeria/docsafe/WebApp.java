package com.welmeria.docsafe;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The packaged web app (the war's folder that failsafe names in webapp.dir) run once per test JVM
 * in Jetty on a free port, on the database of jdbc.url, which is emptied before the first start. The web app loads its classes from the test
 * class path, so a test sees the same statics as the servlets. Requests share one cookie jar,
 * hence one session.
 */
public final class WebApp {

	private static Server server;
	private static String base;
	private static WebAppContext context;

	private WebApp() {
	}

	/** Starts the web app unless it runs, and answers its base URL, ending with "/". */
	public static synchronized String start() throws Exception {
		if (server == null) {
			emptyDatabase();
			CookieHandler.setDefault(new CookieManager());
			server = new Server(0);
			context = new WebAppContext(System.getProperty("webapp.dir"), "/");
			context.setParentLoaderPriority(true);
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
			base = server.getURI().toString();
			if (!base.endsWith("/")) {
				base += "/";
			}
		}
		return base;
	}

	/** Stops and starts the web app again, on the same database. */
	public static synchronized void restart() throws Exception {
		start();
		context.stop();
		context.start();
	}

	/** The servlet context of the running web app. */
	public static ServletContext servletContext() throws Exception {
		start();
		return context.getServletContext();
	}

	/** A connection to the test database. */
	public static Connection connection() throws Exception {
		return DriverManager.getConnection(System.getProperty("jdbc.url"), "docsafe", "docsafe");
	}

	/** The first column of the first row of a query on the test database, or null. */
	public static String value(String sql) throws Exception {
		try (Connection connection = connection(); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Runs statements on the test database. */
	public static void sql(String... statements) throws Exception {
		try (Connection connection = connection(); Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	/** Runs an insert on the test database and answers the generated id. */
	public static long insert(String sql) throws Exception {
		try (Connection connection = connection(); Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
			ResultSet keys = statement.getGeneratedKeys();
			return keys.next() ? keys.getLong(1) : 0;
		}
	}

	private static void emptyDatabase() throws Exception {
		try (Connection connection = connection(); Statement statement = connection.createStatement()) {
			List<String> drops = new ArrayList<String>();
			try (ResultSet tables = statement.executeQuery("select table_name, table_type from information_schema.tables where table_schema = database()")) {
				while (tables.next()) {
					drops.add(("VIEW".equals(tables.getString(2)) ? "drop view " : "drop table ") + tables.getString(1));
				}
			}
			for (String drop : drops) {
				statement.execute(drop);
			}
		}
	}

	/** The answer to a request to the web app: a GET, or a POST of body when it is not null. */
	public static Response request(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(start() + path).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bytes);
			in.close();
		}
		return new Response(status, bytes.toByteArray(), connection.getHeaderField("Content-Type"));
	}

	/** What the web app answered. */
	public static final class Response {
		public final int status;
		public final byte[] body;
		public final String contentType;

		Response(int status, byte[] body, String contentType) {
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}

		public String text() throws Exception {
			return new String(body, "UTF-8");
		}
	}
}
