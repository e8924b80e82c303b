/*
 * Overrides the framework's RPC servlet entry points: processRequest builds the request context
 * and RPC manager and runs the RPC transaction, handing any Throwable to handleError, while
 * handleDSRequest turns a failing data-source request into an error response instead of an
 * exception. The request timer is stopped and the response buffer flushed on every path, the early
 * return included.
 */
package com.welmeria.docsafe.server;

import com.belvenix.base.UpdateWithoutPKException;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.rpc.ClientMustResubmitException;
import com.belvenix.rpc.RPCManager;
import com.belvenix.servlet.RequestContext;
import com.belvenix.servlet.RequestTimer;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IDACall extends com.belvenix.servlet.IDACall {
    @Override
    public void processRequest(HttpServletRequest request,
                        HttpServletResponse response)
                 throws ServletException, IOException {
        RequestTimer requestTimer = new RequestTimer(request);

        RPCManager rpc = null;

        try {
            RequestContext context = RequestContext.instance(this, request,
                    response);

            // If the RPCManager cannot be built, the error is passed on to the outer handler.
            try {
                // ClientMustResubmitException ends the request with no error response; the finally
                // block still stops the timer and flushes.
                rpc = new RPCManager(this, request, response);
            } catch (ClientMustResubmitException cme) {
                return;
            } catch (Exception e) {
                throw e;
            }

            this.processRPCTransaction(rpc, context);
        } catch (Throwable e) {

            this.handleError(response, e);

        } finally {
            requestTimer.stop();

            try {
                // A failed flush is swallowed, so processRequest does not throw for it after the
                // response has been handled.
                response.flushBuffer();
            } catch (IOException ioe) {
                ;
            }

        }
    }

    @Override
    public DSResponse handleDSRequest(DSRequest dsRequest, RPCManager rpc,
                               RequestContext context) throws Exception {
        DSResponse dsResponse;
        try {
            dsResponse = dsRequest.execute();
        } catch (Exception e) {
            // Each failure is logged before it becomes a response, so the caller never sees the
            // exception itself.
            RequestContext.staticLog.warn("dsRequest.execute() failed: ", e);
            dsResponse = new DSResponse(
                    dsRequest == null ? null : dsRequest.getDataSource());
            // UpdateWithoutPKException gives status -9, SQL exceptions give a failure status
            // with no data, and other exceptions give a failure status. Those other than SQL
            // exceptions carry the exception message as data.
            if (e instanceof UpdateWithoutPKException) {
                dsResponse.setStatus(-9);
            } else if (e instanceof SQLException) {
                dsResponse.setStatus(DSResponse.STATUS_FAILURE);
                return dsResponse;
            } else {
                dsResponse.setStatus(DSResponse.STATUS_FAILURE);
            }
            // If getMessage is null, the response data is null.
            dsResponse.setData(e.getMessage());
        }
        return dsResponse;
    }
}
