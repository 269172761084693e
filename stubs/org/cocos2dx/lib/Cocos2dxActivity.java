package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project). It calls
 * init() from onCreate as the engine does, and runs GL-thread work at once, since no GL thread
 * runs here.
 */
public class Cocos2dxActivity extends Activity {

	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
	}

	public static boolean isAndroidEmulator() {
		String product = Build.PRODUCT;
		return product != null && (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_"));
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
