/*
 * Builds the intent for SplashScreenActivity with the language extra. When external storage is
 * mounted, it first fetches SplashScreenActivity.adUrl into welcome/welcome.html. If that
 * succeeds, it adds the file path and a wasCached flag. The activity is started only while
 * SplashScreenActivity.isFinished is false.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import com.solsatra.android.wrapper.ActivityHolder;

// Starts the splash screen activity
final class SplashLauncher implements Runnable {
	
	private int language;	
	
	SplashLauncher(int language) {
		this.language = language;
	}
	
	@Override
	public final void run() {
		boolean hasExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		Intent intentStartSplash = new Intent(ActivityHolder.getContext(), SplashScreenActivity.class);
		intentStartSplash.putExtra("language", this.language);
	    if (hasExternalStorage) {
	    	String dirPage;
	    	// API 8 and later use the app's external files directory; older releases use the
	    	// download cache directory.
	    	if (Build.VERSION.SDK_INT >= 8) {
	    		dirPage = ActivityHolder.getContext().getExternalFilesDir(null) + "/welcome";
	    	}
	    	else {
	    		dirPage = Environment.getDownloadCacheDirectory() + "/welcome";
	    	}
	    	
	    	PageCacher pageCacher = new PageCacher(SplashScreenActivity.adUrl, dirPage, "welcome.html");
	    	pageCacher.fetchAndCachePage();
	    	if (!pageCacher.failed) {
	    		intentStartSplash.putExtra("filePath", dirPage + "/welcome.html");	    		
	    		intentStartSplash.putExtra("wasCached", true);
	    	}
	    }		    
	    if (!SplashScreenActivity.isFinished) {
	    	ActivityHolder.getContext().startActivity(intentStartSplash);
	    }
	}
}
