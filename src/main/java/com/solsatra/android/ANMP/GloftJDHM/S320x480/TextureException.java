/*
 * Checked texture error; wrapping a Throwable keeps only its message, not the cause itself.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

public final class TextureException extends Exception
{
	public TextureException(String paramString)
	{
		super(paramString);
	}

	public TextureException(Throwable paramThrowable)
	{
		super(paramThrowable.getMessage());
	}
}
