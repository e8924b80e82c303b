/*
 * Manages which departments and users a strategy applies to. The left side shows a department and
 * user tree loaded from the remote service. The right side shows the current grants from
 * "sm_strategyauthquery", filtered by policy id. Granting, from the add button or a double-click,
 * adds one "sm_strategyauth" record per node and marks the node in the tree at once. Revoking
 * looks up each grant and removes it. Both count their pending callbacks, and the last one
 * refreshes and resets the main policy version. refreshData must set a strategy id first; until
 * then both buttons only show a message.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellDoubleClickEvent;
import com.smartgwt.client.widgets.grid.events.CellDoubleClickHandler;
import com.smartgwt.client.widgets.grid.events.SelectionChangedHandler;
import com.smartgwt.client.widgets.grid.events.SelectionEvent;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.shared.Constant;

public class StrategyParaAuth extends HLayout implements StrategyParaItem {
	private HLayout leftLayout;
	private TreeGrid userTreeGrid;
	private ListGrid authListGrid;
	/**
	 * Stays 0 until refreshData is called. Both button handlers treat 0 as "no strategy chosen".
	 */
	private long strategyid;
	private ImgButton add;
	private ImgButton delete;
	/**
	 * Grants are written to and removed from this data source, while the grid reads from the query
	 * data source.
	 */
	private DataSource ds = DataSource.get("sm_strategyauth");

	public StrategyParaAuth() {
		this.setWidth("98%");
		this.setHeight("95%");

		SectionStack statck = new SectionStack();
		statck.setWidth(265);
		statck.setHeight100();
		statck.setShowResizeBar(true);

		SectionStackSection section = new SectionStackSection();
		section.setTitle(I18nMsgUtil.getI18nMsg().department());
		section.setExpanded(true);
		section.setCanCollapse(false);

		statck.setSections(section);

		leftLayout = new HLayout();
		leftLayout.setHeight100();
		section.setItems(leftLayout);

		addMember(statck);

		authListGrid = new ListGrid();
		authListGrid.setDataSource(DataSource.get("sm_strategyauthquery"));
		authListGrid.setWidth100();
		authListGrid.setHeight100();
		authListGrid.setShowAllRecords(true);
		ListGridField name = new ListGridField("name", I18nMsgUtil.getI18nMsg()
				.StrategyParaAuth_1());
		ListGridField type = new ListGridField("type", I18nMsgUtil.getI18nMsg()
				.StrategyParaAuth_2());
		ListGridField dept = new ListGridField("dept", I18nMsgUtil.getI18nMsg()
				.StrategyParaAuth_3());
		authListGrid.setFields(name, type, dept);

		HLayout folderH2 = new HLayout();
		folderH2.setWidth100();
		folderH2.setHeight(20);
		HLayout nullH = new HLayout();
		nullH.setWidth(5);
		folderH2.addMember(nullH);

		add = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg()
				.StrategyParaAuth_4(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (strategyid == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().common_choose_strategy());
					return;
				}
				// The tree exists only after the first successful load in leftPanelUserRefresh.
				if (userTreeGrid == null) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyParaAuth_5());
					return;
				}
				userTreeGrid.getSelectedRecord();
				if (userTreeGrid.getSelection() == null
						|| userTreeGrid.getSelection().length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().StrategyParaAuth_5());
					return;
				}
				auth(userTreeGrid.getSelection());
			}
		});
		delete = MiscUtil.createImgButton("icon_del.gif",
				I18nMsgUtil.getI18nMsg().StrategyParaAuth_6(),
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						if (strategyid == 0) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.common_choose_strategy());
							return;
						}
						if (authListGrid.getSelection() == null
								|| authListGrid.getSelection().length == 0) {
							SC.say(I18nMsgUtil.getI18nMsg()
									.StrategyParaAuth_7());
							return;
						}
						unAuth(authListGrid.getSelection());
					}
				});

		HLayout toolbarLayout2 = new HLayout();
		toolbarLayout2.setAlign(Alignment.LEFT);
		toolbarLayout2.setWidth100();
		toolbarLayout2.setHeight100();
		toolbarLayout2.setStyleName("OVERFLOWy");
		toolbarLayout2.setMembersMargin(6);
		toolbarLayout2.addMember(add);
		toolbarLayout2.addMember(delete);
		folderH2.addMember(toolbarLayout2);

		VLayout v2 = new VLayout();
		v2.setWidth100();
		v2.setHeight100();
		v2.setBorder("1px solid #c2c5c9");

		v2.addMember(folderH2);
		v2.addMember(authListGrid);

		addMember(v2);
	}

	/**
	 * Builds a new TreeGrid on each successful call and swaps it into leftLayout, so every handler
	 * is attached to a fresh grid.
	 */
	private void leftPanelUserRefresh() {
		DocSafeRemoteService.Util.getInstance().getStrategyParaAuthUsers(
				strategyid, new AsyncCallback<String[][]>() {
					@Override
					public void onSuccess(String[][] result) {

						userTreeGrid = new TreeGrid();
						userTreeGrid.setShowHeader(false);
						userTreeGrid
								.addCellDoubleClickHandler(new CellDoubleClickHandler() {
									public void onCellDoubleClick(
											CellDoubleClickEvent event) {
										TreeNode node = (TreeNode) event
												.getRecord();
										// isExpandFlag tracks open or closed state for
										// double-clicks, so a second double-click closes a folder
										// the first one opened.
										if (node.getAttributeAsBoolean("isFolder")) {
											if (!node.getAttributeAsBoolean("isExpandFlag")) {
												userTreeGrid.getTree().openFolder(node);
												node.setAttribute("isExpandFlag", true);
											} else {
												userTreeGrid.getTree().closeFolder(node);
												node.setAttribute("isExpandFlag", false);
											}
										}
										// A double-click grants any node not already marked as a
										// granted department. On a folder this happens together
										// with the open or close toggle above.
										if (!node.getAttribute("icon").equals("departmentA.gif")) {
											auth(new ListGridRecord[] { node });
										}
									}
								});
						userTreeGrid
								.addSelectionChangedHandler(new SelectionChangedHandler() {
									public void onSelectionChanged(
											SelectionEvent event) {
										// A granted department cannot stay selected, so the add
										// button cannot grant it a second time.
										if (event
												.getRecord()
												.getAttribute("icon")
												.equals("departmentA.gif")) {
											userTreeGrid
													.deselectRecord(event
															.getRecord());
										}
									}
								});
						userTreeGrid.setTop(20);
						userTreeGrid.setBodyBackgroundColor("#edf1f4");
						Tree tree = new Tree();
						// In the parent model, nodes are linked by matching each parentID to
						// another node's id.
						tree.setModelType(TreeModelType.PARENT);
						tree.setNameProperty("name");
						tree.setIdField("id");
						tree.setParentIdField("parentID");

						TreeNode node;
						TreeNode firstNode = null;
						TreeNode[] nodes = new TreeNode[result.length];
						// Each row is [id, name, parentID, code, icon]. The id must parse as a
						// long, and code is what a grant stores as its item.
						for (int i = 0; i < result.length; i++) {
							node = new TreeNode();
							node.setAttribute("id", Long.parseLong(result[i][0]));
							node.setAttribute("name", result[i][1]);
							node.setAttribute("parentID", result[i][2]);
							node.setAttribute("code", result[i][3]);
							node.setAttribute("icon", result[i][4]);

							// The first row's id becomes the tree root value, and that node is
							// opened after loading. Its flag starts as true to match.
							if (i == 0) {
								node.setAttribute("isExpandFlag", true);
								firstNode = node;
								userTreeGrid.setTreeRootValue(result[i][0]);
							}
							nodes[i] = node;
						}
						tree.setData(nodes);

						// Selection state is kept on each node under "isSelected" unless the grid
						// already has a selection property.
						if (userTreeGrid.getSelectionProperty() == null) {
							userTreeGrid.setSelectionProperty("isSelected");
						}
						userTreeGrid.setData(tree);
						userTreeGrid.getTree().openFolder(firstNode);
						// Removes the previous tree before adding the new one, so only one tree is
						// shown.
						leftLayout.removeMembers(leftLayout.getMembers());
						leftLayout.addMember(userTreeGrid);
					}

					@Override
					public void onFailure(Throwable caught) {
						SC.say(String.valueOf(caught.getMessage()));
					}
				});
	}

	/**
	 * Each record becomes one grant with item = code and type "user" for a person.gif icon or
	 * "dept" otherwise, tied to the current strategy id.
	 */
	private void auth(ListGridRecord[] records) {
		// Example: granting 3 records sets pending to 3. The first two callbacks bring it down to 1,
		// and the third refreshes the list and resets the policy version.
		final int[] pending = { records.length };
		for (ListGridRecord record : records) {
			Record newRecord = new Record();
			newRecord.setAttribute("item", record.getAttribute("code"));
			String type = "dept";
			if (record.getAttribute("icon").equals("person.gif")) {
				type = "user";
			}
			newRecord.setAttribute("type", type);
			newRecord.setAttribute("policyid", strategyid);

			ds.addData(newRecord, new DSCallback() {
				@Override
				public void execute(DSResponse response, Object rawData,
						DSRequest request) {
					if (pending[0] > 1) {
						pending[0]--;
					} else {
						refreshListGrid();
						SysLogUtil.resetPolicyVer(Constant.VER_MAIN);
					}
				}
			});

			// The tree changes before the server replies. Users disappear from the tree, and
			// departments get the granted icon, which blocks selecting them and granting them by
			// double-click.
			if (record.getAttribute("icon").equals("person.gif")) {
				userTreeGrid.removeData(record);
			} else {
				record.setAttribute("icon", "departmentA.gif");
				userTreeGrid.refreshRow(userTreeGrid.getRecordIndex(record));
			}
		}
	}

	private void unAuth(ListGridRecord[] records) {
		// Every selected row lowers this count once, whether or not a grant was found for it, so
		// the final refresh still happens.
		final int[] pending = { records.length };
		for (ListGridRecord record : records) {
			new Record();
			// The grant is looked up by the id from the query row. It is removed only when exactly
			// one record matches. Otherwise no removal runs, and the row is counted as done.
			ds.fetchData(new Criteria("id", record.getAttribute("id")),
					new DSCallback() {
						@Override
						public void execute(DSResponse response,
								Object rawData, DSRequest request) {
							Record[] delRecords = response.getData();
							if (delRecords.length == 1) {
								ds.removeData(delRecords[0],
										new DSCallback() {
											@Override
											public void execute(
													DSResponse response,
													Object rawData,
													DSRequest request) {
												unAuthDone(pending);
											}
										});
							} else {
								unAuthDone(pending);
							}
						}
					});
		}
	}

	/**
	 * Counts one row of unAuth as done; the last one refreshes.
	 */
	private void unAuthDone(int[] pending) {
		if (pending[0] > 1) {
			pending[0]--;
		} else {
			// refreshData reloads both the tree and the grid, so revoked users and departments
			// show up again in the tree. auth, by contrast, refreshes only the grid.
			refreshData(strategyid);
			SysLogUtil.resetPolicyVer(Constant.VER_MAIN);
		}
	}

	@Override
	public void setDisable(boolean disable) {
		// Only the two buttons are hidden. The tree's double-click handler is not changed.
		add.setVisible(!disable);
		delete.setVisible(!disable);
	}

	@Override
	public void refreshData(long strategyid) {
		this.strategyid = strategyid;
		leftPanelUserRefresh();
		refreshListGrid();
	}

	private void refreshListGrid() {
		Criteria c = new Criteria();
		c.addCriteria("policyid", String.valueOf(strategyid));
		// Clearing the cache forces a new server fetch, so grants added or removed since the last
		// fetch are shown.
		authListGrid.invalidateCache();
		authListGrid.fetchData(c);
	}
}
