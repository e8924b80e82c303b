/*
 * Tracks which client machines have reported recently and regularly stamps their database record
 * with the current time. The map holds a counter of check cycles since each machine last reported.
 * updateActiveMachine resets a machine's counter to zero. The run loop calls checkActive once per
 * configured interval. checkActive ages every counter, drops machines that have been silent too
 * long, then updates the time column for the ones that remain. Both methods lock on the map, so
 * reports and checks do not interleave.
 */
package com.welmeria.docsafe.server.background.thread;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.SysConfigUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ActiveMachines implements Runnable {

	/**
	 * Single shared instance, created eagerly; the constructor is private, so getInstance is the
	 * only way to reach it.
	 */
	private static ActiveMachines activeMachines = new ActiveMachines();

	/**
	 * Highest counter a machine may have and still count as active. Traced from a report (0),
	 * checks raise it to 1, 2, then 3, and the fourth check without a new report sees 3 > 2 and
	 * removes it.
	 */
	private static final int MAX_VALUE = 2;

	/** hashMap of machineID / timeout-count. */
	private HashMap<Long, Integer> machines = new HashMap<Long, Integer>();

	private static Logger log = Logger.getLogger(ActiveMachines.class);

	public static ActiveMachines getInstance() {
		return activeMachines;
	}

	private ActiveMachines() {
	}

	@Override
	public void run() {
		try {
			// Waits one full interval before the first check, so clients have time to report after
			// startup.
			Thread.sleep(SysConfigUtil.getSysConfig().getClientnotify() * 1000);
		} catch (Exception e) {
			log.error(e);
		}
		log.info("listening active machines.");
		// Never exits; after any failure it still sleeps one interval before trying again.
		while (true) {
			try {
				checkActive();
				sleepForAWhile();
			} catch (Exception e) {
				sleepForAWhile();
				continue;
			}
		}
	}

	/**
	 * Sleeps for the configured interval in seconds. If interrupted it falls back to a 60-second
	 * sleep, and a second interrupt starts the whole wait again recursively.
	 */
	private void sleepForAWhile() {
		try {
			Thread.sleep(SysConfigUtil.getSysConfig().getClientnotify() * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			try {
				Thread.sleep(60000l);
			} catch (InterruptedException e1) {
				sleepForAWhile();
			}
		}
	}

	@SuppressWarnings("unchecked") 
	protected void checkActive() {
		// Same lock as updateActiveMachine, so a report cannot reset a counter while it is being
		// aged or read.
		synchronized (machines) {
			Iterator iter = machines.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Integer times = (Integer) entry.getValue();
				if (times.intValue() > MAX_VALUE)
					iter.remove();
				else
					entry.setValue(new Integer(times.intValue() + 1));
			}

			// getActiveMachines returns the map's live key set, so it is copied while the lock is
			// held before being passed to the query.
			List activeList = new ArrayList(getActiveMachines());
			// With no active machines, the update and its transaction are skipped entirely.
			if (activeList.size() > 0) {
				Transaction trx = HibernateDataSource.startTransaction();
				try {
					Session session = HibernateDataSource
							.getTransactionSession(trx);
					Query query = session
							.createQuery("update EntityComputer set zjzxzj = :currentTime where id in (:ids)");
					query.setParameter("currentTime", new Date(System
							.currentTimeMillis()));
					query.setParameterList("ids", activeList);
					query.executeUpdate();
				} catch (Exception e) {
					log.error(e);
				} finally {
					try {
						// Commits in every case, including after a failed update.
						HibernateDataSource.commitTransaction(trx);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * update this machine's active time.
	 * 
	 * @param machineID
	 */
	@SuppressWarnings("unchecked") 
	public void updateActiveMachine(Long machineID) {
		if (machineID != null) {
			synchronized (machines) {
				// Zero means reported during the current cycle; a repeat report only resets the
				// count again.
				machines.put(machineID, new Integer(0));
			}
		}
	}

	/**
	 * get the active machines' IDs.
	 */
	public Set<Long> getActiveMachines() {
		// Returns the live key view rather than a copy, so callers see later changes and should
		// hold the map's lock while iterating it.
		return machines.keySet();
	}

	public HashMap<Long, Integer> getMachines() {
		return machines;
	}

	@SuppressWarnings("unchecked") 
	public void setMachines(HashMap machines) {
		this.machines = machines;
	}
	
}
