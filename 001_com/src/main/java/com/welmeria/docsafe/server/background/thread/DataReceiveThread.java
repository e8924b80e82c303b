/*
 * Worker loop that moves received client data from the shared global queue into the database. It
 * handles at most one item per pass and pauses 100 ms between passes. Each item writes itself
 * through its persistence object, tagged with the sending machine's ID.
 */
package com.welmeria.docsafe.server.background.thread;

import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.background.bean.ReceiveData;
import com.welmeria.docsafe.server.util.GlobalPara;

import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * takes received data from the queue one by one and inserts it into the DB.
 * 
 */
public class DataReceiveThread implements Runnable {

	private static Logger log = Logger.getLogger(DataReceiveThread.class);

	/**
	 * Counts loop passes, including passes that found the queue empty, not actual inserts.
	 */
	public static long insertDBCount = 0;

	@Override
	public void run() {
		while (true) {
			try {
				insertDBCount++;

				BlockingQueue<ReceiveData> blockingQueue = GlobalPara.dataReceiveQueue;
				// Checks the size first so take() does not block on an empty queue; the 100 ms
				// sleep then acts as the poll interval.
				if (blockingQueue.size() > 0) {
					ReceiveData receiveData = blockingQueue.take();
					PersistenceObject pObj = receiveData.persistenceObject;
					pObj.insertIntoDB(receiveData.machineID);
				}
				Thread.sleep(100);
			} catch (Exception e) {
				// A failed item is logged and dropped, and the loop continues with the next one.
				log.error("Can't receive content correctly.", e);
			}
		}
	}
		
}
