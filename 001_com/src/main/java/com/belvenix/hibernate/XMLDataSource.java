/*
 * Answers every fetch with the same list of maps, built once from the XML file found through
 * DirPath.getTemplateEncrypt() and kept in a static field shared by all instances and by static
 * callers. Each child of the root element becomes one map: the text of its leaf elements is stored
 * under their names, plus an "id" for its position. init() loads the list early, and executeFetch
 * returns whatever getProcessList gives.
 */
package com.belvenix.hibernate;

import com.belvenix.datasource.BasicDataSource;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.welmeria.docsafe.server.util.DirPath;
import com.welmeria.docsafe.server.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@SuppressWarnings("unchecked")
public class XMLDataSource extends BasicDataSource {
	
	/**
	 * Null until the first successful parse, and set back to null when parsing fails.
	 */
	private static List processList;

	public DSResponse executeFetch(DSRequest request) throws Exception {
		
		List processList = getProcessList();
		DSResponse dsResponse = new DSResponse();
		dsResponse.setDataSource(this);
		dsResponse.setSuccess();
		// The request's criteria and paging are ignored, so the whole list is returned every time;
		// an empty list gives an end row of -1.
		dsResponse.setTotalRows(processList.size());
		
		dsResponse.setStartRow(0);
		dsResponse.setEndRow(processList.size()-1);
		
		dsResponse.setData(processList);
				
		return dsResponse;
	}
	
	@Override
	public void init(Map theConfig, DSRequest drs) throws Exception {
		super.init(theConfig, drs);
		getProcessList();
	}
	
	/**
	 * 模板中的进程列表（也供RPC服务导入模板进程）
	 */
	public static synchronized List getProcessList() {
		// The list is set before reading; if the file fails to parse it is cleared so the
		// next call reads it again.
		if(processList == null){
			processList = new ArrayList();
			//开始读入XML文件
			SAXReader reader = new SAXReader();
			Document doc;
			try {
				doc = reader.read(new File(DirPath.getTemplateEncrypt()));
				int index = 0;
				for(Iterator iterator = doc.getRootElement().elementIterator();iterator.hasNext();) {
					Map process = new HashMap();
					readChild(process,(Element)iterator.next());
					// Uses the size before the add, so ids run 0, 1, 2 in document order.
					process.put("id",processList.size());
					processList.add(process);
				}
			} catch (DocumentException e) {
				e.printStackTrace();
				processList = null;
				// The caller gets an empty list rather than null, while the cleared field makes
				// the next call parse again.
				return new ArrayList();
			}	
		}
		return processList;
	}
	
	
	/**
	 * Walks the tree depth-first and puts every leaf into the one flat map, so a leaf met later
	 * with the same name overwrites an earlier one.
	 */
	private static void readChild(Map process,Element element){
		if(element.elements().size() != 0){ //还有子节点
			for(Iterator iterator = element.elementIterator();iterator.hasNext();) {
				Element type = (Element)iterator.next();
				readChild(process, type);
			}
		}else{//没有子节点表示加入到Map中
			// For a leaf under an "ls" element, the key is the element above "ls". For example,
			// <a><ls><v>x</v><v>y</v></ls></a> gives a="x;y". After the first value, empty ones
			// are skipped.
			if("ls".equals(element.getParent().getName()) && !element.getParent().getParent().isRootElement()){//如果该元素是数值列表
				if(process.get(element.getParent().getParent().getName()) == null){
					process.put(element.getParent().getParent().getName(), element.getStringValue());
				}else{
					String s = (String) process.get(element.getParent().getParent().getName());
					if(!Utility.isNull(element.getStringValue()))
						process.put(element.getParent().getParent().getName(), s + ";" + element.getStringValue());
				}
			}else{
				process.put(element.getName(), element.getStringValue());
			}
		}
	}


}
