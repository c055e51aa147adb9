package com.zenmevo.android.socialnetwork.facebook;

import android.content.Context;

import com.facebook.AppEventsLogger;
import com.zenmevo.core.util.PaijLog;

/**
 * Classe Utilitários para controle de methods de facebook
 * 
 */
public class FacebookUtil {

	/* TAG para identificação no LOG */
	private static final String TAG = FacebookUtil.class.getSimpleName();

	/**
	 * Method para log de App Activate
	 */
	public static void activate(Context pContexto) {

		// Called from BaseActivity.onResume and paired with deactivate in onPause, so every
		// resumed activity reports activation.
		PaijLog.logError(TAG, "activateApp");

		AppEventsLogger.activateApp(pContexto);
	}// FIM activate

	/**
	 * Method para log de App Deactivate
	 */
	public static void deactivate(Context pContexto) {

		// Called from BaseActivity.onPause; keep it paired with activate in onResume.
		PaijLog.logError(TAG, "deactivateApp");

		AppEventsLogger.deactivateApp(pContexto);
	}// FIM deactivate
}// FIM FacebookUtil
