/*
 * Owns a GraphObjectLoader whose request handler and holder both point back at this object.
 * initLoader must run before startLoading, which otherwise does nothing.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

abstract class GraphObjectLoaderBase<T extends GraphObject>
{
	protected GraphObjectLoader<T> loader;
	
	/**
	 * Subclasses may override this; by default every completed load only notifies
	 * SocialNetwork_Facebook and leaves the loader and result unused.
	 */
	protected void onDataLoaded(GraphObjectLoader<T> loader, LoadResult<T> result)
	{
		SocialNetwork_Facebook.onGraphObjectsLoaded();
	}
	
	public final void initLoader()
	{
		//We create a new instance at each request
		loader = new GraphObjectLoader<T>(GraphUser.class);
		loader.requestHandler = new RequestLoaderHandler<T>(this);
		loader.holder = new LoaderHolder(this);
	}

	public final void startLoading(final Request originalRequest)
	{
		if (loader != null)
		{
			loader.originalRequest = originalRequest;
			loader.startLoading(originalRequest, true, 0L);
		}
	}
}
