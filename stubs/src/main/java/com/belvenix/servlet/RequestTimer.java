/*
 * Stand-in (not the original framework): logs (debug) how long a request took.
 */
package com.belvenix.servlet;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class RequestTimer {

	private static final Logger log = Logger.getLogger(RequestTimer.class);

	private final String uri;
	private final long start = System.currentTimeMillis();

	public RequestTimer(HttpServletRequest request) {
		uri = request.getRequestURI();
	}

	public void stop() {
		log.debug(uri + ": " + (System.currentTimeMillis() - start) + " ms");
	}
}
