package com.qualcomm.ide.core;

/**
 * manual timeout utility
 * 
 * 
 */
public class TimedProcess extends Thread {
	
	/**
	 * Status codes. RUNNING (-1) marks that no result has been set yet, so it must differ from the
	 * others.
	 */
	public static int ERROR = 1;
	public static int SUCCESS = 0;
	public static int FAILURE = 2;
	public static int RUNNING = -1;
	private Process proc;
	private int secondsToWait;
	/**
	 * Volatile because the watcher thread writes it while waitForExit polls it from another
	 * thread.
	 */
	private volatile int processReturnValue;

	private int procState;
	
	public TimedProcess(Process process, int timeOutSeconds) {
		proc = process;
		procState = RUNNING;
		secondsToWait = timeOutSeconds;
		processReturnValue = RUNNING;
	}

	@Override
	public void run() {
	    long startTime = System.currentTimeMillis();
	    long nowTime = System.currentTimeMillis();
	    long difference = nowTime - startTime;
	    
	    boolean threadTimedOut = true;
	    
	    // Polls every 2 ms until the process ends or the time runs out. Example: 5 seconds allows
	    // 5000 ms. Zero or a negative timeout skips the loop, so the process is destroyed at once
	    // and ERROR is recorded.
	    while (difference < secondsToWait * 1000) {
	    	try {        		
				// wait for the process to exit and get a return value
				processReturnValue = proc.exitValue();
				// Any non-zero exit code becomes FAILURE, and a timeout becomes ERROR.
				processReturnValue = (processReturnValue == 0) ? SUCCESS : FAILURE;
				threadTimedOut = false;
				break;
			} catch (IllegalThreadStateException e1) {
				// process is still running
			}
	      
	      nowTime = System.currentTimeMillis();
	      difference = nowTime - startTime;
	      try {
	    	  Thread.sleep(2);
	      } catch (InterruptedException e) {}
	    }
	    
	    // kill the process if it did not finish in time
	    if (threadTimedOut) {
			if (proc != null) {
				proc.destroy();
			}
	    }
	    if (threadTimedOut) {
	    	processReturnValue = ERROR;
	    }
	}

	public int getProcessReturnValue() {
		return processReturnValue;
	}

	/**
	 * Get the process watched by this thread if needed for stream access etc.
	 * @return the watched process
	 */
	public Process getProcess() {
		return proc;
	}
	
	public int waitForExit() throws InterruptedException {
		// Blocks until run() stores a result. It never returns if the thread was not started.
		while (processReturnValue == RUNNING) {
			Thread.sleep(3);
		} 
		return processReturnValue;
	}
	
}
