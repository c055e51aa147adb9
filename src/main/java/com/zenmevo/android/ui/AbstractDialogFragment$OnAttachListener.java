package com.zenmevo.android.ui;

/**
 * Listener que emite ao atach do fragment.
 * 
 */
public interface AbstractDialogFragment$OnAttachListener {

	/**
	 * Called on attach, or at registration time if the fragment is already attached.
	 */
	void onAttached();
}// FIM OnAttachListener
