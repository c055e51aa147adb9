/*
 * Base dialog fragment that logs its lifecycle steps, reports a screen view to the application's
 * analytics tracker and notifies two optional listeners. The attach listener runs in onAttach, or
 * at once when it is set after attachment. The finish listener gets the stored result code on each
 * dismissal, and that code stays 0 until setResultCode changes it. show adds the fragment through
 * its own transaction and catches IllegalStateException, so a failed commit leaves the dialog
 * unshown.
 */
package com.zenmevo.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;
import com.zenmevo.core.util.PaijLog;

/**
 * Abstract dialog fragment.
 * 
 */
public abstract class AbstractDialogFragment extends DialogFragment {

	private Tracker tracker;

	private OnAttachListener attachListener;
	private OnFragmentFinishedListener finishedListener;
	private int resultCode = 0;
	/**
	 * Set in onAttach and never cleared in this class, so later listener registrations fire at
	 * once.
	 */
	private boolean attached = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        PaijLog.logError(this, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
        PaijLog.logError(this, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
        PaijLog.logError(this, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
        PaijLog.logError(this, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
        PaijLog.logError(this, "onStop");
		super.onStop();
	}

	@Override
	public void onAttach(Activity activity) {
        PaijLog.logError(this, "onAttach");
		super.onAttach(activity);

		attached = true;

		if(attachListener != null){
			attachListener.onAttached();
		}
		// The host application must be a PaijApplication, or this cast throws. The attach listener
		// above runs before the tracker is assigned.
		tracker = ((PaijApplication) activity.getApplication()).getTracker();

		// ViewPagerFragment subclasses skip the automatic report here and can call sendScreenView
		// themselves.
		if(!(this instanceof ViewPagerFragment)){
			sendScreenView();
		}
	}// FIM onAttach

	@Override
	public void show(FragmentManager manager, String tag) {

		try {
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			fragmentTransaction.add(this, tag);
			// commit throws IllegalStateException once the host has saved its state, and the catch
			// below only prints it.
			fragmentTransaction.commit();
		}
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
	}
	
	// Fecha o dialog somente se o fragment estiver adicionado.
	@Override
	public void dismiss() {
		if (isAdded()) {
			super.dismiss();
		}
	}

	public void setOnAttachListener(OnAttachListener attachListener) {
		this.attachListener = attachListener;

		if (attached) {
			this.attachListener.onAttached();
		}
	}

	public void sendScreenView() {
		// Nothing is sent until the fragment is added and onAttach has fetched the tracker. The
		// screen name is the runtime subclass name, so a subclass named FooDialog reports
		// "FooDialog".
		if (isAdded() && tracker != null) {
			tracker.setScreenName(getClass().getSimpleName());
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public void setOnFragmentFinishedListener(OnFragmentFinishedListener finishedListener) {
		this.finishedListener = finishedListener;
	}

	public OnFragmentFinishedListener getOnFragmentFinishedListener(){
		return finishedListener;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (finishedListener != null) {
			// Runs on every dismissal and passes the last value given to setResultCode.
			finishedListener.onFragmentFinished(resultCode);
		}
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	protected void bindButtons(View v) {
		v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// fecha o dialog
				dismiss();
			}
		});

		// Clears any earlier handler, so the right button does nothing until a subclass sets one
		// after this call.
		v.findViewById(R.id.btn_right).setOnClickListener(null);
	}

	/**
	 * Listener que emite ao atach do fragment.
	 * 
	 */
	public interface OnAttachListener {

		void onAttached();
	}// FIM OnAttachListener

	/**
	 * Listener que emite ao a tela finaliza seu processo.
	 * 
	 */
	public interface OnFragmentFinishedListener {

		void onFragmentFinished(int resultCode);
	}// FIM OnFragmentFinishedListener

}// FIM AbstractDialogFragment
