/*
 * Shows the text-entry panel for text stickers, mirroring every edit of its EditText into the
 * focused TextSticker. Four buttons switch between the soft keyboard and three sub-panels (font
 * type, font config, font color) that replace the contents of emptyView. emptyView is sized to the
 * keyboard height, so each panel takes the keyboard's place on screen. keyboardHeight and text
 * come from setters called before the view is built, or from saved state. A back-stack listener
 * restores the collage view's pan and hides the keyboard once this fragment leaves
 * main_bottom_layout.
 */
package com.gartalix.photo.collage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.EditTextBackEvent;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.TextSticker;
import com.gartalix.photo.utils.ThemeUtils;

public class TextCustomFragment extends AbsActionBarFragment {
	CollageActivity activity;
	View emptyView;
	ImageButton keyboardBtn;
	ImageButton fontConf;
	ImageButton fonttypeBtn;
	ImageButton fontColor;
	EditTextBackEvent editText;
	/**
	 * Height in pixels reserved for emptyView; it stays 0 unless setKeyboardHeight or saved state
	 * supplies a value before onCreateView runs.
	 */
	private int keyboardHeight = 0;
	private String text;

	/**
	 * Panel opened when the view is created; FONT_INPUT unless the arguments name another.
	 */
	private String defaultItem = FONT_INPUT;
	public final static String POPUP_STACK_NAME = "TextCustom";

	public final static String FONT_TYPES = "font_types";
	public final static String FONT_COLOR = "font_color";
	public final static String FONT_INPUT = "font_input";
	public final static String FONT_CONFIG = "font_config";
	CollageView collageView;
	private int selectedColor;
	private int normalColor;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = (CollageActivity) getActivity();
		collageView = activity.getCollageView();
		View root = inflater.inflate(R.layout.text_custom_layout, null);
		// On recreation the saved values replace whatever the setters had stored.
		if (savedInstanceState != null) {
			keyboardHeight = savedInstanceState.getInt("keyboardHeight", 0);
			text = savedInstanceState.getString("text");
		}
		if (getArguments() != null) {
			// Arguments, when present, override the FONT_INPUT default with their "default_item"
			// entry.
			defaultItem = getArguments().getString("default_item");
		}
		emptyView = root.findViewById(R.id.empty_view);
		keyboardBtn = (ImageButton) root.findViewById(R.id.keyboard);
		fonttypeBtn = (ImageButton) root.findViewById(R.id.font_type);
		fontColor = (ImageButton) root.findViewById(R.id.font_color);
		editText = (EditTextBackEvent) root.findViewById(R.id.edit_text);
		fontConf = (ImageButton) root.findViewById(R.id.font_conf);
		ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
		// With keyboardHeight 0 the container collapses; with, say, 600 it reserves 600 pixels for
		// the sub-panels swapped into it.
		lp.height = keyboardHeight;
		emptyView.setLayoutParams(lp);
		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
			// Caret placed after the last character so typing continues the restored text.
			editText.setSelection(text.length());
		}
		editText.requestFocus();
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Kept current so onSaveInstanceState always stores the latest text.
				text = s.toString();
				StickerView sv = collageView.getFocusSticker();
				// The instanceof test skips the update when nothing or a non-text sticker is
				// focused.
				if (sv instanceof TextSticker) {
					((TextSticker) sv).updateText(text);
				}
			}
		});
		editText
				.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
					@Override
					public void onImeBack(EditTextBackEvent ctrl, String text) {
						// Back on the keyboard pops every entry down to and including the one
						// named POPUP_STACK_NAME, closing the whole panel in one step.
						try {
							getFragmentManager().popBackStack(POPUP_STACK_NAME,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
						} catch (Exception ignore) {
							// failures while popping are ignored
						}
					}
				});
		keyboardBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelectedItem(FONT_INPUT);
			}
		});
		fonttypeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelectedItem(FONT_TYPES);
			}
		});
		fontConf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelectedItem(FONT_CONFIG);
			}
		});
		fontColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelectedItem(FONT_COLOR);
			}
		});
		// Paired with resetPanForInputText in the back-stack listener, which undoes it when this
		// fragment leaves.
		collageView.panForInputText(keyboardHeight);
		selectedColor = ThemeUtils.getColorAttrById(getContext(),
				R.attr.theme_accent_color);
		normalColor = ThemeUtils.getColorAttrById(getContext(),
				R.attr.app_text_color);
		// Must run after both colors are read, since btnSelected applies them as color filters.
		setSelectedItem(defaultItem);
		return root;
	}

	public void setKeyboardHeight(int keyboardHeight) {
		this.keyboardHeight = keyboardHeight;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("keyboardHeight", keyboardHeight);
		outState.putString("text", text);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Highlights the chosen button, then hides the soft keyboard and swaps a new sub-panel into
	 * empty_view, or for FONT_INPUT shows the keyboard over the EditText instead. Panel swaps are
	 * not added to the back stack, so back does not step through earlier panels.
	 */
	public void setSelectedItem(String item) {
		InputMethodManager inputMgr = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		Fragment fragment;
		switch (item) {
		case FONT_TYPES:
			btnSelected(fonttypeBtn);
			inputMgr.hideSoftInputFromWindow(fonttypeBtn.getWindowToken(),
					0);
			fragment = new FontTypesFragment();
			ft.replace(R.id.empty_view, fragment);
			ft.commit();
			break;
		case FONT_CONFIG:
			btnSelected(fontConf);
			inputMgr.hideSoftInputFromWindow(fonttypeBtn.getWindowToken(),
					0);
			fragment = new FontConfigFragment();
			ft.replace(R.id.empty_view, fragment);
			ft.commit();
			break;
		case FONT_INPUT:
			btnSelected(keyboardBtn);
			inputMgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			break;
		case FONT_COLOR:
			btnSelected(fontColor);
			inputMgr.hideSoftInputFromWindow(fontColor.getWindowToken(), 0);
			fragment = new FontColorFragment();
			ft.replace(R.id.empty_view, fragment);
			ft.commit();
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final FragmentManager fm = getFragmentManager();
		// Registered on each onActivityCreated; it fires on every back-stack change of this
		// fragment manager until its own condition removes it.
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment fragment = fm.findFragmentById(R.id.main_bottom_layout);
				// Acts once main_bottom_layout holds no fragment or one of another type, meaning
				// this panel has been popped or replaced.
				if (fragment == null
						|| !(fragment instanceof TextCustomFragment)) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(keyboardBtn.getWindowToken(), 0);
					collageView.resetPanForInputText();
					// Unregisters itself so the keyboard hide and pan reset happen once per
					// registration.
					fm.removeOnBackStackChangedListener(this);
				}
			}
		});
	}

	/**
	 * Resets all four buttons to the normal color, then marks only the given one; passing null
	 * leaves every button unselected.
	 */
	public void btnSelected(ImageButton btn) {
		keyboardBtn.setSelected(false);
		keyboardBtn.setColorFilter(normalColor);
		fonttypeBtn.setSelected(false);
		fonttypeBtn.setColorFilter(normalColor);
		fontColor.setSelected(false);
		fontColor.setColorFilter(normalColor);
		fontConf.setSelected(false);
		fontConf.setColorFilter(normalColor);

		if (btn != null) {
			btn.setSelected(true);
			btn.setColorFilter(selectedColor);
		}
	}

	@Override
	public void goBack() {
		((CollageActivity) getActivity()).getCollageView().focus(null);
	}

	@Override
	public String getTitle() {
		return getString(R.string.text);
	}

}
