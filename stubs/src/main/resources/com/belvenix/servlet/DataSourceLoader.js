/*
 * Stand-in (not the original framework), sent by the DataSourceLoader servlet before the
 * DataSources: the client half of the IDACall protocol. The LGPL SmartGWT leaves out the code that
 * sends an "iscServer" DataSource operation to the server (performSCServerOperation only warns)
 * and refuses such operations (no "SCServer" module); this supplies it: each operation is posted to
 * RPCManager.actionURL ([ISOMORPHIC]/IDACall) as the parameter "_transaction", the XML that
 * isc.Comm.xmlSerialize writes of {operations: [operation]}; the answer, a JavaScript array with one
 * response object, goes to processResponse. A form with an upload (directSubmit) is posted natively
 * (multipart) into a hidden frame, whose text is the answer; an export (downloadResult) is posted
 * into that frame (or a new window) and the browser saves the file.
 */
if (window.isc && isc.DataSource && !isc.DataSource._idaCall) {
isc.DataSource._idaCall = true;
isc.getOptionalModule("SCServer").present = "true";
isc.DataSource.addMethods({
    performSCServerOperation : function (dsRequest, data) {
        var ds = this, operation = {
            dataSource: this.ID, operationType: dsRequest.operationType, operationId: dsRequest.operationId,
            textMatchStyle: dsRequest.textMatchStyle, data: data, oldValues: dsRequest.oldValues,
            startRow: dsRequest.startRow, endRow: dsRequest.endRow, sortBy: dsRequest.sortBy,
            parameters: dsRequest.parameters
        };
        isc.Comm._explicitNils = true;
        var transaction = isc.Comm.xmlSerialize("transaction", {operations: [operation]});
        isc.Comm._explicitNils = null;
        var url = isc.Page.getURL(dsRequest.actionURL || isc.RPCManager.actionURL);
        var reply = function (text) {
            var response;
            try {
                response = eval("(" + text + ")")[0];
            } catch (e) {
                response = {status: isc.RPCResponse.STATUS_FAILURE, data: text};
            }
            ds.processResponse(dsRequest.requestId, response);
        };
        if (dsRequest.directSubmit || dsRequest.downloadResult) {
            var frame = document.getElementById("isc_IDACallFrame");
            if (!frame) {
                frame = document.createElement("iframe");
                frame.id = frame.name = "isc_IDACallFrame";
                frame.style.display = "none";
                document.body.appendChild(frame);
            }
            if (dsRequest.downloadResult) {
                var form = document.createElement("form"), field = document.createElement("input");
                form.method = "post";
                form.action = url;
                form.target = dsRequest.downloadToNewWindow ? "_blank" : frame.name;
                field.type = "hidden";
                field.name = "_transaction";
                field.value = transaction;
                form.appendChild(field);
                document.body.appendChild(form);
                form.submit();
                document.body.removeChild(form);
            } else {
                frame.onload = function () {
                    frame.onload = null;
                    var body = frame.contentWindow.document.body;
                    reply(body ? body.textContent : "");
                };
                var submitForm = dsRequest.submitForm;
                submitForm.setValue("_transaction", transaction);
                submitForm.setAction(url);
                submitForm.setTarget(frame.name);
                submitForm.submitForm();
            }
            return;
        }
        isc.RPCManager.sendRequest({
            actionURL: url, params: {_transaction: transaction}, sendNoQueue: true,
            serverOutputAsString: true, willHandleError: true,
            showPrompt: dsRequest.showPrompt, prompt: dsRequest.prompt,
            callback: function (rpcResponse, text) {
                if (rpcResponse.status < 0) {
                    ds.processResponse(dsRequest.requestId, {status: rpcResponse.status,
                        data: text && text.data != null ? text.data : text});
                } else {
                    reply(text);
                }
            }
        });
    }
});
}
