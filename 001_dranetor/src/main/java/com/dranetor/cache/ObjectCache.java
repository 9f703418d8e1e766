package com.dranetor.cache;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/** A simple cache based on java.util.Hashtable used for temporary storage of data.
  */

public class ObjectCache {
    private int memoryLimit            = 0;
    private int maxEntries             = 10;
    private Hashtable entries          = new Hashtable();
    private CleanupThread cleaner      = null;
    private long defaultTimeout        = 30000L;
	private CacheConfig defaultPolicy  = new CacheConfig();
	private long totalSize             = 0;

    /** Creates a new instance of ObjectCache */

    public ObjectCache() {
		// Policy ages are in minutes (put multiplies by 60 * 1000), so the default is 30 minutes,
		// i.e. 1,800,000 ms.
		defaultPolicy.setMaxAge(30L);
    }

    /** Add an object to the cache using the requested key.
      * If there is already an item with that key the existing entry will be replaced */
    public synchronized void put(String key, Object obj, CacheConfig policy) {
		int oldSize      = 0;

		if (policy == null) {
			policy = this.defaultPolicy;
		}

		int size       = policy.getSize();
		int priority   = policy.getPriority();
		long maxAge    = policy.getMaxAge();

		Entry entry = (Entry)entries.get(key);

		if (entry == null) {
			entry = new Entry();
			entries.put(key, entry);
		} 
		else {
			oldSize = entry.size;
		}
      
		entry.value      = obj;
		entry.lastAccess = currentTime();
		// Converts minutes to milliseconds, e.g. 30 becomes 1,800,000. A negative value stays
		// negative, so the entry never expires.
		entry.maxAge     = maxAge * 60 * 1000;
		entry.size       = size;
		entry.priority   = priority;

		// Replacing an entry swaps its old size for the new one, e.g. replacing size 5 with size 8
		// adds 3 to the total.
		totalSize = totalSize - oldSize + size;

      // Have we now exceeded the MemoryLimit or the maximum number of entries
      //
      // If so then the purge method must be called to get things
      // back within the limits
      //
      if ((this.maxEntries < entries.size()) ||
		    ((this.memoryLimit > 0) && (this.memoryLimit < totalSize))) {
			// Only expired entries are removed here, so the cache can still be over either limit
			// after this call.
			this.purge(true, true);
      }

      // Do we need to create the cleanup thread
      // (this happens when the cache changes from being empty to containing at least one item)
      //
      if (cleaner == null) {
			// Created lazily on the first put and dropped by purge when the cache empties, so a
			// later put starts a new thread.
			cleaner = new CleanupThread(this, this.defaultTimeout);
			synchronized (cleaner) {
				// setDaemon must come before start, because Thread throws
				// IllegalThreadStateException once the thread is running. As a daemon it does not
				// keep the JVM alive.
				cleaner.setDaemon(true);
				cleaner.start();
			}
      }
    }

	private boolean isExpired(Entry entry) {
		long age     = entry.getAge();
		long maxAge  = entry.maxAge;
		
		// A negative maxAge means the entry never expires. A maxAge of 0 makes the entry expire at
		// the first purge.
		boolean result = maxAge >= 0 && age >= maxAge;
		
		if (! result) { return false; }
		
		// Some objects implement a method that allow to check if they should be cleared
		if (entry.value instanceof Disposable) {
			// A Disposable value can keep an expired entry in the cache by answering false.
			return ((Disposable) entry.value).isReadyToDispose();
		}
		return true;
	}

