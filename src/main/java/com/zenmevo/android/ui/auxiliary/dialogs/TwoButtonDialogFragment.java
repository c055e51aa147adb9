/*
 * Builds a confirmation dialog from arguments stored in a Bundle and from two optional Runnable
 * actions held in fields. The public factories differ only in what they put in the arguments:
 * resource ids, with 0 meaning none, or plain strings. When onCreateDialog builds the AlertDialog,
 * argumentText reads either form back. Whether the dialog can be cancelled is set on the fragment
 * itself, through setup.
 */
package com.zenmevo.android.ui.auxiliary.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenmevo.android.ui.AbstractDialogFragment;

/**
 * Dialog with an optional title, a message, a positive button (OK unless a label is given) and a
 * Cancel button. Each button runs its action, if any, and closes the dialog.
 */
public class TwoButtonDialogFragment extends AbstractDialogFragment {

	/**
	 * Depending on the factory, each key holds either an int resource id or a String.
	 */
	private static final String TITLE = "TITLE";
	private static final String MESSAGE = "MESSAGE";
	private static final String POSITIVE = "POSITIVE";

	/**
	 * Either action may be null. Its button then only dismisses.
	 */
	private Runnable positiveAction, negativeAction;

	/**
	 * A title id of 0 shows no title. The dialog is not cancelable.
	 */
	public static TwoButtonDialogFragment newInstance(int titleResId, int messageResId, Runnable positiveAction,
			Runnable negativeAction) {
		return newInstance(titleResId, messageResId, android.R.string.ok, positiveAction, negativeAction, false);
	}

	/**
	 * No title; the message and the label of the positive button. A cancelable dialog also closes
	 * on back and on a tap outside.
	 */
	public static TwoButtonDialogFragment newInstance(int messageResId, int positiveResId, Runnable positiveAction,
			Runnable negativeAction, boolean cancelable) {
		// Passing 0 as the title id is what drops the title, since argumentText turns it into
		// null.
		return newInstance(0, messageResId, positiveResId, positiveAction, negativeAction, cancelable);
	}

	private static TwoButtonDialogFragment newInstance(int titleResId, int messageResId, int positiveResId,
			Runnable positiveAction, Runnable negativeAction, boolean cancelable) {
		Bundle arguments = new Bundle();
		arguments.putInt(TITLE, titleResId);
		arguments.putInt(MESSAGE, messageResId);
		arguments.putInt(POSITIVE, positiveResId);
		return new TwoButtonDialogFragment().setup(arguments, positiveAction, negativeAction, cancelable);
	}

	/**
	 * An empty title shows no title.
	 */
	public static TwoButtonDialogFragment newInstance(String title, String message, Runnable positiveAction,
			Runnable negativeAction, boolean cancelable) {
		TwoButtonDialogFragment fragment = new TwoButtonDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString(TITLE, title);
		arguments.putString(MESSAGE, message);
		// No POSITIVE key is stored here, so in onCreateDialog the positive label falls back to
		// OK.
		return fragment.setup(arguments, positiveAction, negativeAction, cancelable);
	}

	private TwoButtonDialogFragment setup(Bundle arguments, Runnable positiveAction, Runnable negativeAction,
			boolean cancelable) {
		setArguments(arguments);
		// The actions are kept only in these fields, not in the arguments. A fragment the system
		// recreates from saved state therefore has them null, and both buttons then only dismiss.
		this.positiveAction = positiveAction;
		this.negativeAction = negativeAction;
		setCancelable(cancelable);
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		CharSequence title = argumentText(TITLE);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(argumentText(MESSAGE));
		// getInt returns the default OK when the key is absent, which is the case for the String
		// factory.
		builder.setPositiveButton(getArguments().getInt(POSITIVE, android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (positiveAction != null) {
					positiveAction.run();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (negativeAction != null) {
					negativeAction.run();
				}
			}
		});
		return builder.create();
	}

	private CharSequence argumentText(String key) {
		Object value = getArguments().get(key);
		if (value instanceof Integer) {
			// A stored id of 0 yields null. Any other id is resolved through the activity, so the
			// fragment must be attached, as it is during onCreateDialog.
			return ((Integer) value) == 0 ? null : getActivity().getText((Integer) value);
		}
		// A String argument is returned as it is. A missing key gives null, which
		// TextUtils.isEmpty treats as no title.
		return (CharSequence) value;
	}
}
