/*
 * Builds a full-screen popup shown after an image is saved: its title reports the saved path, and
 * its four buttons share the image, close the popup, start a new layout, or open this app's store
 * page. The constructor inflates the layout and wires every button at once. show() may then be
 * called repeatedly, each call replacing the previous window. Three of the buttons cast the
 * context to Activity, so it must be an Activity for them to work.
 */
package com.gartalix.photo.collage.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.TemplateActivity;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.api.AdListener;
import me.bestapp.opt.api.OptAgent;

public class SaveOrShareDialog {
	public static String TAG = "SaveOrShareDialog";
	private View rootView;
	private Context context;
	private PopupWindow popupWindow;
	
	private View shareBtn;
	private View dropDwonBtn;
	private View startLayoutBtn;
	private View rateStoreBtn;
	/**
	 * Path of the saved image; it fills the success title and is handed to the share intent.
	 */
	private String url;
	private TextView successTitle;
	
	
	public SaveOrShareDialog(Context context,String url){
		this.url = url;
		sharedConstructor(context);
		
	}
	private void sharedConstructor(final Context context) {
		this.context=context;
		rootView = LayoutInflater.from(context).inflate(R.layout.save_or_share, null);
		shareBtn = rootView.findViewById(R.id.shareBtn);
		dropDwonBtn = rootView.findViewById(R.id.dropDwonBtn);
		startLayoutBtn = rootView.findViewById(R.id.startLayoutBtn);
		rateStoreBtn = rootView.findViewById(R.id.rateStoreBtn);
		successTitle = (TextView) rootView.findViewById(R.id.successTitle);
		
		// The success string is a format pattern that receives url as its argument.
		successTitle.setText(String.format(context.getResources().getString(R.string.save_success_tip), url));
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "share");
				IntentUtil.shareMsg(context, context.getString(R.string.share_picture), context.getString(R.string.share_picture),
						null,url);
				
			}
		});
		
		dropDwonBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both ad callbacks dismiss the popup, so it closes whether the ad is shown and
				// closed or is not ready.
				OptAgent.getInstance().showGift((Activity)context,new AdListener() {
					public void onAdClosed() {
						super.onAdClosed();
						dismiss();
					}
					public void onAdNotReady() {
						super.onAdNotReady();
						dismiss();
					}
				});
			}
		});
		
		startLayoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "newLayout");
				// If the popup is already over the template screen, only the popup is closed.
				// Otherwise the ad step is followed by starting a new template screen and
				// finishing the current activity.
				if(context instanceof TemplateActivity){
					
						OptAgent.getInstance().showGift((Activity)context,new AdListener() {
							@Override
							public void onAdClosed() {
								super.onAdClosed();
								dismiss();
							}
							@Override
							public void onAdNotReady() {
								super.onAdNotReady();
								dismiss();
							}
						});
				}else{
					OptAgent.getInstance().showGift((Activity)context,new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							// The same sequence runs in both callbacks, so a new layout starts
							// even when no ad is available.
							Activity thisAct = (Activity) context;
							Intent i =new Intent(context,TemplateActivity.class);
							context.startActivity(i);
							dismiss();
							thisAct.finish();
						}
						@Override
						public void onAdNotReady() {
							super.onAdNotReady();
							Activity thisAct = (Activity) context;
							Intent i =new Intent(context,TemplateActivity.class);
							context.startActivity(i);
							dismiss();
							thisAct.finish();
						}
					});
				}
			}
		});
		
		rateStoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "rateOnStore");
				Activity thisAct = (Activity) context;
				// Any exception from opening the store or setting the transition is swallowed,
				// leaving the popup unchanged.
				try{
					me.bestapp.opt.util.IntentUtil.gotoMarket(context, context.getPackageName());
					thisAct.overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
				}catch (Exception e) {
				}
			}
		});
	}
	public void show(final View parentView,
			final PopupWindow.OnDismissListener onDismissListener) {
		// The previous window is dismissed first so repeated calls do not stack popups; its
		// dismiss listener still fires.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// Full width and screen height; the trailing true makes the window focusable so it takes
		// key and touch focus.
		popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT,
				DensityUtil.getScreenHeight(context),
				true);
		popupWindow.setOutsideTouchable(false);
		popupWindow
				.setWindowLayoutMode(0, LayoutParams.MATCH_PARENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The caller's listener is optional and only invoked when non-null.
				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		});
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		// Anchored to the bottom-left corner of the parent's window with no offset.
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		
	}
	
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
