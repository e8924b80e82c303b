/*
 * Screen for applying whole-disk encryption actions to chosen users: a department tree on the
 * left, a filterable user grid from "sm_strategyallencrypt" in the middle, and a suffix list with
 * an action/model form on the right. Tree clicks replace the department clause in the grid's
 * criteria. A data-arrived handler rewrites the id clause each time data loads, and on the first
 * load adds a clause for the department returned by getDept. Applying gathers the selected uids
 * and suffixes into comma-joined strings, calls applyAllEncrypt remotely, then refilters and logs
 * each selected user. init must run before show, because show uses the tree that init creates.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;
import com.welmeria.docsafe.client.util.CodeUtil;
import com.welmeria.docsafe.client.util.DeptTreeClick;
import com.welmeria.docsafe.client.util.DeptTreeSection;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.client.util.ListGridUtil;
import com.welmeria.docsafe.client.util.MiscUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;
import com.welmeria.docsafe.client.util.WindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全盘加。
 */
public class AllEncrypt extends HLayout implements IMenuPanel,DeptTreeClick {
    /** 左边的部门树 */
	private DeptTreeSection deptTreeSection;
	/** 策略操作操作形 */
	private DynamicForm encryptForm;
    /** 后缀列表 */
	private ListGrid suffGrid;
	/** 用户列表 */
	private ListGrid userGrid;

	/**
	 * Stays true until getDept succeeds, so the department clause is added once; after a failed
	 * call it remains true and the next data arrival asks again.
	 */
	private boolean isFirst=true;
	/** {@inheritDoc} */
	@Override
	public void init() {
		MiscUtil.setProperties(this,"width:100%");
		// Members are added in this order, so the layout reads left to right: tree, users,
		// strategy.
		leftPanelAdd();
		middlePanelAdd();
		rightPanelAdd();
	}

	/** {@inheritDoc}
	 * @see com.welmeria.docsafe.client.systemmgr.IMenuPanel#show() */
	@Override
	public void show() {
		// deptTreeSection is only assigned in leftPanelAdd, so calling show before init throws
		// NullPointerException.
		deptTreeSection.init();
		super.show();
	}
	/** 显示左边的部门树面板。 */
	private void leftPanelAdd() {
    	SectionStack left=new SectionStack();
    	MiscUtil.setProperties(left,"width:22%;height:100%;showResizeBar:true");
    	deptTreeSection = new DeptTreeSection();
        left.setSections(new SectionStackSection[]{ deptTreeSection });
        addMember(left);
        // Registers this panel so deptClickListener receives tree clicks.
        deptTreeSection.addDeptTreeClickListener(this);
	}
	/** 显示中间的用户列表面板。 */
	private void middlePanelAdd(){
        SectionStack middleStack = new SectionStack();
        // width, height
        MiscUtil.setProperties(middleStack,"width:*;height:100%");

        SectionStackSection section = new SectionStackSection();
        // properties
        MiscUtil.setProperties(section,"title:"+I18nMsgUtil.getI18nMsg().AllEncrypt_1()+";expanded:true;canCollapse:false");

        DataSource ds=DataSource.get("sm_strategyallencrypt");
        userGrid = new ListGrid();
        // dataSource, others
        userGrid.setDataSource(ds);
        userGrid.setShowFilterEditor(true);
        userGrid.setWidth("98%");
        userGrid.setHeight100();
        userGrid.setCellHeight(22);
        userGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);

        // These three width-1 columns only carry filter clauses: id with notEqual, and department
        // code by prefix or by exact match.
        ListGridField id = new ListGridField("id","id",1);
        id.setFilterOperator(OperatorId.NOT_EQUAL);
        ListGridField deptcodeStartWith=new ListGridField("deptcodeStartWith","deptcode",1);
        deptcodeStartWith.setFilterOperator(OperatorId.STARTS_WITH);
        ListGridField deptcodeEquals=new ListGridField("deptcodeEquals","deptid",1);
        deptcodeEquals.setFilterOperator(OperatorId.EQUALS);

        ListGridField uid = new ListGridField("uid","uid",100);
        uid.setHidden(true);

