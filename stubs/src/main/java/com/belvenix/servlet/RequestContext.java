/*
 * Stand-in (not the original framework): the servlet, request and response one IDACall post is
 * served with.
 */
package com.belvenix.servlet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RequestContext {

	public static Logger staticLog = Logger.getLogger(RequestContext.class);

	public final HttpServlet servlet;
	public final HttpServletRequest request;
	public final HttpServletResponse response;

	private RequestContext(HttpServlet servlet, HttpServletRequest request, HttpServletResponse response) {
		this.servlet = servlet;
		this.request = request;
		this.response = response;
	}

	public static RequestContext instance(HttpServlet servlet, HttpServletRequest request, HttpServletResponse response) {
		return new RequestContext(servlet, request, response);
	}
}
