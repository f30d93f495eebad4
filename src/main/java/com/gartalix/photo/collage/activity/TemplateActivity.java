/*
 * Home screen that shows collage templates in two pagers and starts the photo-picking, editing and
 * collage flows. Template data comes from the application's cache or from templateHelper, and
 * showData() splits it between the normal and DIY pagers. The buttons open MainActivity in
 * scrapbook mode, a photo picker for single-image editing (request 2) or a long collage (request
 * 3), or another app. onActivityResult() chains these results: a single pick goes to the editor,
 * and the editor's result is media-scanned and offered for save or share. On back, a
 * recommendation ad or a rating prompt can come before finish().
 */
package com.gartalix.photo.collage.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.gartalix.photo.activity.BaseActivity;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.adapter.HomeViewPageAdapter;
import com.gartalix.photo.collage.model.MaterialList;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.proxy.AviaryProxy;
import com.gartalix.photo.collage.utils.TemplateHelper;
import com.gartalix.photo.collage.view.CirclePageIndicator;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.LongCollage;
import com.gartalix.photo.collage.view.SaveOrShareDialog;
import com.gartalix.photo.photopick.PhotoPickActivity;
import com.gartalix.photo.utils.Util;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.onlineconfig.OnlineConfigAgent;

import me.bestapp.opt.api.AdListener;
import me.bestapp.opt.api.InstAd;
import me.bestapp.opt.api.OptAgent;
import me.bestapp.opt.model.AdItem;
import me.bestapp.opt.util.IntentUtil;

import org.json.JSONObject;

public class TemplateActivity extends BaseActivity {


	private String url;
	private String cateUrl;

	private ViewPager vpNormalTpl;

	private CirclePageIndicator vpNormalTplIndicator;

	private View diyBtn;

	private View singleBtn;

	private View coloringBtn;

	private View longBtn;

	private ViewPager vpDiyTpl;

	private CirclePageIndicator vpDiyTplIndicator;

	/**
	 * Static, so the adapters set up by the most recent init() are the ones showData() fills,
	 * whichever instance delivers the data.
	 */
	private static HomeViewPageAdapter normalTplAdapter;

	private static HomeViewPageAdapter diyTplAdapter;

	public static String SIMPLE_TEMPLATE_URL_ALL = "file:///android_asset/json/tpl.json";

	public static String SIMPLE_TEMPLATE_CATE_URL = "file:///android_asset/json/tpl_cate.json";