    	ListGridField username = new ListGridField("username",I18nMsgUtil.getI18nMsg().common_field_username(),100);
    	username.setShowHover(true);

        ListGridField status = new ListGridField("status",I18nMsgUtil.getI18nMsg().AllEncrypt_2(),70);
        CodeUtil.setCodeMap(status, "strategyallencryptstatus");
        // The filter dropdown offers only status codes "2" to "7", while cells still show every
        // code through the code map.
        LinkedHashMap<String,String> filterMap=new LinkedHashMap<String,String>();
        filterMap.put("2",I18nMsgUtil.getI18nMsg().AllEncrypt_3());
        filterMap.put("3",I18nMsgUtil.getI18nMsg().AllEncrypt_4());
        filterMap.put("4",I18nMsgUtil.getI18nMsg().AllEncrypt_5());
        filterMap.put("5",I18nMsgUtil.getI18nMsg().AllEncrypt_6());
        filterMap.put("6",I18nMsgUtil.getI18nMsg().AllEncrypt_7());
        filterMap.put("7",I18nMsgUtil.getI18nMsg().AllEncrypt_8());
        status.setFilterEditorValueMap(filterMap);

        ListGridField action = new ListGridField("action",I18nMsgUtil.getI18nMsg().AllEncrypt_9(),60);
        CodeUtil.setCodeMap(action, "strategyallencryptaction");

        ListGridField model = new ListGridField("model",I18nMsgUtil.getI18nMsg().AllEncrypt_10(),70);
        CodeUtil.setCodeMap(model, "strategyallencryptmodel");

        ListGridField jxjbh = new ListGridField("machineid",I18nMsgUtil.getI18nMsg().common_field_machineid(),50);
        ListGridField jxjm = new ListGridField("jxjm",I18nMsgUtil.getI18nMsg().common_field_machinename());
        jxjm.setShowHover(true);
        ListGridField ip = new ListGridField("ip",I18nMsgUtil.getI18nMsg().common_field_ip());
        ip.setShowHover(true);

