package com.welmeria.docsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The web app serves the console: the host page at "/" and the GWT module it loads.
 */
public class HostPageIT {

	@Test
	public void servesHostPageAndModule() throws Exception {
		WebApp.Response page = WebApp.request("", null, null);
		assertEquals(200, page.status);
		assertTrue(page.text().contains("dazzle/dazzle.nocache.js"));
		WebApp.Response module = WebApp.request("dazzle/dazzle.nocache.js", null, null);
		assertEquals(200, module.status);
		assertTrue(module.text().contains("dazzle"));
	}
}
