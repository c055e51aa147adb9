package com.zenmevo.android.ui;

/**
 * Listener que emite ao a tela finaliza seu processo.
 * 
 */
public interface AbstractDialogFragment$OnFragmentFinishedListener {

	/**
	 * Receives the code from setResultCode, 0 by default, after the dialog is dismissed.
	 */
	void onFragmentFinished(int resultCode);
}// FIM OnFragmentFinishedListener
