/*
 * Modal dialog that edits the IP/MAC bindings of one computer record through a
 * ListGridIPMacEditorItem and saves them to the computer data source. The editor is seeded from
 * the record's ipmacdisplay string. On save, the editor's semicolon-separated ip,mac list is split
 * into comma-joined ip and mac strings, and these go with the raw list into three hidden form
 * fields that the form saves. After the save callback the change is logged and the owning grid is
 * reloaded.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CanvasItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

public class IPMacEditDialog extends Dialog {

    /**
     * record must be non-null, since its ipmacdisplay attribute is read directly; listGrid is the
     * grid reloaded after a save.
     */
    public IPMacEditDialog(final Record record, final ListGrid listGrid) {

        this.setIsModal(true);
        this.setTitle(I18nMsgUtil.getI18nMsg().IPMacEditDialog_1());
        this.setWidth(352);
        this.setHeight(250);
        this.setMembersMargin(30);

        final DynamicForm form = new DynamicForm();
        form.setDataSource(DataSource.get("computer"));
        // Loading the record lets saveData below send the form's values, hidden fields included,
        // as an edit of that record.
        form.editRecord(record);
        form.setColWidths(1, 320);
        final ListGridIPMacEditorItem ipmac = new ListGridIPMacEditorItem(
                I18nMsgUtil.getI18nMsg().IPMacEditDialog_1(), "ip");
        CanvasItem fld7 = new CanvasItem("");
        fld7.setCanvas(ipmac);
        fld7.setColSpan(2);
        // setData must come before init, because init builds its rows from the data held at that
        // moment.
        ipmac.setData(record.getAttributeAsString("ipmacdisplay"));
        ipmac.init();

        // Hidden fields carry the derived values into saveData; the OK handler fills them just
        // before saving.
        final TextItem ip = new TextItem("ip");
        ip.setVisible(false);
        final TextItem mac = new TextItem("mac");
        mac.setVisible(false);

        final TextItem ipmacdisplay = new TextItem("ipmacdisplay");
        ipmacdisplay.setVisible(false);
        form.setFields(new FormItem[]{fld7, ip, mac, ipmacdisplay});
        this.addItem(form);
        IButton okBtn = new IButton(I18nMsgUtil.getI18nMsg().common_save());
        okBtn.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent arg0) {
                // Stops at the first invalid row, so nothing is saved while any IP or MAC fails
                // its check.
                if(!ipmac.validate()){
                    return ;
                }
                String ipmacString = ipmac.getData();
                String ipS = "";
                String macS = "";
                if (ipmacString != null && !ipmacString.equals("")) {
                    String[] ipmacArray = ipmacString.split(";");
                    for (String ipmacS : ipmacArray) {
                        ipS += ipmacS.split(",")[0] + ", ";
                        macS += ipmacS.split(",")[1] + ", ";
                    }
                    if (ipS.length() > 0) {
                        ipS = ipS.substring(0, ipS.length() - 2);
                    }
                    if (macS.length() > 0) {
                        macS = macS.substring(0, macS.length() - 2);
                    }
                }

                ipmacdisplay.setValue(ipmacString);
                ip.setValue(ipS);
                mac.setValue(macS);
                form.saveData(new DSCallback() {
                    @Override
                    public void execute(DSResponse response, Object rawData,
                            DSRequest request) {
                        // 记录系统日志
                        SysLogUtil
                                .ipMacManage(1, record, ipmac.getData());
                        // The cache is dropped before fetchData so the grid rereads from the
                        // server and shows the saved values.
                        listGrid.invalidateCache();
                        listGrid.fetchData();
                        okClick();
                    }
                });
            }
        });
        IButton cancelBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
        cancelBtn.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent arg0) {
                cancelClick();
            }
        });
        HLayout hlayout = new HLayout();
        hlayout.setAlign(Alignment.CENTER);
        hlayout.setMembersMargin(10);
        okBtn.setAlign(Alignment.CENTER);
        cancelBtn.setAlign(Alignment.CENTER);
        hlayout.addMember(okBtn);
        hlayout.addMember(cancelBtn);
        this.setToolbarButtons(new Canvas[]{hlayout});
    }
}