        ListGridField dept=new ListGridField("deptid",I18nMsgUtil.getI18nMsg().common_field_deptname(), 100);
        dept.setShowHover(true);
        DataSource deptDs=DataSource.get("dept");
        dept.setOptionDataSource(deptDs);
        dept.setValueField("id");
        dept.setDisplayField("name");
        // Department filtering is done through the tree, not the filter editor.
        dept.setCanFilter(false);
        ListGridUtil.setListGridFieldAlignLeft(username,status,action,model,jxjbh,jxjm,ip,dept);
        userGrid.setFields(new ListGridField[] { id,deptcodeStartWith,deptcodeEquals,uid,username,status,action,model,jxjbh,jxjm,ip,dept });
        userGrid.addDataArrivedHandler(new DataArrivedHandler() {

            @Override
            public void onDataArrived(DataArrivedEvent event) {
                // Each time data arrives, every clause on "id" is removed and replaced by id
                // notEqual the current time. The first fetch asked for id equals a time value, so
                // after this swap the editor filters are no longer bound to that single id.
                final Criteria criteria=userGrid.getFilterEditorCriteria();
                Map<String,Object> tmap=new HashMap<String,Object>();
                tmap.put("value",System.currentTimeMillis());
                tmap.put("fieldName", "id");
                tmap.put("operator", "notEqual");
                // This assumes AdvancedCriteria whose "criteria" attribute holds a list of clause
                // maps, as built at the end of middlePanelAdd.
                final List<Map> criList=JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria"));
                List<Map> tlist=new ArrayList<Map>();
                for (Map map : criList) {
                    if(map.get("fieldName")!=null && map.get("fieldName").toString().equals("id")) {
                        tlist.add(map);
                    }
                }
                // Matches are collected first and removed afterwards, because removing while
                // iterating the same list would throw ConcurrentModificationException.
                for (Map temp : tlist) {
                    criList.remove(temp);
                }
                criList.add(tmap);
                if (isFirst) {
	                // Asynchronous: the write-back below runs before this callback. The callback
	                // later appends to the same criList, so it keeps the new id clause.
	                DocSafeRemoteService.Util.getInstance().getDept(new AsyncCallback<String[][]>() {
	                    /** {@inheritDoc} */
	                    @Override
	                    public void onSuccess(String[][] result) {
	                        Map<String,Object> map=new HashMap<String,Object>();
	                        // Assumes at least one row with six or more columns; a shorter result
	                        // throws inside the callback and isFirst stays true.
	                        map.put("value",result[0][5]); // deptcode
	                        map.put("fieldName", "deptcodeStartWith");
	                        map.put("operator", "startsWith");
	                        criList.add(map);
	                        criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criList.toArray()));
	                		userGrid.setFilterEditorCriteria(criteria);
	                        isFirst=false;
                            // This fetch fires the handler again. Because isFirst is now false,
                            // that second pass only swaps the id clause.
                            userGrid.filterByEditor();
	                    }
		
	                    /** {@inheritDoc} */
	                    @Override
	                    public void onFailure(Throwable caught) {
	                    	// Nothing is shown to the user, and the grid keeps its filter without
	                    	// a department clause.
	                    	System.out.println("-----------------");
	                    }
	                });
                }
        		// Runs on every arrival, so the filter editor always shows the rewritten id
        		// clause.
        		criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criList.toArray()));
        		userGrid.setFilterEditorCriteria(criteria);
            }
        });

        // First load: an AND of one clause, id equals the current time. The data-arrived handler
        // relies on this "criteria" list shape.
        Criteria criteria=new Criteria();
        criteria.setAttribute("_constructor", "AdvancedCriteria");
        criteria.setAttribute("operator", "and");
        List<Map> criList=new ArrayList<Map>();
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("value",System.currentTimeMillis());
        map.put("fieldName", "id");
        map.put("operator", "equals");
        criList.add(map);
        criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criList.toArray()));
        userGrid.filterData(criteria);

        section.setItems(new Canvas[] { userGrid });
        middleStack.setSections(new SectionStackSection[] { section });
        addMember(middleStack);
	}
	/** 显示右边的策略面板。 */
	private void rightPanelAdd() {
        SectionStack rightStack = new SectionStack();
        // width, height
        MiscUtil.setProperties(rightStack,"width:170;height:100%");

        SectionStackSection section = new SectionStackSection();
        // properties
        MiscUtil.setProperties(section,"title:"+I18nMsgUtil.getI18nMsg().AllEncrypt_11()+";expanded:true;canCollapse:false");

        VStack main=new VStack(10);
        MiscUtil.setProperties(main,"width:100%;height:100%;");
        encryptForm= new DynamicForm();
        encryptForm.setWrapItemTitles(false);
        encryptForm.setNumCols(2);
        MiscUtil.setProperties(encryptForm,"width:95%;height:50;");

        SelectItem action=new SelectItem("action",I18nMsgUtil.getI18nMsg().AllEncrypt_12());
        MiscUtil.setProperties(action,"width:100");
    	CodeUtil.setCodeMap(action, "strategyallencryptaction");
        // The defaults 1 and 2 are codes from the action and model code maps.
        action.setDefaultValue(1);
        SelectItem model=new SelectItem("model",I18nMsgUtil.getI18nMsg().AllEncrypt_10());
        MiscUtil.setProperties(model,"width:100");
    	CodeUtil.setCodeMap(model, "strategyallencryptmodel");
        model.setDefaultValue(2);

	    encryptForm.setFields(new FormItem[] {action,model});

	    // 应用策略
	    IButton applyButton = new IButton();
	    MiscUtil.setProperties(applyButton, "title:"+I18nMsgUtil.getI18nMsg().AllEncrypt_13()+";width:60;");
		applyButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				applyStrategy();
			}
		});

		// The outer stack holds three sub-stacks, 30%, flexible and 30% wide, so the apply button
		// in the middle one sits near the centre.
		HStack buttonStack = new HStack(5);
		HStack buttonStack1 = new HStack(5);
		HStack buttonStack2 = new HStack(5);
		HStack buttonStack3 = new HStack(5);

		MiscUtil.setProperties(buttonStack1, "width:30%;height:30;");
		MiscUtil.setProperties(buttonStack2, "width:*;height:30;");
		MiscUtil.setProperties(buttonStack3, "width:30%;height:30;");
		buttonStack.addMember(buttonStack1);
		buttonStack.addMember(buttonStack2);
		buttonStack.addMember(buttonStack3);

		buttonStack2.addMember(applyButton);

		// Order in the vertical stack is suffix list, then the action/model form, then the button
		// row.
		main.addMember(initSuffListGridListPanel());
		main.addMember(encryptForm);
		main.addMember(buttonStack);

        section.setItems(new Canvas[] { main });
        rightStack.setSections(new SectionStackSection[] { section });
        addMember(rightStack);
    }

    /**
     * 初始化扩展名列表。
     *
     * @return 面板
     */
    private HLayout initSuffListGridListPanel() {
        HLayout panel = new HLayout();
        MiscUtil.setProperties(panel,"width:155;height:300;");
        final DataSource fds = DataSource.get("sm_strategyallencryptsufflist");

        suffGrid = new ListGrid();
        suffGrid.setDataSource(fds);
        suffGrid.setWidth100();
        suffGrid.setHeight(270);
        suffGrid.setShowAllRecords(true);
        suffGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
        // The suffix list loads itself when drawn, apart from the user grid's criteria handling.
        suffGrid.setAutoFetchData(true);
        ListGridField f1 = new ListGridField("name", I18nMsgUtil.getI18nMsg().AllEncrypt_14());
        suffGrid.setFields(new ListGridField[] { f1 });

        HLayout folderH2 = new HLayout();
        folderH2.setWidth100();
        folderH2.setHeight(20);

        ImgButton add1 = MiscUtil.createImgButton("icon_add.gif", I18nMsgUtil.getI18nMsg().common_add(), new ClickHandler() {
            /** {@inheritDoc} */
            @Override
            public void onClick(ClickEvent event) {
                ListGridRecord record=new ListGridRecord();
                // Add passes a new empty record with the flag true; edit passes the selected
                // record with false.
                StrategyAllEncryptSuffEditDialog dialog = new StrategyAllEncryptSuffEditDialog(record, "sm_strategyallencryptsufflist",suffGrid,true);
                dialog.show();
            }
        });

        ImgButton edit=MiscUtil.createImgButton("icon_edit.gif", I18nMsgUtil.getI18nMsg().common_modify(), new ClickHandler() {
            /** {@inheritDoc} */
            @Override
            public void onClick(ClickEvent event) {
                ListGridRecord selectedRecord = suffGrid.getSelectedRecord();
                if (selectedRecord == null) {
                    SC.say(I18nMsgUtil.getI18nMsg().common_modify_choose());
                    return;
                }
                StrategyAllEncryptSuffEditDialog dialog = new StrategyAllEncryptSuffEditDialog(selectedRecord, "sm_strategyallencryptsufflist",suffGrid,false);
                dialog.show();
            }
        });
        ImgButton delete = MiscUtil.createImgButton("icon_del.gif", I18nMsgUtil.getI18nMsg().common_delete(), new ClickHandler() {
            /** {@inheritDoc} */
            @Override
            public void onClick(ClickEvent event) {
                ListGridRecord selectedRecord = suffGrid.getSelectedRecord();
                if (selectedRecord == null) {
                    SC.say(I18nMsgUtil.getI18nMsg().common_delete_choose());
                    return;
                }
                // The selected suffix is removed at once through the data source, with no
                // confirmation.
                fds.removeData(selectedRecord);
            }
        });

        HLayout toolbarLayout2 = new HLayout();
        toolbarLayout2.setAlign(Alignment.RIGHT);
        toolbarLayout2.setWidth("100%");
        toolbarLayout2.setHeight100();
        toolbarLayout2.setStyleName("OVERFLOWy");
        toolbarLayout2.setMembersMargin(6);
        // add it, edit it, del it
        toolbarLayout2.addMember(add1);
        toolbarLayout2.addMember(edit);
        toolbarLayout2.addMember(delete);
        folderH2.addMember(toolbarLayout2);					// 内嵌层2

    	VLayout v2=new VLayout();
    	v2.setWidth100();
    	v2.setHeight100();
    	v2.setBorder("1px solid #c2c5c9");
    	v2.addMember(folderH2);
    	v2.addMember(suffGrid);
        Window window = WindowUtil.createWindow(I18nMsgUtil.getI18nMsg().AllEncrypt_15(), v2, "155", "300", 0, 0);
        panel.addMember(window);

        return panel;
    }

	/** {@inheritDoc} */
	@Override
	public void deptClickListener(String deptCode, String deptName, boolean isContainChild) {
		// Clicks before the grid has any editor criteria are ignored.
		Criteria criteria=userGrid.getFilterEditorCriteria();
		if (criteria==null) {
			return;
		}
		List<Map> criList=JSOHelper.convertToList(criteria.getAttributeAsJavaScriptObject("criteria"));
		if (criList!=null) {
			List<Map> tlist=new ArrayList<Map>();
			for (Map map : criList) {
				// Clauses on other fields are kept. Both department clause kinds, and any clause
				// with no fieldName, are removed.
				if(map.get("fieldName")!=null && (!map.get("fieldName").toString().equals("deptcodeStartWith")&&!map.get("fieldName").toString().equals("deptcodeEquals"))) {
					continue;
				}
				tlist.add(map);
			}
			for (Map temp : tlist) {
				criList.remove(temp);
			}

		    Map<String,Object> map=new HashMap<String,Object>();
		    map.put("value",deptCode);
		    // For example, clicking code "0102" with children included adds startsWith "0102",
		    // which also matches "010203"; without children only "0102" matches.
		    if (isContainChild) {
			    map.put("fieldName", "deptcodeStartWith");
			    map.put("operator", "startsWith");
		    } else {
			    map.put("fieldName", "deptcodeEquals");
			    map.put("operator", "equals");
		    }
		    criList.add(map);
		    criteria.setAttribute("criteria", JSOHelper.convertToJavaScriptArray(criList.toArray()));
		    // filterData applies the criteria directly. The data-arrived handler then runs again
		    // and rewrites the id clause.
		    userGrid.filterData(criteria);
		}
	}

	/**
	 * 应用策略。
	 */
	private void applyStrategy() {
		// The action and model codes are kept final so the success callback can log them.
		final String action=encryptForm.getValueAsString("action");		// 操作
		final String model=encryptForm.getValueAsString("model");		// 模式

		String uid="";
    	// Example: selecting users with uid "a" and "b" builds "a,b,", and the trailing comma is
    	// then cut to give "a,b". With no selection the user gets a message and nothing is sent.
    	for (Record record : userGrid.getSelection()) {
    		uid+=record.getAttributeAsString("uid")+",";
        }
    	if (uid.length()>0) {
    		uid=uid.substring(0,uid.length()-1);
    	} else {
    		SC.say(I18nMsgUtil.getI18nMsg().AllEncrypt_16());
    		return;
    	}
		String suff="";
    	// Action "3" needs no suffixes and sends an empty suff string. Every other action needs at
    	// least one selected suffix.
    	if (!action.equals("3")) {
        	for (Record record : suffGrid.getSelection()) {
        		suff+=record.getAttributeAsString("name")+",";
            }
        	if (suff.length()>0) {
        		suff=suff.substring(0,suff.length()-1);
        	} else {
        		SC.say(I18nMsgUtil.getI18nMsg().AllEncrypt_17());
        		return;
        	}
    	}
    	DocSafeRemoteService.Util.getInstance().applyAllEncrypt(uid, suff, action, model, new AsyncCallback<Void>() {
    		// On failure the grid is not refreshed and nothing is logged.
    		public void onFailure(Throwable caught) {}
    		public void onSuccess(Void result) {
    			SC.say(I18nMsgUtil.getI18nMsg().common_excute_success());
    			userGrid.filterByEditor();
    			// Logs one entry for each user still selected in the grid, with that user's name
    			// and the applied action and model.
    			for (Record record : userGrid.getSelection()) {
    				SysLogUtil.applyAllEncryptLog(record.getAttributeAsString("username"),action,model);
    			}
    		}
    	});
	}

	/**
	 * This panel takes no parameters, so any passed in are ignored.
	 */
	@Override
	public void setParams(Object... params) {		
	}
}
