/*
 * Shows custom one- and two-button dialogs and routes each tap back to the Context that opened
 * them. Each show method builds a new Dialog from a layout, tags the buttons with the caller's
 * dialogIdentifier and casts the Context to the matching callback interface. Dialogs and callbacks
 * live in static fields, so one dialog of each kind is tracked at a time and a later call replaces
 * the earlier callback.
 */
package com.jalrinor.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrinor.R;

public class DialogHelper {

	private static final String TAG = DialogHelper.class.getSimpleName();
	private static Dialog mDialogSingleBtns;
	private static Dialog mDialogTwoBtns;
	private static MessageDialogSingleButton mMessageDialogSinglebtns;
	private static MessageDialogTwoButton mMessageDialogTwobtns;

	/**
	 * Shows a dialog with a single OK button. The context must implement
	 * {@link MessageDialogSingleButton}.
	 * 
	 * @param mContext
	 * @param mTitle
	 * @param mSubTitle
	 * @param dialogIdentifier
	 */
	public static void showOneButtonDialog(Context mContext, String mTitle,
			String mSubTitle, int dialogIdentifier) {

		// With a non-null Context, a dialog already showing is dismissed first; one that exists
		// but is hidden is dropped and replaced.
		if (mContext != null) {
			if ((mDialogSingleBtns != null) && (mDialogSingleBtns.isShowing())) {
				mDialogSingleBtns.dismiss();
				mDialogSingleBtns = null;
				mDialogSingleBtns = new Dialog(mContext);
			} else {
				mDialogSingleBtns = new Dialog(mContext);
			}
		}

		// requestWindowFeature must come before setContentView, since Android rejects feature
		// requests once content is set; with cancelable false, back does not close it.
		mDialogSingleBtns.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogSingleBtns.setCancelable(false);
		mDialogSingleBtns.setContentView(R.layout.one_button_dailog);
		mDialogSingleBtns.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		TextView mTitleTv = (TextView) mDialogSingleBtns
				.findViewById(R.id.activity_custom_dialog_txttitle);
		TextView mSubTitleTv = (TextView) mDialogSingleBtns
				.findViewById(R.id.activity_custom_dialog_txtmsg);
		Button mBtnOk = (Button) mDialogSingleBtns
				.findViewById(R.id.activity_custom_dialog_btnok);
		// The identifier rides on the button as an Integer tag that the listener reads back: 5 in
		// gives onSingleBtnClick(5).
		mBtnOk.setTag(dialogIdentifier);

		// A Context lacking MessageDialogSingleButton fails here with a ClassCastException naming
		// it, after the dialog is built but before show().
		if (mContext != null) {
			try {
				mMessageDialogSinglebtns = ((MessageDialogSingleButton) mContext);
			} catch (ClassCastException e) {
				throw new ClassCastException(
						mContext.toString()
								+ " must implement MessageDialogSingleButton");
			}
		}

		mTitleTv.setText(mTitle);
		mSubTitleTv.setText(mSubTitle);
		mBtnOk.setOnClickListener(btnClickListener);
		mDialogSingleBtns.show();
	}

	/**
	 * @param mContext
	 * @param mTitle
	 * @param mSubTitle
	 * @param mBtnLeftText
	 * @param mBtnRightText
	 * @param dialogIdentifier
	 */
	public static void showTwoButtonDialog(Context mContext, String mTitle,
			String mSubTitle, String mBtnLeftText, String mBtnRightText,
			int dialogIdentifier) {

		if (mContext != null) {
			if ((mDialogTwoBtns != null) && (mDialogTwoBtns.isShowing())) {
				mDialogTwoBtns.dismiss();
				mDialogTwoBtns = null;
				mDialogTwoBtns = new Dialog(mContext,
						android.R.style.Theme_Translucent_NoTitleBar);
			} else {
				mDialogTwoBtns = new Dialog(mContext,
						android.R.style.Theme_Translucent_NoTitleBar);
			}
		}

		mDialogTwoBtns.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogTwoBtns.setCancelable(false);
		mDialogTwoBtns.setContentView(R.layout.two_btn_dialog);
		mDialogTwoBtns.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		mDialogTwoBtns.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		TextView mTitleTv = (TextView) mDialogTwoBtns
				.findViewById(R.id.txttitle);
		TextView mSubTitleTv = (TextView) mDialogTwoBtns
				.findViewById(R.id.txtmsg);

		Button mBtnLeft = (Button) mDialogTwoBtns
				.findViewById(R.id.btnno_purchase);
		Button mBtnRight = (Button) mDialogTwoBtns
				.findViewById(R.id.btnyes_purchase);
		mBtnLeft.setText(mBtnLeftText);
		mBtnRight.setText(mBtnRightText);
		mTitleTv.setText(mTitle);
		mSubTitleTv.setText(mSubTitle);

		// Both buttons carry the same identifier; the listener tells them apart by view id, so
		// with 7 a right-button tap gives onBtnPositiveClick(7).
		mBtnLeft.setTag(dialogIdentifier);
		mBtnRight.setTag(dialogIdentifier);

		if (mContext != null) {
			try {
				mMessageDialogTwobtns = ((MessageDialogTwoButton) mContext);
			} catch (ClassCastException e) {
				throw new ClassCastException(mContext.toString()
						+ " must implement MessageDialogTwoButton");
			}
		}
		mBtnLeft.setOnClickListener(btnClickListener);
		mBtnRight.setOnClickListener(btnClickListener);

		mDialogTwoBtns.show();

	}

	/**
	 * Shared by both dialogs and keyed on the view id; if the matching callback field is null, a
	 * tap does nothing and the dialog stays open.
	 */
	static View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.activity_custom_dialog_btnok:
				if (mMessageDialogSinglebtns != null) {
					// Dismissing and clearing the field before the callback means a dialog the
					// callback opens is kept rather than dismissed right after.
					mDialogSingleBtns.dismiss();
					mDialogSingleBtns = null;
					mMessageDialogSinglebtns.onSingleBtnClick((Integer) v
							.getTag());
				}
				break;
			case R.id.btnyes_purchase:
				if (mMessageDialogTwobtns != null) {
					mDialogTwoBtns.dismiss();
					mDialogTwoBtns = null;
					mMessageDialogTwobtns.onBtnPositiveClick((Integer) v
							.getTag());
				}
				break;
			case R.id.btnno_purchase:
				if (mMessageDialogTwobtns != null) {
					mDialogTwoBtns.dismiss();
					mDialogTwoBtns = null;
					mMessageDialogTwobtns.onBtnNegativeClick((Integer) v
							.getTag());
				}
				break;

			default:
				break;
			}
		}
	};

	public interface MessageDialogSingleButton {

		void onSingleBtnClick(int dialogIdentifier);

	}

	/**
	 * Negative comes from the left button, positive from the right.
	 */
	public interface MessageDialogTwoButton {

		void onBtnNegativeClick(int dialogIdentifier);

		void onBtnPositiveClick(int dialogIdentifier);

	}

}
