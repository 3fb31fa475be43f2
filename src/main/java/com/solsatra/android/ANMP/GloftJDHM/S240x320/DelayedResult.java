/*
 * Runnable that calls authenticate on the given OnlineServices and then its static prepare, waits
 * two seconds, and sets result 2 if succeeded, else 10.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

final class DelayedResult implements Runnable
{
	private final OnlineServices	self;

	DelayedResult(OnlineServices self)
	{
		this.self = self;
	}

	@Override
	public final void run()
	{
		self.authenticate();

		OnlineServices.prepare();

		try
		{
			Thread.sleep(2000L);
		}
		catch (Exception localException)
		{
		}

		if (OnlineServices.succeeded)
		{
			OnlineServices.setResult(2);
		}
		else
		{
			OnlineServices.setResult(10);
		}
	}
}
