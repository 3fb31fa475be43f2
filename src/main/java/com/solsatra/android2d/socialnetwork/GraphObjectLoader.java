package com.solsatra.android2d.socialnetwork;

import android.os.Handler;
import android.os.Looper;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

/**
 * Loads a paged list of users into one LoadResult and hands it to requestHandler after each page.
 * The first page is taken in when it arrives; each next page on its own thread
 * (ResultsRetryRunner), once no page is being taken in.
 */
final class GraphObjectLoader<T extends GraphObject>
{
  RequestLoaderHandler<T> requestHandler;
  LoaderHolder holder;
  Request originalRequest;
  Response pendingResponse;
  private final Class<? extends GraphObject> type;
  private final LoadResult<T> result = new LoadResult<T>();

  GraphObjectLoader(Class<? extends GraphObject> type)
  {
    this.type = type;
  }

  /** Nothing is cached, so skipRoundtripIfCached changes nothing. */
  void startLoading(Request request, boolean skipRoundtripIfCached, long afterDelay)
  {
    request.setCallback(new ReadyLoaderCallback(this));
    new Handler(Looper.getMainLooper()).postDelayed(new BatchExecutor2(this, new RequestBatch(request)), afterDelay);
  }

  static void handleResponse(GraphObjectLoader loader, Response response)
  {
    // ReadyLoaderCallback has marked the first page as being taken in
    if (SocialNetwork_Facebook.pageLoading) {
      loader.addResults(response);
    } else {
      loader.pendingResponse = response;
      new Thread(new ResultsRetryRunner(loader)).start();
    }
  }

  /** A failed page ends the loading, and so does a page for a loader that was replaced or dropped. */
  void addResults(Response response)
  {
    try
    {
      GraphObject page = response.getGraphObject();
      if (page != null && this.requestHandler.manager.loader == this)
      {
        for (GraphObject graphObject : page.cast(PagedGraphObject.class).getData()) {
          this.result.add((GraphUser) graphObject.cast(this.type));
        }
        this.requestHandler.deliverResult(this, this.result);
        Object paging = page.getProperty("paging");
        String next = paging instanceof JSONObject ? ((JSONObject) paging).optString("next", null) : null;
        if (next != null) {
          new Request(this.originalRequest.getSession(), next, null, HttpMethod.GET, new LoaderCallback(this)).executeAsync();
        }
      }
    }
    finally
    {
      SocialNetwork_Facebook.pageLoading = false;
    }
  }
}
