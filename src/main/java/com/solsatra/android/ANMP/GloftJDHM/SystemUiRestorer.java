package com.solsatra.android.ANMP.GloftJDHM;

final class SystemUiRestorer implements Runnable {

	private SystemUiListener owner;

	SystemUiRestorer(SystemUiListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// Clear all flags
		this.owner.activity.getWindow().getDecorView().setSystemUiVisibility(0);
		// Dim the system bars again (low profile)
		this.owner.activity.getWindow().getDecorView().setSystemUiVisibility(1);
	}
}
