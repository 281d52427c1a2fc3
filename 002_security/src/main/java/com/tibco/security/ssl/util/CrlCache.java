package com.tibco.security.ssl.util;

import java.security.cert.X509CRL;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This singleton class provides utility methods to cache recently fetched X509CRLs.
 */
public class CrlCache {

	private CrlCache() {
	}

	private static final Logger LOGGER = LoggerFactory.getLogger("com.tibco.security.ssl");
	private final Timer timer = new Timer(true);
	// Maximum number of crls to be stored in cache
	private static final int maxCacheSize = Integer.getInteger("com.tibco.security.crl.cache.size", 1000);
	private final Map<String, X509CRL> crlMap = new ConcurrentHashMap<String, X509CRL>();

	/**
	 * Expiry is worked out from the current time on every call, not fixed when the crl is stored.
	 * With nextUpdate two hours away the result is now plus two hours; with nextUpdate three days
	 * away, or no nextUpdate at all, it is now plus 24 hours.
	 */
	static long expiryTime(X509CRL crl) {
		Date nextUpdate = crl.getNextUpdate();
		// A crl is cached for at most one day, or until its nextUpdate date if that comes sooner
		long dayFromNow = new Date().getTime() + (24 * 60 * 60 * 1000);
		return nextUpdate == null ? dayFromNow : Math.min(nextUpdate.getTime(), dayFromNow);
	}

	private final PriorityQueue<X509CRL> crlQueue = new PriorityQueue<X509CRL>(Comparator.comparingLong(crl->expiryTime(crl)));
	private static volatile CrlCache instance;

	/**
	 * Returns singleton CrlCache instance.
	 *
	 * @return CrlCache instance
	 */
	public static CrlCache getInstance() {
		// Double-checked locking relies on instance being volatile so that no thread sees a partly
		// built cache.
		if(instance == null) {
			synchronized (CrlCache.class) {
				if(instance == null) {
					instance = new CrlCache();
				}
			}
		}
		return instance;
	}

	/**
	 * Adds a crl to the cache keyed using uri provided as parameter.
	 * Maximum size of the cache is based on constant maxCacheSize and after reaching that size,
	 * the crl expiring soonest will be deleted from the cache.
	 *
	 * @param key specified uri
	 * @param crl the crl to be stored in the cache
	 */
	public synchronized void addCrl(String key, X509CRL crl) {
		// At the size limit the soonest-expiring crl is evicted before the new one goes in, so the
		// map never grows past maxCacheSize.
		if(crlMap.size() == maxCacheSize) {
			X509CRL evicted = crlQueue.poll();
			deleteX509Crl(evicted);
			LOGGER.debug("Maximum crl cache size reached, Hence deleting crl in cache. " + evicted);
		}
		crlMap.put(key, crl);
		crlQueue.offer(crl);
		ExpiryTask task = new ExpiryTask(crl);
		// Timer runs a task whose date has already passed straight away, so a crl whose nextUpdate
		// is over is dropped almost at once.
		timer.schedule(task, new Date(expiryTime(crl)));
	}

	/**
	 * Returns crl for the uri specified as input parameter.
	 *
	 * @param key uri for which X509CRL is being fetched
	 */
	public synchronized X509CRL getCrl(String key) {
		X509CRL crl = crlMap.get(key);
		// Expiry is checked again on read, so a crl is never returned after its expiry even if the
		// timer task has not run yet.
		if(crl != null && expiryTime(crl) < System.currentTimeMillis()) {
			deleteX509Crl(crl);
			crl = null;
		}
		return crl;
	}

	/**
	 * Deletes X509CRL from the cache.
	 *
	 * @param crl crl to be deleted from the cache
	 */
	public synchronized void deleteX509Crl(X509CRL crl) {
		// The map is keyed by uri, so removal goes by value; this drops one mapping that holds
		// this crl.
		crlMap.values().remove(crl);
		crlQueue.remove(crl);
	}

	/**
	 * This class is used to delete corresponding X509CRL instance from the cache crlMap and crlQueue after
	 * crl expiry is reached.
	 */
	class ExpiryTask extends TimerTask {
		X509CRL crl;
		public ExpiryTask(X509CRL crl) {
			this.crl = crl;
		}

		/**
		 * Locks the single cache instance, the same monitor the synchronized methods use, so
		 * removal cannot interleave with addCrl or getCrl.
		 */
		@Override
		public void run() {
			// Synchronized on the cache instance, will delete the respective X509CRL from cache crlQueue and crlMap
			synchronized (CrlCache.instance) {
				crlMap.values().remove(crl);
				crlQueue.remove(crl);
			}
		}
	}
}
