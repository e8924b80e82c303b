/*
 * Lets the user tick departments in a checkbox tree loaded from the getDept service, and writes
 * the choice back into the caller's ListGrid as records with a deptid attribute. The tree is built
 * only when the asynchronous call returns. Rows already in the caller's grid are preselected by
 * matching deptid to node id, and the department given as deptid is shown disabled. Confirm
 * replaces the caller grid's data with the ticked departments other than deptid and closes the
 * dialog; cancel just closes it.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.ArrayList;
import java.util.List;

public class MultiDeptSelectDialog extends Dialog {

	private TreeGrid employeeTreeGrid;
	private ListGrid currentDeptList;
	
	/**
	 * currentDeptGridList is read for preselection and overwritten on confirm; deptid is compared
	 * to node ids as text.
	 */
	public MultiDeptSelectDialog(ListGrid currentDeptGridList, final String deptid) {
		this.currentDeptList = currentDeptGridList;
		
		setWidth(500);
		setHeight(400);
		setTitle(I18nMsgUtil.getI18nMsg().MultiDeptSelectDialog_1());
		setIsModal(true);
		
		final HLayout treeLayout = new HLayout();
		treeLayout.setWidth100();
		treeLayout.setHeight100();
		
		//异步调用部门树形数据
		DocSafeRemoteService.Util.getInstance().getDept(new AsyncCallback<String[][]>() {
			// Each row is a string array: index 0 id, 1 name, 2 parent id, 3 include, 5 code, 6
			// share. The first row's id becomes the tree root value.
			public void onSuccess(String[][] result) {	
				employeeTreeGrid = new TreeGrid();
				employeeTreeGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
				employeeTreeGrid.setShowHeader(false);
				employeeTreeGrid.setWidth100();
				employeeTreeGrid.setHeight100();
				employeeTreeGrid.setCanSort(false);
				
				setShowHeader(false);
				
				Tree tree = new Tree();
				tree.setModelType(TreeModelType.PARENT);
				tree.setNameProperty("name");
				tree.setIdField("id");
				tree.setParentIdField("parentID");
				
				TreeNode[] nodes = new TreeNode[result.length];
				for(int i=0; i<result.length; i++){
					TreeNode node = new TreeNode();
					// Long.parseLong throws on a non-numeric id. The disable check compares deptid
					// with the parsed number, so a row id of "007" is stored as 7 and a deptid of
					// "007" would not match it.
					long id = Long.parseLong(result[i][0]);
					node.setAttribute("id", id);
					node.setAttribute("name", result[i][1]);
					node.setAttribute("parentID", result[i][2]);
					node.setAttribute("include", result[i][3]);
					node.setAttribute("code", result[i][5]);
					node.setAttribute("share", result[i][6]);
					node.setAttribute("icon", "department.gif");
					//如果该部门等于当前部门，disabled掉
					if(deptid.equals("" + id)){
						node.setEnabled(false);
					}
					
					if(i==0) {
						node.setAttribute("isExpandFlag", true);//树形限制根节点
						employeeTreeGrid.setTreeRootValue(result[i][0]);
					}
					
					nodes[i] = node;
				}
				
				tree.setData(nodes);
				employeeTreeGrid.setData(tree);
				// Opens every node passed in, so the whole tree shows expanded.
				tree.openFolders(nodes);//展开
				
				//选中已有节点
				List<String> currentList = new ArrayList<String>();
				for(ListGridRecord record : currentDeptList.getRecords()){
					currentList.add(record.getAttributeAsString("deptid"));
				}
				
				// Selects each node whose id, read as text, is in the caller's list of deptid
				// values.
				TreeNode[] allNodes = employeeTreeGrid.getTree().getAllNodes();
				for(ListGridRecord record : allNodes){
					if(currentList.contains(record.getAttributeAsString("id")))
						employeeTreeGrid.selectRecord(record);
				}
				
				// The grid is added to the layout only here, so the dialog shows an empty area
				// until the call succeeds.
				treeLayout.addMember(employeeTreeGrid);
			}

			public void onFailure(Throwable caught) {
				System.out.println("-----------------");
				SC.warn(String.valueOf(caught.getMessage()));
			}
			
		});
		
		addItem(treeLayout);

		IButton saveBtn = new IButton(I18nMsgUtil.getI18nMsg().common_confirm());
		saveBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// employeeTreeGrid stays null until the service returns, so confirming earlier
				// does nothing and leaves the dialog open.
				if (employeeTreeGrid == null)
					return;
				ListGridRecord[] selectRecords = employeeTreeGrid.getSelection();
				
				//设置当前选中记录
				List<ListGridRecord> recordList = new ArrayList<ListGridRecord>();
				for(int i=0; i<selectRecords.length; i++){
					//如果包含当前点中的部门，就不允许选目录
					if(deptid == null || selectRecords[i].getAttributeAsString("id").equals(deptid))
						continue;
					
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("deptid", selectRecords[i].getAttribute("id"));
					recordList.add(record);
				}
				
				//将选中部门设置到当前列表
				currentDeptList.setData(recordList.toArray(new ListGridRecord[recordList.size()]));
				closeClick();
			}
        });
		IButton closeBtn = new IButton(I18nMsgUtil.getI18nMsg().common_cancel());
		closeBtn.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				MultiDeptSelectDialog.this.closeClick();
			}
        });  
        HLayout hlayout = new HLayout();  
        hlayout.setAlign(Alignment.CENTER);
        saveBtn.setAlign(Alignment.CENTER);
        closeBtn.setAlign(Alignment.CENTER);
        hlayout.addMember(saveBtn);  
        hlayout.addMember(closeBtn);
        hlayout.setMembersMargin(10);  
	     
        setToolbarButtons(new Canvas[] { hlayout });
	}
	
}
