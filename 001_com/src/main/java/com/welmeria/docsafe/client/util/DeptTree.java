/*
 * Horizontal layout holding a department tree grid that is rebuilt from server rows each time init
 * runs. If the previously selected department still exists, it stays selected. Clicking a node
 * toggles a folder's open state and then notifies every registered DeptTreeClick listener with the
 * selected node's code and name plus a contain-children flag. That flag comes from a checkbox
 * registered with a listener, or is true when no checkbox is set.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class DeptTree extends HLayout {

	private List<DeptTreeClick> deptTreeList = new ArrayList<DeptTreeClick>();

	/** 组织机构树. */
	private TreeGrid deptTree;
	
	private String selectedId;

	private CheckboxItem isContainChild;

	public DeptTree() {

		init();
	}

	/**
	 * 初始化.
	 */
	public void init() {

		if (deptTree != null) {
			// Remembers the current selection before reloading, so the rebuilt grid can restore
			// it.
			selectedId = deptTree.getSelectedRecord().getAttributeAsString("id");
		}

		// The old grid stays until new data arrives. If this call fails, the old grid is kept.
		DocSafeRemoteService.Util.getInstance().getDept(new AsyncCallback<String[][]>() {
			public void onFailure(Throwable caught) {
				System.out.println("-----------------");
				SC.warn(String.valueOf(caught.getMessage()));

			}

			public void onSuccess(String[][] result) {

				// The old grid is removed only here, once new data has arrived.
				if (deptTree != null) {
					DeptTree.this.removeMember(deptTree);
				}
				deptTree = new TreeGrid();
				deptTree.setCanSort(false);
				deptTree.setShowHeader(false);

				deptTree.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						TreeNode node = (TreeNode) deptTree.getSelectedRecord();
						if (node == null) {
							return;
						}
						if (node.getAttributeAsBoolean("isFolder")) {
							// isExpandFlag records each folder's open state, so successive clicks
							// alternate between closing and opening it.
							if (node.getAttributeAsBoolean("isExpandFlag")) {
								deptTree.getTree().closeFolder(node);
								node.setAttribute("isExpandFlag", false);
							} else {
								deptTree.getTree().openFolder(node);
								node.setAttribute("isExpandFlag", true);
							}
						}
						deptClickAction();
						
					}

				});

				deptTree.setTop(20);
				
				Tree tree = new Tree();
				tree.setModelType(TreeModelType.PARENT);
				tree.setNameProperty("name");
				tree.setIdField("id");
				tree.setParentIdField("parentID");
				// Each row is read by position: 0 id, 1 name, 2 parent id, 3 include, 5 code, 6
				// share. Column 4 is not read.
				TreeNode[] nodes = new TreeNode[result.length];
				TreeNode firstNode = null;
				TreeNode selectedNode = null;
				for (int i = 0; i < result.length; i++) {
					TreeNode node = new TreeNode();
					
					long id = Long.parseLong(result[i][0]);
					
					node.setAttribute("id", id);
					node.setAttribute("name", result[i][1]);
					node.setAttribute("parentID", result[i][2]);
					node.setAttribute("include", result[i][3]);
					node.setAttribute("code", result[i][5]);
					node.setAttribute("share", result[i][6]);
					node.setAttribute("icon", "department.gif");
					
					// The first row is treated as the root: it starts expanded and its id becomes
					// the grid's root value.
					if(i==0){
						node.setAttribute("isExpandFlag", true);
						firstNode = node;
						deptTree.setTreeRootValue(result[i][0]);
					}
					boolean isSelected = false;
					// With no earlier selection the first row is selected. Otherwise the row whose
					// id matches the stored id is selected.
					if(selectedId == null){
						isSelected = (i==0);
					} else {
						isSelected = selectedId.equals(result[i][0]);
					}
					if(isSelected){
						node.setAttribute("isSelected", true);						
						selectedNode = node;
						selectedId = result[i][0];
					}
					nodes[i] = node;
				}
				// If no row matches the stored id, selection falls back to the first row and
				// selectedId is reset to that row's id.
				if (selectedNode == null && firstNode != null) {
					firstNode.setAttribute("isSelected", true);
					selectedNode = firstNode;
					selectedId = result[0][0];
				}

				tree.setData(nodes);
				
				// The isSelected attribute set on the nodes above tells the grid which node to
				// show as selected.
				if(deptTree.getSelectionProperty() == null){
					deptTree.setSelectionProperty("isSelected");
				}
				deptTree.setData(tree);
				deptTree.getTree().openFolder(firstNode);
				// Opens the selected node's ancestors so that node is visible.
				openFolder(deptTree.getTree(),selectedNode);
				
				DeptTree.this.addMember(deptTree);

			}
		});
	}
	
	private void openFolder(Tree tree,TreeNode node){
 
		// Recursion stops at a node without an id or at the node with id 1. Nodes from the
		// selected one up to that point are marked expanded and opened.
		if(node.getAttributeAsInt("id")==null || ( node.getAttributeAsInt("id")!=null && node.getAttributeAsInt("id")==1)){
			return;
		}
		node.setAttribute("isExpandFlag", true);
		tree.openFolder(node);
		openFolder(tree,tree.getParent(node));
		
	}

	public void deptClickAction() {

		// With no checkbox registered, child departments are always included.
		if(isContainChild == null){
			deptClickAction(true);
		} else {
			deptClickAction(isContainChild.getValueAsBoolean());
		}
		
	}
	
	public void deptClickAction(boolean isContainChild) {

		
		// Each listener receives the code and name of the node selected at call time.
		for (DeptTreeClick deptTreeClick : deptTreeList) {
			deptTreeClick.deptClickListener(deptTree.getSelectedRecord()
					.getAttributeAsString("code"), deptTree.getSelectedRecord().getAttributeAsString("name"),
					isContainChild);
		}
		
		
	}

	public void addDeptTreeClickListener(DeptTreeClick deptTreeClick) {
		this.deptTreeList.add(deptTreeClick);
	}
	
	/**
	 * The checkbox replaces any one registered earlier. Its value then applies to every listener
	 * when the no-argument deptClickAction runs.
	 */
	public void addDeptTreeClickListener(DeptTreeClick deptTreeClick,CheckboxItem isContainChild) {
		this.deptTreeList.add(deptTreeClick);
		this.isContainChild = isContainChild;
	}

	public void removeDeptTreeClickListener(DeptTreeClick deptTreeClick) {
		this.deptTreeList.remove(deptTreeClick);

	}
	
	public TreeGrid getDeptTree() {
		return this.deptTree;
	}

}
