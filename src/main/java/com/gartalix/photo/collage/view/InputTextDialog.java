/*
 * Shows a PopupWindow as tall as the screen that holds an EditText for typing text. The
 * three-argument constructor fills the text, color, size and typeface from an existing Paint, and
 * getTextPaint builds a new Paint from those fields, storing the size in dp and turning it back
 * into pixels. The soft keyboard is shown when the field gains focus and hidden when it loses
 * focus, when the background is touched, on dismiss and when the popup closes.
 * setOnSureClickListener must be called before the user confirms, because the editor-action
 * handler calls the stored listener.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.utils.DensityUtil;

public class InputTextDialog {
	public static String TAG = "InputTextDialog";
	private PopupWindow popupWindow;
	private View rootView;
	private Context context;
	private EditText et;
	private View.OnClickListener listener;

	private Typeface tface = Typeface.DEFAULT;
	private int color = Color.BLACK;
	/**
	 * Stored in dp; getTextPaint converts it to pixels with DensityUtil.dip2px.
	 */
	private float textSize = 24;

	private String text;

	private void sharedConstructor(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.input_text_layout, null);
		et = (EditText) rootView.findViewById(R.id.text_input);
		et.setTypeface(tface);
		et.setTextColor(color);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputMgr = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					// Toggles the keyboard and then requests it for this view, so that it appears
					// when focus arrives.
					inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
							0);
					inputMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				} else {
					inputMgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
			}
		});
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				// Returning false hides the keyboard without consuming the touch, so the touch
				// still reaches the views inside.
				return false;
			}
		});
	}

	public InputTextDialog(Context context) {
		sharedConstructor(context);
	}

	public InputTextDialog(Context context, String text, Paint textPaint) {
		sharedConstructor(context);
		this.text = text;
		this.color = textPaint.getColor();
		// Converted with DensityUtil.px2dip, which getTextPaint reverses with dip2px.
		this.textSize = DensityUtil.px2dip(context, textPaint.getTextSize());
		this.tface = textPaint.getTypeface();
		et.setText(text);
	}

	public void setOnSureClickListener(View.OnClickListener listener) {
		this.listener = listener;
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's action (or Enter) confirms the text, once per key press.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					// v is the EditText itself; the listener is read from the field at this point,
					// so a later call to setOnSureClickListener replaces it.
					InputTextDialog.this.listener.onClick(v);
				}
				// Returning true consumes every editor action, including key releases, so the
				// default handling never runs.
				return true;
			}
		});
	}

	public void show(final View anchor, final PopupWindow.OnDismissListener onDismissListener) {
		if (popupWindow != null) {
			// Only one popup is shown at a time; dismissing the old one also runs its dismiss
			// listener.
			popupWindow.dismiss();
		}
		int width = ViewGroup.LayoutParams.FILL_PARENT;
		int height = DensityUtil.getScreenHeight(context);
		// The popup is focusable so the EditText can take keyboard input.
		popupWindow = new PopupWindow(rootView, width, height, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setWindowLayoutMode(0, ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				InputMethodManager imm = (InputMethodManager) InputTextDialog.this.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the anchor's window token, which the popup was attached through.
				imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		});
		// ADJUST_RESIZE shrinks the popup to make room for the keyboard, and STATE_VISIBLE opens
		// the keyboard when the popup appears.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		// Anchored to the bottom-left corner of the anchor's window with no offset.
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the EditText's token before the popup closes; the popup's
		// dismiss listener then hides it again using the anchor's token.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public Paint getTextPaint() {
		Paint result = new Paint();
		result.setAntiAlias(true);
		result.setTypeface(tface);
		result.setColor(color);
		result.setTextSize(DensityUtil.dip2px(context, textSize));
		return result;
	}

	public String getInputText() {
		// Looks up the same text_input view that sharedConstructor stored in et and returns its
		// current contents.
		EditText et = (EditText) rootView.findViewById(R.id.text_input);
		return et.getText().toString();
	}
}