    /** Remove expired entries from the cache, or all entries when removeExpiredOnly is false */
    synchronized void purge(boolean force, boolean removeExpiredOnly) {
		ObjectCache objectCache  = null;
		
		Enumeration e = entries.keys();
		while (e.hasMoreElements()) {
			Object key =  e.nextElement();

			Entry entry = (Entry) entries.get(key);
			if (entry == null) {
				continue;
			}
			
			if (removeExpiredOnly) {
			
				if (isExpired(entry))  {
					disposeValue(entry.value);
					entries.remove(key);
					totalSize -= entry.size;
				}
				else {
				
					// If a sub entry might have expired entries recursively call purge on it
					if (entry.value instanceof ObjectCache) {
						objectCache = (ObjectCache) entry.value;
						if (objectCache != null) {
							// Nested caches are purged with the same flags, so their expired
							// entries go as well.
							objectCache.purge(force, removeExpiredOnly);
						}
					}
					
				}
			}
			else {
				disposeValue(entry.value);
				entries.remove(key);
				totalSize -= entry.size;
			}
		}

		// Empty; do we need to stop the cleanup thread to save memory
		// (this happens when the cache changes from containing at least one item to being empty)
		//
		if (entries.size() == 0) {
			if (this.cleaner != null) {
				// The thread is told to stop and the reference is cleared, so the next put creates
				// a fresh cleaner.
				this.cleaner.setStopRequested(true);
				this.cleaner = null;
			}
		}
    }
    
    /** clear all entries from the cache  */
    public void clear() {
	    purge(false, false);	
    }
    
    private void disposeValue(Object obj) {
		if (obj instanceof Disposable) {
			((Disposable)obj).dispose();
		}
    }

    /** creates a CacheView of this cache */
    public ObjectCache createView() {
	    return new CacheView(this);	
    }

	protected void finalize() throws Throwable {
		// Runs through purge, so Disposable values are disposed when the cache is collected.
		this.clear();
	}
    
    
    /** Retrieve an object from the cache using the key value and update the last access date/time */
    public synchronized Object get(String key) {
		Entry entry = (Entry) entries.get(key);
		if (entry != null) {
			entry.lastAccess = currentTime();
			return entry.value;
		}

		return null;
    }
    
    /** Returns the default timeout in milliseconds */
    public synchronized long getDefaultTimeout() {
	    return defaultTimeout;
    }

    /** Returns the maximum number of entries that may be in the cache */
    public synchronized int getMaxEntries() {
	    return maxEntries;
    }
    
    /** Returns the memory limit of the cache */
    public synchronized int getMemoryLimit() {
	    return memoryLimit;
    }
    
    
    /** Returns the current time in msec */
    private static long currentTime() {
		// Milliseconds since the epoch, the same scale as lastAccess and maxAge.
		Calendar cal = new GregorianCalendar();
		Date date = cal.getTime();
		return date.getTime();
    }
    
    /** Remove an existing entry from the cache */
    public synchronized void remove(String key) {
	
		Entry entry = (Entry) entries.get(key);
		if (entry != null) {
	    	entries.remove(key);
			totalSize -= entry.size;
			disposeValue(entry.value);
		}
    }

    /** Sets the default timeout in milliseconds that is handed to the cleanup thread */
    public synchronized void setDefaultTimeout(long value) {
	    defaultTimeout = value;
    }


	/** Sets the maximum number of entries that may be in the cache.
	  * If the cache already holds more entries, expired entries are purged. */
	public synchronized void setMaxEntries(int value) {
		this.maxEntries = value;
		if (value < entries.size()) {
			// Only expired entries are purged, so the count can stay above the new limit.
			this.purge(false, true);
		}

	}


	/** Sets the memory limit for the cache. */
	public synchronized void setMemoryLimit(int value) {
		this.memoryLimit = value;
		if (totalSize > this.memoryLimit) {
			this.purge(false, true);
		}

	}
	
	
	class Entry {
		Object value          = null;
		long lastAccess       = 0;
		long maxAge           = 0;
		int size              = 0;
		int priority          = 0;
		boolean pinned        = false;

		long getAge() {
			long age  = 0;
			long now  = currentTime();
			
			if (now < lastAccess) {
                // If the clock reads earlier than the last access, the age comes out close to
                // Long.MAX_VALUE, so the entry counts as expired.
                age = Long.MAX_VALUE - lastAccess + now;
			}
			else {
				age = now - lastAccess;
			}
			
			return age;
		}
	}
}
