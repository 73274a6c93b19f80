/*
 * create does all the work: it inflates custom_dialog in the CommProgressDialog style, fills the
 * title and message, and wires the positive and negative buttons. The Builder setters only store
 * values and return the builder for chaining. They must be called before create, because later
 * calls don't reach a dialog that already exists.
 */
package com.example.alsrobot.handle.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.alsrobot.R;

/**
 * A dialog with a title, a message and two buttons, built through Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		/**
		 * Texts that are never set stay null, and TextView.setText(null) shows them as empty.
		 */
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.CommProgressDialog);
			dialog.setContentView(R.layout.custom_dialog);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
			bindButton(dialog, R.id.btn_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, R.id.btn_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/** A button calls its listener with the dialog and its DialogInterface constant. */
		private void bindButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			button.setText(text);
			// A click calls only the listener and never dismisses the dialog. Example:
			// setPositiveButton("OK", null) shows "OK", and a tap on it does nothing.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
