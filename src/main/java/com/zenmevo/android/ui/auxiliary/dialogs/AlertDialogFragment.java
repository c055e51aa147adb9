/*
 * Configurable alert dialog whose message, icon, buttons and outside-tap behaviour are set through
 * chained setters and applied when the view is inflated. Because the setters only store fields
 * read in onCreateView, they must be called before the dialog is shown. The not-connected flag is
 * stored in the arguments. It replaces the message, and it keeps the positive button from closing
 * the dialog while DataTrafficUtil reports no connection. The negative action runs on its button
 * and also when the back key is released.
 */
package com.zenmevo.android.ui.auxiliary.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.util.WidgetUtil;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.util.DataTrafficUtil;

/**
 * DialogFragment showing a message with an optional icon and up to two buttons with text resources.
 */
public class AlertDialogFragment extends AbstractDialogFragment {

	public static final String TAG = AlertDialogFragment.class.getSimpleName();

	// attributes
	private int layoutResId = R.layout.dialog_alert;
	/**
	 * In not-connected mode this value is ignored and the not-connected title is shown instead.
	 */
	private int messageResId = R.string.dialog_alert_defaultMessage;
	// icon
	private boolean hasIcon;
	/**
	 * An iconTintResId of 0 means the icon is shown untinted.
	 */
	private int iconResId, iconTintResId;
	// buttons
	private boolean hasPositiveButton, hasNegativeButton;
	private int positiveTextResId, negativeTextResId;
	/**
	 * The positive action runs before dismiss; the negative action runs on its button and again on
	 * a back-key release, so it may be invoked without the dialog being dismissed by this code.
	 */
	Runnable positiveAction, negativeAction;
	private View view;

	/**
	 * This takes effect only if the layout has both the outside view and the body view.
	 */
	private boolean dismissOnOutsideTap;

	private static final String NOT_CONNECTED = "NOT_CONNECTED";

	public static AlertDialogFragment newInstance() {
		return createInstance(false);
	}

	/**
	 * The flag goes into the arguments bundle rather than a field, so it is available to
	 * onCreateView and to the button listener later.
	 */
	public static AlertDialogFragment createInstance(boolean notConnected) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle);
		// add arguments
		Bundle arguments = new Bundle();
		arguments.putBoolean(NOT_CONNECTED, notConnected);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(layoutResId, container);

		// message - always at least default
		TextView messageView = (TextView) view.findViewById(R.id.dialog_alert_message);
		messageView.setText(getArguments().getBoolean(NOT_CONNECTED, false) ? R.string.dialog_notConnected_title : messageResId);

		// icon
		if (hasIcon) {
			ImageView iconView = (ImageView) view.findViewById(R.id.dialog_alert_icon);
			// A custom layout may omit the icon view; in that case the icon settings are silently
			// ignored.
			if (iconView != null) {
				iconView.setVisibility(View.VISIBLE);
				// determine to use a colored or usual resource
				if (iconTintResId != 0) {
					iconView.setImageDrawable(WidgetUtil.getTintedDrawable(iconResId, iconTintResId));
				} else {
					iconView.setImageResource(iconResId);
				}
			}
		}

		// buttons
		if (hasPositiveButton) {
			Button positiveButton = (Button) view.findViewById(R.id.dialog_alert_positive_button);
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveTextResId);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// In not-connected mode, a tap while still offline only logs and keeps the
					// dialog open. Once connected, the action runs and the dialog closes.
					if (getArguments().getBoolean(NOT_CONNECTED, false) && !DataTrafficUtil.isConnected(getActivity())) {
						PaijLog.logVerbose(TAG, "default not-connected-dialog > still not connected");
					} else {
						if (positiveAction != null) {
							positiveAction.run();
						}
						dismiss();
					}
				}
			});
		}
		if (hasNegativeButton) {
			Button negativeButton = (Button) view.findViewById(R.id.dialog_alert_negative_button);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeTextResId);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (negativeAction != null) {
						negativeAction.run();
					}
					dismiss();
				}
			});
		}

		if (dismissOnOutsideTap) {
			View outsideView = view.findViewById(R.id.dialog_alert_outside);
			View bodyView = view.findViewById(R.id.dialog_alert_body);
			if (outsideView != null && bodyView != null) {
				outsideView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				// Setting a listener on the body makes it clickable, so taps inside the body stop
				// there instead of reaching the outside view and dismissing the dialog.
				bodyView.setOnClickListener(null);
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// register back-button-listener
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// react only once per press, not on both key down and key up
				if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getAction() == KeyEvent.ACTION_UP) {
					if (negativeAction != null) {
						PaijLog.logError(TAG, "back-button pressed, running onNegative-Runnable");
						negativeAction.run();
					}
				}
				// Returning false leaves the key unconsumed, so the dialog's own back handling
				// still runs after the negative action.
				return false;
			}
		});
	}

	// ////////////
	// ATTRIBUTES

	/**
	 * Sets the layout. Should include at least the following View references:<br/>
	 * 1) ImageView R.id.dialog_alert_icon<br/>
	 * 2) TextView R.id.dialog_alert_message<br/>
	 * 3) Button R.id.dialog_alert_positive_button<br/>
	 * 4) Button R.id.dialog_alert_negative_button<br/>
	 * Defaults to R.layout.dialog_alert.
	 * 
	 * @param layoutResId to use
	 */
	public AlertDialogFragment setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
		return this;
	}

	/**
	 * Each setter returns this for chaining. setIcon, setPositiveButton and setNegativeButton also
	 * switch their part on, and nothing here switches it off again.
	 */
	public AlertDialogFragment setMessageResId(int messageResId) {
		this.messageResId = messageResId;
		return this;
	}

	public AlertDialogFragment setIcon(int iconResId, int iconTintResId) {
		hasIcon = true;
		this.iconResId = iconResId;
		this.iconTintResId = iconTintResId;
		return this;
	}

	public AlertDialogFragment setPositiveButton(int positiveTextResId, Runnable positiveAction) {
		hasPositiveButton = true;
		this.positiveTextResId = positiveTextResId;
		this.positiveAction = positiveAction;
		return this;
	}

	public AlertDialogFragment setNegativeButton(int negativeTextResId, Runnable negativeAction) {
		hasNegativeButton = true;
		this.negativeTextResId = negativeTextResId;
		this.negativeAction = negativeAction;
		return this;
	}

	public AlertDialogFragment setDismissOnOutsideTap(boolean dismissOnOutsideTap) {
		this.dismissOnOutsideTap = dismissOnOutsideTap;
		return this;
	}

}
