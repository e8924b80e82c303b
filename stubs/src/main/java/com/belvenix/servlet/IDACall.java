/*
 * Stand-in (not the original framework): the servlet that serves DataSource operations
 * (dazzle/sc/IDACall). A post carries a transaction of operations (RPCManager reads it); each
 * becomes a DSRequest, handleDSRequest answers it, and RPCManager sends the answers.
 */
package com.belvenix.servlet;

import com.belvenix.base.Config;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.rpc.ClientMustResubmitException;
import com.belvenix.rpc.RPCManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IDACall extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		Config.getGlobal().put("webRoot", getServletContext().getRealPath("/"));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			processRPCTransaction(new RPCManager(this, request, response), RequestContext.instance(this, request, response));
		} catch (ClientMustResubmitException e) {
			return;
		} catch (Exception e) {
			handleError(response, e);
		}
	}

	public void processRPCTransaction(RPCManager rpc, RequestContext context) throws Exception {
		List<DSResponse> responses = new ArrayList<DSResponse>();
		for (Iterator i = rpc.getRequests().iterator(); i.hasNext();) {
			responses.add(handleDSRequest((DSRequest) i.next(), rpc, context));
		}
		rpc.send(responses);
	}

	public DSResponse handleDSRequest(DSRequest dsRequest, RPCManager rpc, RequestContext context) throws Exception {
		return dsRequest.execute();
	}

	/** An error outside the operations: HTTP 500 with the error's text, which the client reports. */
	public void handleError(HttpServletResponse response, Throwable error) {
		RequestContext.staticLog.error("IDACall failed", error);
		if (!response.isCommitted()) {
			try {
				response.reset();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(error));
			} catch (IOException e) {
				RequestContext.staticLog.warn("the error could not be sent", e);
			}
		}
	}
}
