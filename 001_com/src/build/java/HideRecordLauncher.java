import java.net.URL;

/**
 * Build tool, not part of the web app: runs the GWT compiler with a context class loader that
 * hides java/lang/Record.class. GWT 2.10's JDT name environment falls back to the context class
 * loader for binary types; on Java 16+ it then finds java.lang.Record, which makes every
 * SmartGWT 2.5 source that imports com.smartgwt.client.data.* and names Record ambiguous.
 */
public class HideRecordLauncher {
	public static void main(String[] args) throws Exception {
		final ClassLoader parent = Thread.currentThread().getContextClassLoader();
		ClassLoader hiding = new ClassLoader(parent) {
			@Override
			public URL getResource(String name) {
				if ("java/lang/Record.class".equals(name)) {
					return null;
				}
				return super.getResource(name);
			}
		};
		Thread.currentThread().setContextClassLoader(hiding);
		com.google.gwt.dev.Compiler.main(args);
	}
}
