/*
 * Receives compressed batches of records from client machines and writes them to the database.
 * service first turns the request away if the license is history-query only, if a trial is past
 * its log cap, or if the shared receive queue is nearly full. Otherwise it inflates the
 * zlib-format body and passes the bytes to receiveData. receiveData walks length-prefixed records:
 * the first is the machine ID, and each later one goes to readAndPaserXML, which parses it with
 * DataDigester and inserts it through synExecute. The client gets an XML reply with status "1" on
 * success or "0" on overload or failure.
 */
package com.welmeria.docsafe.server.background.servlet;

import com.welmeria.docsafe.server.background.DataDigester;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.background.bean.ReceiveData;
import com.welmeria.docsafe.server.license.LicenseManager;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.GlobalPara;
import com.welmeria.docsafe.server.util.I18nUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.BlockingQueue;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataReceiveServlet extends HttpServlet {
	private static Logger log = Logger.getLogger(DataReceiveServlet.class);
	/**
	 * Both license flags are read once, when the class is initialized, and are not read again
	 * while the class stays loaded.
	 */
	private static boolean isTrial = LicenseManager.isTrialVersion();
	private static boolean isHistoryQuery = LicenseManager.isHistoryQueryVersion();
	private static long receiveLogCount = 0;
	private String ip;
	
	protected void service(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		if(isHistoryQuery){
			return;
		}
		
		if (isTrial && GlobalPara.getInstance().getLogCount()+receiveLogCount>GlobalPara.MAXLOGCOUNT) {
			return;
		}
		
	   ZipInputStream zipInputStream = null; 
	   ServletOutputStream outputStream = null;
	   try {
		   ip = request.getRemoteAddr();
		   response.setCharacterEncoding("utf-8");
		   outputStream = response.getOutputStream();
		   
		   // 服务的内部队列缓冲区不得大于200000
		   if (GlobalPara.dataReceiveQueue.size() > 199900) {
			   // Overload reply: status "0" is sent once the shared queue holds more than 199900
			   // entries, before any of the body is read.
			   outputStream.write(DocsafeUtility.getReturnXml("0",I18nUtil.getI18NString("DataReceiveServlet_service_outof_length")).getBytes());
			   return;
		   }
		   
		   try {
				InflaterInputStream inflaterIn = new InflaterInputStream(request.getInputStream());
				ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(1024);
				//解压数据
				int i=1024;
				byte[] buf = new byte[i];
				while ((i = inflaterIn.read(buf, 0, i)) > 0) {
					outBuffer.write(buf, 0, i);
				}
				System.out.println(":"+outBuffer.toByteArray().length);
				byte[] data = outBuffer.toByteArray();
				// Segments are inserted into the database inside this call, so the success reply
				// is written only after every segment has been handled; a parse or insert error in
				// one segment is only logged and still ends in status "1".
				this.receiveData(data);
		   }catch(Exception e){
			   //解压文件失败
			   System.out.println(e);
			   outputStream.write(DocsafeUtility.getReturnXml("0",I18nUtil.getI18NString("DataReceiveServlet_service_wrong")).getBytes());
			   return;
		   }
		   outputStream.write(DocsafeUtility.getReturnXml("1",I18nUtil.getI18NString("DataReceiveServlet_service_ok")).getBytes());
	   } catch(Exception e) {
		   System.out.println(e);
		   outputStream.write(DocsafeUtility.getReturnXml("0",I18nUtil.getI18NString("DataReceiveServlet_service_wrong")).getBytes());
	   } finally {
		   if (outputStream != null) outputStream.close();
	   }
	}

	
	/**
	 * Each record is a 4-byte length, decoded by DocsafeUtility.bytes2Int, followed by that many
	 * bytes. Example: an 8-byte machine ID and a 100-byte XML segment make 116 bytes. At index 0
	 * the ID is read from bytes 4..11; at index 12 the segment is passed as offset 16, length 100;
	 * index then becomes 116 and the loop stops. A trailing remainder of 4 bytes or fewer is
	 * ignored.
	 */
	protected void receiveData(byte[] data) throws IOException{
		int totalLength = data.length;
		String machineID=null;
		for(int index=0;totalLength-index>4;){
			int[] bytes=new int[4];
			for(int i =0;i<bytes.length;++i){
				bytes[i]=data[index+i] &0xFF;
			}
			int length=DocsafeUtility.bytes2Int(bytes);
			// A negative length throws, and service answers it with status "0"; segments already
			// inserted stay in the database.
			if(length<0){
				throw new IOException("Invalid record length: " + length);
			}
			if(index==0){
				// 获取机器码
				machineID = new String(data,4,length,"utf-8").toUpperCase();
			}else{
				// 分析执行每段XML
				this.readAndPaserXML(data,index+4, length, machineID);
			}
			index=index+4+length;
		}
	}
	
	/*
	 * 直接读取完某段XML放入工厂模式，解析后直接入库
	 */
	protected void readAndPaserXML(byte[] data,int beginIndex,int length, String machineID) {
		try{
			String nextXMLString=new String(data,beginIndex,length,"utf-8");
			System.out.println("machineID :" + machineID);
			System.out.println("XML : \n" + nextXMLString);
		    // 根据模式取得的对象
		    DataDigester digester = new DataDigester();
		    // Each segment is parsed on its own, so a malformed one is logged in the catch below
		    // and the remaining segments are still processed.
		    PersistenceObject pObj = (PersistenceObject)digester.parse(new StringReader(nextXMLString));
		    int number = GlobalPara.dataReceiveQueue.size();
		    this.synExecute(pObj, machineID);
		}catch(Exception e){
			// 异常堆栈记录到log4j
			log.error("Can't receive content correctly.", e);
		}
	}
	
	/*
	 * 放入接收队列
	 */
	private void putIntoQueue(PersistenceObject pObj, String machineID) {
		BlockingQueue<ReceiveData> queue = GlobalPara.dataReceiveQueue;
		ReceiveData receiveData = new ReceiveData();
		receiveData.ip = ip;
		receiveData.persistenceObject = pObj;
		receiveData.machineID = machineID;
		queue.add(receiveData);
	}

	private void synExecute(PersistenceObject pObj, String machineID) {
		try {
			pObj.insertIntoDB(machineID);
		} catch (Exception e) {
			log.error("Can't receive content correctly.", e);
		}
	}

}
