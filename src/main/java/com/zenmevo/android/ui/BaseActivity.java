package com.zenmevo.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.managers.PinManager;
import com.zenmevo.android.socialnetwork.facebook.FacebookUtil;
import com.zenmevo.android.ui.auxiliary.dialogs.LoadingDialog;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.util.PlayServicesUtil;

/**
 * View abstrata base das views da App.
 * Esta classe implementa algumas regras comuns às views.
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

	/* Atributo de estado. */
	protected boolean ready = false;
	
	/* Atributo */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        PaijLog.logError(this, "onCreate");
		super.onCreate(savedInstanceState);
		
		// execução do método de layout específico. Somente se o id definido não for -1
		int layoutId = getLayoutId();
		// Subclasses that return -1 skip setContentView and set their own content.
		if(layoutId != -1){
			setContentView(layoutId);
		}
		
		// Exempt subclasses skip the Play Services check. Otherwise a failed check skips
		// initViews, afterInitViews and the loading dialog setup, leaving loadingDialog null.
		if ((isPinExempt()) || PlayServicesUtil.getInstance().checkPlayServices(this)) {

			initViews();
			afterInitViews();

			// Loading Dialog
			loadingDialog = new LoadingDialog();


			// Cria o objeto tracker.
		    // The returned tracker is not kept; only the call matters here.
		    ((PaijApplication) getApplication()).getTracker();
		}
	}// FIM onCreate

    protected boolean isPinExempt(){
        return false;
    }


	@Override
	protected void onStart() {
        PaijLog.logError(this, "onStart");
		// reportActivityStart below must stay paired with reportActivityStop in onStop.
		super.onStart();

		// Inicia analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onResume() {
        PaijLog.logError(this, "onResume");
		super.onResume();

		// inicia controle do facebook
		FacebookUtil.activate(this);
		
		// Repeated on every resume, except in exempt subclasses.
		if(!isPinExempt()){
			PlayServicesUtil.getInstance().checkPlayServices(this);
		}
	}// FIM onResume

	@Override
	protected void onPause() {
        PaijLog.logError(this, "onPause");
		super.onPause();

		// fim controle do facebook
		FacebookUtil.deactivate(this);

		// Destroi o loading de dialog englobado
		if (loadingDialog != null && loadingDialog.getProgressDialog() != null) {
			// Only the inner progress dialog is dismissed; loadingDialog itself is kept for reuse.
			loadingDialog.getProgressDialog().dismiss();
		}
	}// FIM onPause

	@Override
	protected void onStop() {
        PaijLog.logError(this, "onStop");
		super.onStop();
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}// FIM onStop

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

		if (item.getItemId() == android.R.id.home) {
			// Up navigation behaves exactly like the back button.
			onBackPressed();
            // Retorna true para que não execute a chamada do super.
			handled = true;
		}
		else {
            // Caso não seja o onBack, executa a chamada normal do super.
            handled = super.onOptionsItemSelected(item);
		}

        return handled;
	}// FIM onOptionsItemSelected
	
	/**
	 * Retorna o layout id para o content view.
	 */
	protected abstract int getLayoutId();
	
	/**
	 * Inicia os componentes gráficos da view.
	 * Este método estará sempre sincronizado com o onCreate.
	 */
	protected void initViews(){}
	
	/**
	 * Inicia outras ações após a criação do onCreate e initViews.
	 * Este método estará sempre sincronizado com o onCreate.
	 */
	protected void afterInitViews(){}

	/**
	 * Retorna o status de pronto atual
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * Método para iniciar o loading para requisição de dados.
	 */
	public void showLoadingDialog() {
		showLoadingDialog(-1);
	}// FIM showLoadingDialog

	/**
	 * Method para controlar dialog único
	 */
	public void showLoadingDialog(int pResourceMensagem) {
		
		// Created lazily, because onCreate leaves it null when the Play Services check fails.
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog();
		}
		
		// Mostra a dialog
		try {
			// Any non-positive id, including the -1 from the no-argument overload, selects the
			// default message.
			if (pResourceMensagem <= 0) {
				pResourceMensagem = 2131427496;
			}
			loadingDialog.show(this,pResourceMensagem, false);
		}
		catch (Exception pError) {
            // Failures to show are logged at verbose level and swallowed, so callers cannot tell
            // whether the dialog appeared.
            PaijLog.logVerbose(this.getClass(),pError.getMessage());
		}
	}// FIM showLoadingDialog

	/**
	 * Método que para o loading de requisição de dados.
	 */
	public void dismissLoadingDialog() {

		// Does nothing if no dialog was ever created.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}// FIM dismissLoadingDialog

	public void onLockNavigation(){}
	public void onUnlockNavigation(){}
	public void onCoverContent(){}
	public void onUncoverContent(){}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		
		// Every start path notifies PinManager before delegating; a new start override should do
		// the same.
		PinManager.getInstance().onStartActivity(intent,this);
		
		super.startActivityForResult(intent, requestCode);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

		PinManager.getInstance().onStartActivity(intent,this);
		
		super.startActivityForResult(intent, requestCode, options);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {

		PinManager.getInstance().onStartActivity(intent,this);
		
		super.startActivityFromChild(child, intent, requestCode, options);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		
		PinManager.getInstance().onStartActivity(intent,this);
		
		super.startActivityFromChild(child, intent, requestCode);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
		
		PinManager.getInstance().onStartActivity(intent,this);
		
		super.startActivityFromFragment(fragment, intent, requestCode, options);
	}
	
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		
		PinManager.getInstance().onStartActivity(intent,this);
		
		super.startActivityFromFragment(fragment, intent, requestCode);
	}
	
	@Override
	public void startActivityFromFragment(android.support.v4.app.Fragment fragment, Intent intent, int requestCode) {
		PinManager.getInstance().onStartActivity(intent,this);
		
		super.startActivityFromFragment(fragment, intent, requestCode);
	}
	
	/**
	 * Method que realiza attachment.
	 */
	public void attachFragment(TabableFragment pFragment, String pNome){
		
		// The fragment is retained across configuration changes. The style must be set before
		// show, since DialogFragment reads it when building the dialog.
		pFragment.setRetainInstance(true);
		pFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 2131492931);
		pFragment.show(getSupportFragmentManager(), pNome);
	}
	
	
}// FIM BaseActivity
