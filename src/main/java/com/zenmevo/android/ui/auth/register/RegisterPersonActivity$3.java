package com.zenmevo.android.ui.auth.register;

import android.view.View;

import com.zenmevo.android.util.ImageSelector;

class RegisterPersonActivity$3 implements View.OnClickListener {

	final RegisterPersonActivity activity;
	
	
	RegisterPersonActivity$3(RegisterPersonActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The chosen image comes back through onImageChosen.
		ImageSelector.showImageMenu(v, this.activity);
	}
}
