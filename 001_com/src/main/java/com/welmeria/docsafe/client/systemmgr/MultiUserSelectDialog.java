/*
 * Shows a checkbox tree of departments and users in a dialog, checks the users already in the
 * given list, and hands the checked records to a callback on confirm. The constructor first asks
 * the server for the current online user, then fetches the "usertree" data limited to that user's
 * department code and the given roles. When the data arrives, the top-level folders are opened and
 * matching users are checked. Confirm passes the grid selection to MultiUserSelectCallback and
 * closes the dialog; cancel only closes it.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criterion;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.smartgwt.client.widgets.tree.events.DataArrivedEvent;
import com.smartgwt.client.widgets.tree.events.DataArrivedHandler;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.List;
import java.util.Map;

public class MultiUserSelectDialog extends Dialog {
	public MultiUserSelectDialog(final MultiUserSelectCallback callback,
			final List userList, final int... roles) {
		setWidth(800);
		setHeight(600);
		setTitle(I18nMsgUtil.getI18nMsg().MultiUserSelectDialog_1());
		final TreeGrid employeeTreeGrid = new TreeGrid();
		employeeTreeGrid.setShowDropIcons(false);
		employeeTreeGrid.setClosedIconSuffix("");
		DataSource ds = DataSource.get("usertree");
		employeeTreeGrid.setDataSource(ds);
		employeeTreeGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
		employeeTreeGrid.setShowSelectedStyle(false);
		// Cascading selection checks or unchecks every node under a folder along with it. Partial
		// selection marks a folder whose children are only partly checked.
		employeeTreeGrid.setShowPartialSelection(true);
		employeeTreeGrid.setCascadeSelection(true);
		// The whole tree comes back in one fetch, so the data-arrived handler below sees every
		// node at once.
		employeeTreeGrid.setLoadDataOnDemand(false);
		employeeTreeGrid.setShowHeader(false);
		DocSafeRemoteService.Util.getInstance().getCurrentOnlineUser(
				new AsyncCallback<Map>() {

					@Override
					public void onSuccess(Map result) {
						Criterion[] criterion;
						// The last slot is kept for the department-node criterion. With roles {2,
						// 5} the array holds roleid=2, roleid=5 and icon=department.gif, joined by
						// OR. With no roles, only the department criterion remains.
						if (roles != null) {
							criterion = new Criterion[roles.length + 1];
							for (int i = 0; i < roles.length; i++) {
								criterion[i] = new AdvancedCriteria("roleid",
										OperatorId.EQUALS, roles[i]);
							}

						} else {
							criterion = new Criterion[1];
						}
						criterion[criterion.length - 1] = new AdvancedCriteria(
								"icon", OperatorId.EQUALS, "department.gif");
						AdvancedCriteria criteria = new AdvancedCriteria(
								OperatorId.OR, criterion);
						// The OR group is joined by AND with a prefix match on the user's
						// department code, so only nodes inside that department's branch are kept;
						// with code "0102", "010203" matches and "0201" does not.
						AdvancedCriteria codeCriteria = new AdvancedCriteria(
								"code", OperatorId.STARTS_WITH, result
										.get("deptcode") + "");
						criteria = new AdvancedCriteria(OperatorId.AND, new Criterion[]{
								criteria, codeCriteria});
						employeeTreeGrid.fetchData(criteria);
					}

					public void onFailure(Throwable caught) {
						SC.warn(caught.getMessage());
					}
				});
		employeeTreeGrid.setWidth100();
		employeeTreeGrid.setHeight100();
		employeeTreeGrid.addDataArrivedHandler(new DataArrivedHandler() {
			public void onDataArrived(DataArrivedEvent event) {
				Tree tree = employeeTreeGrid.getTree();
				TreeNode[] allNodes = tree.getChildren(tree.getRoot());
				for (TreeNode folder : allNodes) {
					tree.openFolder(folder);
				}
				// 选择相应用户
				for (ListGridRecord record : employeeTreeGrid.getTree()
						.getAllNodes()) {
					// Ids are compared as Double, so userList must hold Double values for a user
					// to be checked. An Integer 5 is not equal to the Double 5.0.
					if ("user".equals(record.getAttribute("type"))
							&& userList.contains(record.getAttributeAsDouble("id"))) {
						employeeTreeGrid.selectRecord(record);
					}
				}
			}
		});
		addItem(employeeTreeGrid);

		ToolStripButton saveBtn = new ToolStripButton(I18nMsgUtil.getI18nMsg()
				.common_confirm());
		saveBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// With cascading selection, the returned records may include department folders as
				// well as users.
				callback.usersSelected(employeeTreeGrid.getSelection());
				closeClick();
			}

		});

		ToolStripButton closeBtn = new ToolStripButton(I18nMsgUtil.getI18nMsg()
				.common_cancel());
		closeBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				closeClick();
			}
		});
		setToolbarButtons(new Canvas[]{saveBtn, closeBtn});
	}
}
