/*
 * Executor that runs each submitted task on a newly started thread.
 */
package com.evtania.app.pdf.task;

import java.util.concurrent.Executor;

public class ThreadPerTaskExecutor implements Executor 
{
	public void execute(Runnable r) 
	{
		new Thread(r).start();
	}
}
