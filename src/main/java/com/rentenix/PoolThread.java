package com.rentenix;

import java.util.LinkedList;

public abstract class PoolThread extends Thread{
	private int size_limit = 20;
	private boolean running = true;
	private LinkedList<Object[]> tasks = new LinkedList<Object[]>();
	
	public PoolThread(){
		
	}
	
	public PoolThread(int pool_size){		
		size_limit = pool_size;
	}
	
	@Override
	public void run() {
		while (running) {
			Object[] pms = null;
			
			synchronized (tasks) {
				if (tasks.size() > 0) {
					pms = tasks.removeFirst();
				}
			}
			
			if (pms != null) {
				// Runs outside the lock so add() is not blocked while a task executes.
				execute(pms);
			}
			else {
				try {					
					// An empty queue is polled every 100 ms.
					Thread.sleep(100);
				} 
				catch (Exception e) {
					
				}
			}
		}
	}  
	
	public void exit () {
		running = false;
		
		synchronized (tasks) {
			// Pending tasks are discarded; a task already in execute() still finishes.
			tasks.clear();
		}
	}

	//newest task runs first; the oldest is dropped when the queue is full
	public synchronized void add (Object... params) {
		synchronized (tasks) {
			if (tasks.size() >= size_limit) {
				tasks.removeLast();
			}
			
			// Arrays compare by identity, so only this same array instance is moved to the front.
			tasks.remove(params);
			tasks.addFirst(params);
		}
		
		// A Thread can be started only once, so only a new one is started (add() is synchronized
		// for that); after exit() the task is queued but never runs.
		if (getState() == State.NEW) {
			start();
		}
	}
	
	abstract public void execute(Object[] params);
}
