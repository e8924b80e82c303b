/*
 * Left-hand panel that lists policies from the sm_policy data source and drives the detail views
 * next to it. Selecting a row, by record click or plain click, pushes the policy id and name to
 * each IRefreshByTree child found two parents up and refreshes it with a policyid filter. The add,
 * apply and remove controls appear only when the panel is built with isCanEdit true. refreshPanel
 * reloads the list and, once data arrives, reselects a row and refreshes rightLayout, so
 * setRightLayout must be called before that data arrives.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.welmeria.docsafe.client.HeaderPanel;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.PolicyEditDialog;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.shared.Constant;

public class PolicyListPanel extends SectionStack implements ILeftPanel {
    /**
     * Detail view that the data-arrived handler in refreshPanel updates; it is set through
     * setRightLayout.
     */
    IRefreshByTree rightLayout;
    private ListGrid policyList;
    /**
     * Holds the current data-arrived handler so that refreshPanel can replace it instead of
     * stacking another.
     */
    private HandlerRegistration dataArrivedRegistration;

    public PolicyListPanel() {
        // Without an argument, the panel shows the edit controls.
        this(true);
    }

    public PolicyListPanel(boolean isCanEdit) {
        SectionStackSection section = new SectionStackSection();
        section.setTitle("策略列表");
        section.setExpanded(true);
        DataSource ds = DataSource.get("sm_policy");
        policyList = new ListGrid();
        ListGridField name = new ListGridField("name", "策略名称");
        policyList.setFields(name);
        policyList.setShowAllRecords(true);
        policyList.setShowHeader(false);
        policyList.setDataSource(ds);
        policyList.setWidth(500);
        policyList.setHeight(400);
        // The initial load selects the first row, index 0, once data arrives.
        refreshPanel(0);
        

        section.setItems(policyList);
        setSections(section);

        policyList.addRecordClickHandler(new RecordClickHandler() {
            public void onRecordClick(RecordClickEvent event) {
                ListGridRecord selectedRecord = policyList.getSelectedRecord();
                // Walks up two parent levels from the grid and scans that container's children, so
                // only detail panels placed there and implementing IRefreshByTree get updated.
                // Changing the layout nesting breaks this lookup.
                Canvas[] cs = ((ListGrid) event.getSource()).getParentElement().getParentElement().getChildren();
                for (Canvas canvas : cs) {
                    if (canvas instanceof IRefreshByTree) {
                        IRefreshByTree de = (IRefreshByTree) canvas;
                        de.setDeptmentID(selectedRecord.getAttributeAsString("id"), selectedRecord.getAttributeAsString("name"));
                        Criteria c = new Criteria();
                        c.addCriteria("policyid", selectedRecord.getAttributeAsString("id"));
                        de.refreshByTree(c);
                        de.setDeptmentID(selectedRecord.getAttributeAsString("id"), selectedRecord.getAttributeAsString("name"));
                    }
                }
            }
        });

        policyList.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                ListGridRecord selectedRecord = policyList.getSelectedRecord();
                // With nothing selected there is no id to push, so the click is ignored.
                if (selectedRecord == null) {
                    return;
                }
                Canvas[] cs = ((ListGrid) event.getSource()).getParentElement().getParentElement().getChildren();
                for (Canvas canvas : cs) {
                    if (canvas instanceof IRefreshByTree) {
                        IRefreshByTree de = (IRefreshByTree) canvas;
                        de.setDeptmentID(selectedRecord.getAttributeAsString("id"), selectedRecord.getAttributeAsString("name"));
                        Criteria c = new Criteria();
                        c.addCriteria("policyid", selectedRecord.getAttributeAsString("id"));
                        de.refreshByTree(c);
                    }
                }
            }
        });


        ImgButton addButton = new ImgButton();
        addButton.setSrc("icon_add.gif");
        addButton.setPrompt("增加");
        addButton.setSize(16);
        addButton.setShowFocused(false);
        addButton.setShowRollOver(false);
        addButton.setShowDown(false);
        addButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Opens the dialog on a blank record with isNewRecord true and hands it this panel
                // so the list can be refreshed after saving.
                ListGridRecord newPolicy = new ListGridRecord();
                PolicyEditDialog dialog = new PolicyEditDialog(newPolicy, "sm_policy", true);
                dialog.setListGrid(PolicyListPanel.this);
                dialog.show();
            }
        });

        ImgButton updateButton = new ImgButton();
        updateButton.setSrc("icon_apply.gif");
        updateButton.setPrompt("应用");
        updateButton.setSize(16);
        updateButton.setShowFocused(false);
        updateButton.setShowRollOver(false);
        updateButton.setShowDown(false);
        updateButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                ListGridRecord selectedRecord = policyList.getSelectedRecord();
                if (selectedRecord == null) {
                    SC.say("请先选择一个策略");
                } else {
                    // Switches the main area to the panel registered under "4_2" and gives it the
                    // selected policy id.
                    ApplyByComputerManagePanel panel = (ApplyByComputerManagePanel) HeaderPanel.setMainPanel("4_2");
                    panel.setPolicyID(selectedRecord.getAttributeAsString("id"));
                }

            }
        });

        ImgButton removeButton = new ImgButton();
        removeButton.setSrc("icon_del.gif");
        removeButton.setPrompt("删除");
        removeButton.setSize(16);
        removeButton.setShowFocused(false);
        removeButton.setShowRollOver(false);
        removeButton.setShowDown(false);
        removeButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                final ListGridRecord selectedRecord = policyList.getSelectedRecord();
                if (selectedRecord == null) {
                    SC.say("请先选择一个策略");
                } else if ("1".equals(selectedRecord.getAttribute("id").toString())) {
                    SC.say("策略模板不可删除!");
                    return;
                } else {
                    // Deletion takes three asynchronous steps: the server says whether the policy
                    // may be removed, the user confirms, then removePolicy runs. A false answer
                    // means the policy is in use and nothing is deleted.
                    DocSafeRemoteService.Util.getInstance().canRemove(Long.valueOf(selectedRecord.getAttributeAsString("id")), Constant.CAN_REMOVE_POLICY, new AsyncCallback<Boolean>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            SC.say(caught.getMessage());
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            if (result) {
                                SC.confirm("是否真的删除策略：" + selectedRecord.getAttributeAsString("name") + "?", new BooleanCallback() {
                                    @Override
                                    public void execute(Boolean value) {
                                        if (Boolean.TRUE.equals(value)) {
                                            // The name is captured before the remove call so that
                                            // the log entry still has it after the record is gone.
                                            final String name = selectedRecord.getAttributeAsString("name");
                                            DocSafeRemoteService.Util.getInstance().removePolicy(Long.valueOf(selectedRecord.getAttributeAsString("id")), new AsyncCallback<Void>() {
                                                @Override
                                                public void onFailure(Throwable caught) {
                                                    SC.say(caught.getMessage());
                                                }

                                                @Override
                                                public void onSuccess(Void result) {
                                                    // After a successful remove, this logs the deletion
                                                    // and reloads with 999 so the last remaining row is
                                                    // selected.
                                                    SysLogUtil.policyManageLog(3, name);
                                                    refreshPanel(999);
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                SC.say("提示", "该策略已被应用无法删除！");

                            }
                        }
                    });
                }
            }
        });

        // Without edit rights the section has no controls, so the list is read-only from this
        // panel.
        if (isCanEdit) {
            section.setControls(addButton, updateButton, removeButton);
        }
    }

    public IRefreshByTree getRightLayout() {
        return rightLayout;
    }

    public void setRightLayout(IRefreshByTree rightLayout) {
        this.rightLayout = rightLayout;
    }

    public void refreshPanel(final int index) {
        // Drops the cached rows so that fetchData asks the server again instead of reusing the old
        // result.
        policyList.invalidateCache();
        policyList.fetchData();//重新加载数据
        refreshPolicy();
        if (dataArrivedRegistration != null) {
            // Removing the previous handler keeps one handler active. Otherwise each refresh would
            // add another, and older handlers would reselect their own stale index whenever later
            // data arrives.
            dataArrivedRegistration.removeHandler();
        }
        dataArrivedRegistration = policyList.addDataArrivedHandler(new DataArrivedHandler() {
            public void onDataArrived(DataArrivedEvent event) {
                // Index 999 selects the last row; with 5 rows that is selectRecord(4). Any other
                // index is selected as given.
                policyList.deselectAllRecords();
                // 999 selects the last record
                if (index == 999) {
                    policyList.selectRecord(policyList.getRecords().length - 1);
                } else {
                    policyList.selectRecord(index);
                }
                Criteria c = new Criteria();
                // If no row ends up selected, as with an empty list, the id falls back to "1", the
                // template policy.
                c.addCriteria("id", policyList.getSelectedRecord() == null ? "1" : policyList.getSelectedRecord().getAttribute("id"));
                rightLayout.setDeptmentID(policyList.getSelectedRecord() == null ? "1" : policyList.getSelectedRecord().getAttribute("id"), null);
                rightLayout.refreshByTree(c);
            }
        });
    }

    private void refreshPolicy() {
        // Looks up the panel registered under "4_2", casts it to ApplyByComputerManagePanel and
        // refreshes its policies so that they follow list reloads.
        ApplyByComputerManagePanel panel = (ApplyByComputerManagePanel) HeaderPanel.getMainPanel("4_2");
        panel.refreshPolicy();
    }
}
