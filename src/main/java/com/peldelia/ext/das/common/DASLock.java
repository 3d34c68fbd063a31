/*
 * Exposes one process-wide fair read/write lock through static calls; the private constructor
 * means it is only used statically, and every lock call must be paired with its unlock on the same
 * thread.
 */
package com.peldelia.ext.das.common;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 全局公平读写锁
 * 
 */
public class DASLock {
	
	private DASLock(){
		
	}
	
	/**
	 * Fair mode hands the lock out in roughly arrival order, so a steady stream of readers cannot
	 * starve a waiting writer.
	 */
	private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	
	public static void read_lock(){
		lock.readLock().lock();
	}
	
	public static void read_unlock(){
		lock.readLock().unlock();
	}
	
	public static void write_lock(){
		lock.writeLock().lock();
	}
	
	public static void write_unlock(){
		lock.writeLock().unlock();
	}
}
