/*
 * Runnable that hands a stored request batch to the Facebook SDK's asynchronous batch execution
 * when run.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.RequestBatch;

final class BatchExecutor implements Runnable
{
	private RequestBatch requestBatch;
	
	BatchExecutor(RequestBatch requestBatch)
	{
		this.requestBatch=requestBatch;
	}
	@Override
	public void run() 
	{
		Request.executeBatchAsync(requestBatch);	
	}

}
