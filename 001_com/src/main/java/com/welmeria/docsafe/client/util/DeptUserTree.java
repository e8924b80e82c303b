/*
 * Loads the rows returned by the remote getDeptUser call and shows them as a tree grid, with a
 * keyword search panel and click notifications sent to registered listeners. init() fetches the
 * rows asynchronously, rebuilds the TreeGrid and tries to restore the last selected id. The grid's
 * click handler and the search methods next() and before() share the nodes array, findIndex and
 * selectedId, so a search continues from the last node that was clicked or found. Selection is
 * driven through each node's isSelected attribute, and expansion through openFolder(), which walks
 * up one parent at a time.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.KeyPressEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyPressHandler;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.ArrayList;
import java.util.List;

public class DeptUserTree extends VLayout {

	// 存放点击事件监听器
	private List<DeptTreeClickListener> deptTreeList=new ArrayList<DeptTreeClickListener>();
	// 部门树
	private TreeGrid deptUserTree;
	
	/**
     * 当前选中记录
     */
	private String selectedId;
	
	
	/**
     * 部门树的所有节点
     */
	private TreeNode[] nodes;
    
	/**
	 * 查找时当前选中的索引
	 */
	private int findIndex=-1;
	/**
	 * 构造部门树
	 */
	public DeptUserTree() {
		super();
		init();
	}
	
	/**
	 * 初始化部门树
	 */
	public void init(){
		// On a reload, this keeps the selected row's id so the rebuilt tree can reselect it, then
		// drops the old grid. A new grid is added back only in onSuccess, so until then
		// getDeptUserTree() returns either null or the removed grid.
		if(deptUserTree!=null){
			selectedId=deptUserTree.getSelectedRecord().getAttributeAsString("id");
			removeMember(deptUserTree);
		}
		DocSafeRemoteService.Util.getInstance().getDeptUser(new AsyncCallback<String[][]>(){
			
			// 远程服务正常返回
			public void onSuccess(String[][] result) {
				deptUserTree=new TreeGrid();
				deptUserTree.setShowHeader(false);
				deptUserTree.addClickHandler(new ClickHandler() {
					
					public void onClick(ClickEvent event) {
						Record record=deptUserTree.getSelectedRecord();
						// The clicked record is matched by identity against nodes, so the next
						// keyword search starts from the clicked node. If no node matches,
						// findIndex keeps its old value.
						for(int i=0;i<nodes.length;i++){
							if(record==nodes[i]){
								findIndex=i;
								break;
							}
						}
						click();
						
					}
				});				
				// 构造树形及要展开的节点和要选中的节点ID
				Tree tree=new Tree();
				// The PARENT model builds the hierarchy from each node's parentID pointing at
				// another node's id.
				tree.setModelType(TreeModelType.PARENT);// 显示类型				
				tree.setNameProperty("name");// 节点名称属性
				tree.setIdField("id");// 节点ID
				tree.setParentIdField("parentID");// 父节点ID                              
				
				nodes=new TreeNode[result.length];
				TreeNode firstNode=null;
				
				/**
				 * 要选中的节点
				 */
				TreeNode selectedNode=null;				
				for(int i=0;i<result.length;i++){
					TreeNode node=new TreeNode();
					// Column 0 must be a decimal integer string, or Long.parseLong throws and the
					// whole load stops. Columns 1, 2, 7 and 5 supply the name, parent id, icon and
					// code.
					long id= Long.parseLong(result[i][0]);
					node.setAttribute("id", id);
					node.setAttribute("name", result[i][1]);
					node.setAttribute("parentID", result[i][2]);
					node.setAttribute("icon", result[i][7]);
					node.setAttribute("code", result[i][5]);
					
					// Row 0 is marked expanded, and its id becomes the grid's root value.
					if(i==0){
						node.setAttribute("isExpandFlag", true);// 展开的节点
						firstNode=node;
						deptUserTree.setTreeRootValue(result[i][0]); 
					}
					
					// With no remembered id, row 0 is selected; otherwise the row whose column 0
					// equals it is selected. If several rows share that id, each is marked and
					// selectedNode ends as the last one.
					boolean isSelected=selectedId==null? i==0: selectedId.equals(result[i][0]);
					if(isSelected){
						node.setAttribute("isSelected", true);// 设置选中的节点
						selectedNode=node;
						selectedId=result[i][0];
					}
					nodes[i]=node;
				}
				tree.setData(nodes);

				// The grid reads the isSelected attribute as its selection state, which is why
				// setting that attribute elsewhere in this class selects a node.
				if(deptUserTree.getSelectionProperty()==null){
					deptUserTree.setSelectionProperty("isSelected");
				}
				deptUserTree.setData(tree);
				// 设置展开的节点
				deptUserTree.getTree().openFolder(firstNode);
				// This branch runs when the remembered id is absent from the new data. It falls
				// back to the first node and fires click() so listeners hear of the change.
				if(selectedNode==null){
					selectedNode=firstNode;
					selectedNode.setAttribute("isSelected", true);// 设置选中的节点
					selectedId=selectedNode.getAttribute("id");
					click();
					selectedNode.setAttribute("isExpandFlag", true);// 展开的节点
					tree.openFolder(selectedNode);
				}else{
					// 如果选中的节点被折叠则展开				
					openFolder(deptUserTree.getTree(),selectedNode); 
				}
				addMember(deptUserTree);
			}
			
			// 远程服务异常返回
			public void onFailure(Throwable caught) {
				System.out.println("-----------------");
			}			
		});
	}

	/**
	 * 查找Panel
	 */
	public HStack getFindPanel(){
		final DynamicForm dynamicForm=new DynamicForm();
		dynamicForm.setNumCols(2);
		dynamicForm.setWidth(110);
		dynamicForm.setHeight(25);
		final TextItem keywordItem=new TextItem("keyword", I18nMsgUtil.getI18nMsg().DeptUserTree_1());
		keywordItem.setWidth(100);
		keywordItem.setWrapTitle(false);
		keywordItem.addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {
				Integer keyNum=event.getCharacterValue();
				if(keyNum!=null){
					if(KeyCodes.KEY_ENTER==keyNum.intValue()){
						next(keywordItem.getValueAsString());
					}
				}
			}
		});
		dynamicForm.setFields(new FormItem[]{keywordItem});
		Button next=new Button(I18nMsgUtil.getI18nMsg().DeptUserTree_2());
		Button before=new Button(I18nMsgUtil.getI18nMsg().DeptUserTree_3());
		next.setWidth(45);
		before.setWidth(45);
		next.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				next(keywordItem.getValueAsString());
			}
		});
		before.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				before(keywordItem.getValueAsString());
			}
		});
		HStack fromStack=new HStack(5);
		fromStack.setHeight(25);
		fromStack.addMember(dynamicForm);
		fromStack.addMember(next);
		fromStack.addMember(before);
		return fromStack;
	}
	
	
	/**
	 * 向下查找
	 * @param keyword
	 */
	private void next(String keyword){
		// Scans forward from findIndex+1 to the end, then wraps from 0 up to just before
		// findIndex. Example: with 5 nodes, findIndex 3 and matches at 1 and 3, the first loop
		// checks only index 4 and the second finds index 1. The current node is never rechecked,
		// and matching is a case-sensitive contains.
		if(keyword!=null&&nodes!=null&&nodes.length>0){
			for(int i=findIndex+1;i<nodes.length;i++){
				if(nodes[i].getAttribute("name").contains(keyword)){
					if(findIndex>-1&&findIndex<nodes.length){
						nodes[findIndex].setAttribute("isSelected", false);
					}
					nodes[i].setAttribute("isSelected", true);
					openFolder(deptUserTree.getTree(),nodes[i]); // 如果选中的节点被折叠则展开	
					// openFolder runs first so the node's ancestors are open and the node has a
					// row to scroll to.
					deptUserTree.scrollToRow(deptUserTree.getRecordIndex(nodes[i]));
					selectedId=nodes[i].getAttribute("id");
					findIndex=i;
					return;					
				}
			}
			for(int i=0;i<findIndex&&i<nodes.length;i++){
				if(nodes[i].getAttribute("name").contains(keyword)){
					if(findIndex>-1&&findIndex<nodes.length){
						nodes[findIndex].setAttribute("isSelected", false);
					}
					nodes[i].setAttribute("isSelected", true);
					openFolder(deptUserTree.getTree(),nodes[i]); // 如果选中的节点被折叠则展开	
					deptUserTree.scrollToRow(deptUserTree.getRecordIndex(nodes[i]));					
					selectedId=nodes[i].getAttribute("id");
					findIndex=i;
					return;					
				}
			}		
		}
	}
	
	/**
	 * 向上查找
	 * @param keyword
	 */
	private void before(String keyword){
		// Scans backward from findIndex-1 to 0, then wraps from the last node down to findIndex+1.
		// With findIndex -1, the first loop is skipped and the search starts at the last node.
		if(keyword!=null&&nodes!=null&&nodes.length>0){
			for(int i=findIndex-1;i>-1&&i<nodes.length;i--){
				if(nodes[i].getAttribute("name").contains(keyword)){
					if(findIndex>-1&&findIndex<nodes.length){
						nodes[findIndex].setAttribute("isSelected", false);
					}
					nodes[i].setAttribute("isSelected", true);
					openFolder(deptUserTree.getTree(),nodes[i]); // 如果选中的节点被折叠则展开	
					deptUserTree.scrollToRow(deptUserTree.getRecordIndex(nodes[i]));
					selectedId=nodes[i].getAttribute("id");
					findIndex=i;
					return;					
				}
			}
			for(int i=nodes.length-1;i>findIndex;i--){
				if(nodes[i].getAttribute("name").contains(keyword)){
					if(findIndex>-1&&findIndex<nodes.length){
						nodes[findIndex].setAttribute("isSelected", false);
					}
					nodes[i].setAttribute("isSelected", true);
					openFolder(deptUserTree.getTree(),nodes[i]); // 如果选中的节点被折叠则展开	
					deptUserTree.scrollToRow(deptUserTree.getRecordIndex(nodes[i]));
					selectedId=nodes[i].getAttribute("id");
					findIndex=i;
					return;					
				}
			}						
		}		
	}
	
	
	
	/**
	 * 节点点击事件
	 */
	private void click(){
		// Acts on the grid's current selection, so callers must set the selection first.
		TreeNode node=(TreeNode)deptUserTree.getSelectedRecord();
		if(node==null){
			return;
		}
		// A code of exactly "1" sends the id and name to userClickListener and returns. Any other
		// code toggles the folder, tracked in isExpandFlag, and then sends the code and name to
		// deptClickListener.
		if(node.getAttributeAsString("code").equals("1")){
			for(DeptTreeClickListener deptTreeClickListener : deptTreeList){
				// The long division drops the remainder; for example, id 123450007 gives 12345.
				deptTreeClickListener.userClickListener(Long.parseLong(deptUserTree.getSelectedRecord().getAttributeAsString("id"))/10000,
						deptUserTree.getSelectedRecord().getAttributeAsString("name"));
			}
			return;			
		}else{
			if(node.getAttributeAsBoolean("isExpandFlag")){
				deptUserTree.getTree().closeFolder(node);
				node.setAttribute("isExpandFlag", false);
			}else{
				deptUserTree.getTree().openFolder(node);
				node.setAttribute("isExpandFlag", true);				
			}			
		}
		for(DeptTreeClickListener deptTreeClickListener : deptTreeList){
			deptTreeClickListener.deptClickListener(deptUserTree.getSelectedRecord().getAttributeAsString("code"),
					deptUserTree.getSelectedRecord().getAttributeAsString("name"));
		}		
	}
	
	/**
	 * 如果选中的节点被折叠则展开
	 */
	private void openFolder(Tree tree,TreeNode node){
		// Opens the node, then recurses to its parent, so all ancestors open. The walk stops at a
		// node whose id is missing or equals 1.
		if(node.getAttributeAsInt("id")!=null&&node.getAttributeAsInt("id").intValue()!=1){
			node.setAttribute("isExpandFlag", true);// 展开的节点	
			tree.openFolder(node);
			openFolder(tree,tree.getParent(node));
		}		
	}
	
	/**
	 * 添加点击事件监听器
	 */
	public void addDeptTreeClickListener(DeptTreeClickListener deptTreeClickListener){
		// Listeners run in the order they were added, and a listener added twice runs twice.
		deptTreeList.add(deptTreeClickListener);
	}
	
	/**
	 * 移除点击事件监听器
	 */
	public void removeDeptTreeClickListener(DeptTreeClickListener deptTreeClickListener){
		deptTreeList.remove(deptTreeClickListener);
	}
	
	/**
	 * 获取构造的部门树
	 */
	public TreeGrid getDeptUserTree() {
		return deptUserTree;
	}
}
