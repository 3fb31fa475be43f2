package com.solsatra.android2d.socialnetwork;

/**
 * An achievement entry of this application: its id, title and url.
 */
public final class Achievement
{
	public String id;
	public String title;
	public String url;
}
