package com.soldanor.client.android.eventsdk;

import com.soldanor.client.android.task.TaskExecutor;

// Periodically flushes the Event Store
// thread-safe
final class FlushTimer implements Runnable 
{
	/**
	 * The flag is cleared as each run starts so that the next schedule call can queue the task again.
	 */
	private volatile boolean scheduled = false;

   	@Override
   	public final void run() 
   	{
		// run takes no lock: the flush waits for EventAPI's lock, whose holder may be waiting in
		// schedule.
		scheduled = false;
		EventAPI.flushEventsInternal(EventAPI.FlushType.TIME);
   	}
   	
   	// Returns false if already scheduled, true otherwise
   	final synchronized boolean schedule(final int delayMillis) 
   	{
   		final boolean result;
   		
   		if (scheduled)
   		{
   			result = false;
   		}
   		else
   		{
       		scheduled = true;
       		TaskExecutor.schedule(this, delayMillis);
       		result = true;
   		}

   		return result;
   	}
	
	// Unschedules this task
	final synchronized void cancel()
	{
		TaskExecutor.cancel(this);
		this.scheduled = false;
	}
}