	/**
	 * Loads from SIMPLE_TEMPLATE_URL_ALL rather than the restored url; the result goes straight to
	 * showData().
	 */
	TemplateHelper templateHelper = TemplateHelper.newInstance(this, SIMPLE_TEMPLATE_URL_ALL).setLoadListener(new TemplateHelper.LoadListener() {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(MaterialList<Template> result) {
			showData(result);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables push delivery; taps on notifications with a custom action are sent to the
		// handler built below.
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.enable();
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// msg.custom must be JSON with "action" and "uri" strings. Any failure, such as
				// bad JSON, a missing key or no matching activity, falls back to reopening this
				// screen.
				try {
					JSONObject jsonObj = new JSONObject(msg.custom);
					Intent intent = new Intent(jsonObj.getString("action"), Uri.parse(jsonObj.getString("uri")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(context, TemplateActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		};
		pushAgent.setNotificationClickHandler(notificationClickHandler);
		setContentView(R.layout.activity_template);
		// Restores the URLs that onSaveInstanceState() stored, but keeps any value the fields
		// already hold.
		if (savedInstanceState != null) {
			url = url == null ? savedInstanceState.getString("template_url") : url;
			cateUrl = cateUrl == null ? savedInstanceState.getString("template_cate_url") : cateUrl;
		}
		// Any URL still unset falls back to the bundled asset JSON files.
		url = url == null ? SIMPLE_TEMPLATE_URL_ALL : url;
		cateUrl = cateUrl == null ? SIMPLE_TEMPLATE_CATE_URL : cateUrl;
		// findViews() must run before init(), because init() sets adapters and listeners on those
		// views.
		findViews();
		init();
		MaterialList<Template> data = BaseApplication.getInstance().getData();
		// A cached list with at least one item is shown at once; otherwise templateHelper loads
		// the templates and its listener calls showData().
		if (data == null || data.items == null || data.items.size() <= 0) {
			templateHelper.loadData();
		} else {
			showData(BaseApplication.getInstance().materialList);
		}
		// Paired with the onDestory() call in onDestroy().
		OptAgent.getInstance().onCreate(this);
	}

	private void init() {
		// The normal pager uses the restored url, while the DIY pager always uses the bundled
		// all-templates file.
		normalTplAdapter = new HomeViewPageAdapter(this, url);
		vpNormalTpl.setAdapter(normalTplAdapter);
		vpNormalTplIndicator.setViewPager(vpNormalTpl);
		diyTplAdapter = new HomeViewPageAdapter(this, SIMPLE_TEMPLATE_URL_ALL);
		vpDiyTpl.setAdapter(diyTplAdapter);
		vpDiyTplIndicator.setViewPager(vpDiyTpl);
		diyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TemplateActivity.this, MainActivity.class);
				// The "scrapbook" extra asks MainActivity for its free-form mode.
				intent.putExtra("scrapbook", true);
				startActivity(intent);
			}
		});
		coloringBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String pname = OnlineConfigAgent.getInstance().getConfigParams(TemplateActivity.this, "coloring_pname");
					// An empty or unset online value falls back to the built-in package name.
					if (TextUtils.isEmpty(pname)) {
						pname = "com.mygoodpp.coloring";
					}
					// A package kept without a launch intent goes to the store like a missing one.
					Intent intent = checkApplication(pname) ? getPackageManager().getLaunchIntentForPackage(pname) : null;
					if (intent != null) {
						startActivity(intent);
					} else {
						IntentUtil.gotoMarket(TemplateActivity.this, pname);
					}
				} catch (ActivityNotFoundException e) {

				}
			}
		});
		singleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 2 sends the picked image on to the editor in onActivityResult().
				Intent intent = new Intent("picbox.ACTION_PICK");
				intent.setClass(TemplateActivity.this, PhotoPickActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		longBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("picbox.ACTION_MULTIPLE_PICK");
				intent.setClass(TemplateActivity.this, PhotoPickActivity.class);
				// "max" limits how many images the picker lets the user select.
				intent.putExtra("max", LongCollage.MAX_IMAGE_COUNT);
				// Request code 3 opens the long collage with the picked paths.
				startActivityForResult(intent, 3);
			}
		});

		// On API level 9 and below, the single-image button is hidden.
		if (Build.VERSION.SDK_INT <= 9) {
			singleBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when the package manager knows pkgName. GET_UNINSTALLED_PACKAGES also matches
	 * apps that were uninstalled with their data kept. A null or empty name returns false without
	 * a lookup.
	 */
	private boolean checkApplication(String pkgName) {
		if (pkgName == null || "".equals(pkgName))
			return false;
		try {
			getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Does nothing for null or empty data. Otherwise it builds two new lists in the original
	 * order: templates with isDrag go to the DIY pager, the rest to the normal pager. For example,
	 * 5 templates with 2 isDrag give the DIY pager 2 and the normal pager 3.
	 */
	public void showData(MaterialList<Template> data) {

		if (data == null || data.items == null || data.items.size() == 0) {
			return;
		}
		MaterialList<Template> normalMaterList = new MaterialList<>();
		MaterialList<Template> diyMaterList = new MaterialList<>();
		for (Template template : data.items) {
			if (template.isDrag) {
				diyMaterList.items.add(template);
			} else {
				normalMaterList.items.add(template);
			}
		}
		// The static adapters are null after onDestroy() has cleared them, for example when a load
		// finishes after the screen has gone.
		if (normalTplAdapter != null) {
			normalTplAdapter.setData(normalMaterList);
		}
		if (normalTplAdapter != null) {
			diyTplAdapter.setData(diyMaterList);
		}
	}

	public void findViews() {
		vpNormalTpl = (ViewPager) findViewById(R.id.vpNormalTpl);

		vpNormalTplIndicator = (CirclePageIndicator) findViewById(R.id.vpNormalTplIndicator);

		vpDiyTpl = (ViewPager) findViewById(R.id.diyTpl);

		vpDiyTplIndicator = (CirclePageIndicator) findViewById(R.id.vpDiyTplIndicator);

		diyBtn = findViewById(R.id.iv_diy);
		coloringBtn = findViewById(R.id.iv_coloring);
		singleBtn = findViewById(R.id.iv_single);
		longBtn = findViewById(R.id.iv_long);
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		// Only non-null URLs are saved; onCreate() restores the defaults for missing keys.
		if (url != null) {
			icicle.putString("template_url", url);
		}
		if (cateUrl != null) {
			icicle.putString("template_cate_url", cateUrl);
		}
		super.onSaveInstanceState(icicle);
	}

	@Override
	public void onDestroy() {
		// Lets go of the static adapters if they are still this screen's.
		if (vpNormalTpl.getAdapter() == normalTplAdapter) {
			normalTplAdapter = null;
			diyTplAdapter = null;
		}
		OptAgent.getInstance().onDestory(this);
		super.onDestroy();
	}


	@Override
	public void finish() {
		super.finish();
		// Every finish, including those from the ad and dialog callbacks, uses the fade
		// transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onBackClick() {
		// When the fixed recommended package is not installed and the API level is 11 or higher,
		// back shows an ad. Otherwise a rating prompt appears until the "comment" flag is set,
		// after which back simply finishes. Returning true consumes the back press.
		if (!Util.isAppInstalled(this, "com.colorfeel.coloring") && android.os.Build.VERSION.SDK_INT >= 11) {
			showRecommendDialog();
		} else {
			if (!BaseApplication.getInstance().getConfiguration().getBoolean("comment", false)) {
				showCommentDialog();
			} else {
				finish();
			}
		}
		return true;
	}

	private void showRecommendDialog() {
		// The ad uses a bundled image; closing the ad finishes this activity.
		AdItem adItem = new AdItem();
		adItem.pkgName = "com.colorfeel.coloring";
		adItem.instUrl = "file:///android_asset/ad.jpg";
		InstAd instAd = new InstAd(this, adItem, new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				finish();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

		});
		instAd.show();
	}

	private void showCommentDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is not cancelable, so only its two buttons close it.
		dialog.setCancelable(false);
		dialog.show();
		// The layout is set after show(), because AlertDialog builds its own content when first
		// shown and would replace an earlier one.
		dialog.getWindow().setContentView(R.layout.exit_app_comment);

		dialog.getWindow().findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.getWindow().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store page for this app and records "comment", so later back presses
				// finish directly. This screen stays open.
				IntentUtil.gotoMarket(TemplateActivity.this, getPackageName());
				BaseApplication.getInstance().getConfiguration().setBoolean("comment", true);
				dialog.dismiss();
			}
		});
	}
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 (single pick): a successful pick's URI is handed to the editor with
		// EDIT_IMAGE_REQ_CODE.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				AviaryProxy.startEditor(this, uri, CollageEditView.EDIT_IMAGE_REQ_CODE);
			}
		} else if (requestCode == 3) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// Request 3: the picked paths are forwarded to LongCollageActivity under the same
			// "picbox.RES_DATA" key.
			String[] imageList = data.getStringArrayExtra("picbox.RES_DATA");
			Intent intent = new Intent();
			intent.setClass(TemplateActivity.this, LongCollageActivity.class);
			intent.putExtra("picbox.RES_DATA", imageList);
			startActivity(intent);
		}

		// Editor result: only a result carrying no extras is treated as a saved image; it is
		// media-scanned and offered for save or share.
		if (requestCode == CollageEditView.EDIT_IMAGE_REQ_CODE && resultCode == RESULT_OK) {
			Uri imageUri = data.getData();
			boolean noExtras = true;
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					noExtras = false;
				}
			}
			if (noExtras) {
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { imageUri.getPath() }, null, null);
				String imageUrl = imageUri.toString();
				if (!imageUrl.startsWith("file:")) {
					imageUrl = "file://" + imageUrl;
				}

				SaveOrShareDialog saveOrShareDialog = new SaveOrShareDialog(this, imageUrl);
				// The dialog is anchored on the activity's root view.
				saveOrShareDialog.show(findViewById(android.R.id.content).getRootView(), null);
			}
		}
	}
}
