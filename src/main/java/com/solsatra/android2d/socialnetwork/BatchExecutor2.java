/*
 * Runnable that holds a Facebook request batch and sends it asynchronously when run; the loader
 * given to the constructor is not kept.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.RequestBatch;

final class BatchExecutor2
  implements Runnable
{
  private RequestBatch batch;
  
  BatchExecutor2(GraphObjectLoader paramGraphObjectLoader, RequestBatch paramRequestBatch)
  {
    this.batch = paramRequestBatch;
  }
  
  @Override
  public final void run()
  {
    Request.executeBatchAsync(this.batch);
  }
}
