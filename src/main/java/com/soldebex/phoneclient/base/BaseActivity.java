/*
 * Base activity that the app's screens extend, wiring up shared services in onCreate: the version
 * code, a Baidu location client and its listener, a version-check API manager, two pop windows and
 * a progress dialog. Network calls are built through getAPIManager, which can show the progress
 * dialog and attaches listeners so that errors show a toast and completion hides the dialog. Photo
 * helpers start camera, gallery and crop activities that write into the image cache folder, and
 * getPath and related methods turn returned content URIs into file paths. The class also delegates
 * event methods to its own EventDispatcher, shares text to WeChat and tracks a page counter for
 * list loading. Methods that touch pDialog, mLocationClient or the pop windows need onCreate to
 * have run first.
 */
package com.soldebex.phoneclient.base;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.soldebex.phoneclient.ParentApplication;
import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.dialog.VersionUpdateDialog;
import com.soldebex.phoneclient.activity.user.LoginActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.ctrl.CtrlPopWindow;
import com.soldebex.phoneclient.ctrl.CtrlProgressDialog;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.VersionInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;
import org.obvazo.utils.BitmapUtils;
import org.obvazo.utils.CoreUtils;
import org.obvazo.utils.DebugUtils;
import org.obvazo.utils.FileUtils;

public class BaseActivity extends FragmentActivity implements IEventDispatcher{

	/**
	 * Request codes for startActivityForResult; checkAndLogin() uses REQUEST_LOGIN. Every value in
	 * this class differs from the others and from the literal codes 3000, 3001, 3005, 3006 and
	 * 3009 used by the photo helpers, so subclasses can tell results apart.
	 */
	public final static int REQUEST_LOGIN = 10000;
	public final static int REQUEST_LOGIN_FOR_CREAT_RECORD = 10002;
	public final static int REQUEST_LOGIN_FOR_SEARCH_FRIEND = 10003;
	public final static int REQUEST_LOGIN_FOR_RECOMMEND = 10004;
	public final static int REQUEST_LOGIN_FOR_READ_HOT = 10005;
	public final static int REQUEST_LOGIN_FOR_BBS = 10006;
	public final static int REQUEST_LOGIN_FOR_WEBRECORD = 10007;
	public final static int REQUEST_FOR_LOGIN_STATE = 10008;
	public final static int REQUEST_LOGIN_FOR_EDIT_BOARD_NEWTHREAD = 10009;
	public final static int REQUEST_LOGIN_FOR_EDIT = 10010;
	public final static int REQUEST_LOGIN_FOR_EDIT_COLLECTION = 10011;
	public final static int REQUEST_LOGIN_FOR_RECORD_LIST_SHOW = 10012;//记录
	public final static int REQUEST_LOGIN_FOR_REPLY = 10013;
	public final static int REQUEST_SINA_OAUTH = 40001;	//oauth2 auth
	public final static int REQUEST_SINA_AUTH = 30001;	//access_token auth
	protected ParentApplication application;
	/**
	 * Computed once while the object is constructed, before onCreate runs; it is null when
	 * getDataCacheDir finds no base folder.
	 */
	public final String CacheDir = getDataCacheDir();
	/**
	 * Both pop windows are created in onCreate and stay null before it.
	 */
	public CtrlPopWindow ctrlPopWindowDown;
	public CtrlPopWindow ctrlPopWindowUp;
	
	public final static int REQUEST_CREATE_RECODE = 6001;
	public final static int REQUEST_EDIT_RECODE = 6002;
	public final static int REQUEST_READ_RECODE = 6003;
	public final static int REQUEST_CREATE_CALENDAR_RECODE = 6004;
	public final static int REQUEST_READ_BBS = 6006;//读贴
	public final static int REQUEST_READ_NEW_ACTIVITY = 6007;//查看新贴
	public final static int REQUEST_REPLY_NOTE = 6012;
	public final static int REQUEST_MINE_RELATTONSHIP = 6021;
	public final static int REQUEST_MINE_ACTION = 6022;
	public final static int REQUEST_EXIT_FRIEND = 6023;	//退出好友
	public final static int REQUEST_FRIEND_HOME_PAGE = 6024;
	
	public final static int REQUEST_THREAD_REPLY = 5013;
	public final static int REQUEST_THREAD = 5102;
	public final static int REQUEST_NEW_THREAD = 24000;
	public final static int REQUEST_PICTURE = 7012;
	public final static int REQUEST_PHOTO = 20000;
		public final static int REQUEST_MY_PROFILE = 2001;
	
	public final static int REQUEST_UPDATE_THREAD = 5101;
	public final static String STATUE = "statue";
	public final static int TAKE_PHOTO = 1;
	public final static int GET_PHOTOS = 0;
	public static final int GET_VIDEO = 2;
	
	/**
	 * Shared raw image name: takePhoto, getTmpRawImageUri() and dealTakePhoto(String, ...) all
	 * resolve to imageCache/rawPhoto.jpg, so the crop step reads the same file the camera wrote.
	 */
	protected final String headimagename = "rawPhoto.jpg";
	/**
	 * Built on the first takePhoto call and reused after that.
	 */
	private Uri mTakePhotoUri;
	protected APIManager versionCheckApi;
	
	protected CtrlProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The version code is stored in the static localVerion, which the version-check callback
		// compares with the server's version.
		CoreUtils.setContext(this);
		ParentApplication.localVerion = CoreUtils.GetVersionCode();
		// The client is only created and given its listener here; setLocationMode configures it,
		// and the listener stops it again after the first fix.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(bdLocationListener);
		
		application = (ParentApplication) getApplication();
		
		// This runs before initProgressDialog. That order works because the version check passes
		// false for showing the dialog, and the completion listener's hideProgressDialog checks
		// pDialog for null.
		initVersionCheckManager();
		
		ctrlPopWindowDown = new CtrlPopWindow(this);
		ctrlPopWindowUp = new CtrlPopWindow(this);
		
		initProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();	
		// The same fixed page name is used for every subclass, and onPause ends that same name, so
		// the start and end calls stay paired.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * Created in onCreate. The listener below calls stop() on it after each result.
	 */
	protected LocationClient mLocationClient ;
	//定位数据监听
	protected BDLocationListener bdLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			DebugUtils.d(location.getAddrStr());
			locX = location.getLongitude();
			locY = location.getLatitude();
			mLocationClient.stop();
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			
		}
	};
	
	/**
	 * 设置定位SDK的参数
	 */
	protected void setLocationMode() {
		
		LocationClientOption option = new LocationClientOption();
		// Results are requested in bd09ll coordinates, so locX and locY hold values in that
		// system.
		option.setCoorType("bd09ll");	//	 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);	//设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); //返回的定位结果包含手机机头的方向
		// Cache is turned off and high-accuracy mode with GPS is on, so each request asks for a
		// fresh fix.
		option.disableCache(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true); //可选，设置是否使用gps，默认false
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Both stay 0 until the listener receives a location, so callers read 0,0 before the first
	 * fix.
	 */
	protected double locX =0;
	protected double locY =0;
	
	/**
	 * 检测版本控制器
	 */
	protected void initVersionCheckManager() {
		versionCheckApi = getAPIManager("check_version_complete", new ICallBack<APIManagerEvent<APIResult<VersionInfo>>>() {
			
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<VersionInfo>> e) {
				// Only status 1 is treated as a result. With a local version of 5, a server
				// version of 6 opens the update dialog with the download URL. A server version of
				// 5 or lower shows the up-to-date toast. Any other status is only logged.
				if(e.data.getStatus() == 1) {
					//是否有更新
					ParentApplication.serverVersion = e.data.getData().getVersion();
					if(ParentApplication.serverVersion > ParentApplication.localVerion) {
						//弹出提示更新对话框
						new VersionUpdateDialog(getActionContext(), e.data.getData().getUrl()).ShowDialog();
					}
					else {
						showToast("当前已经是最新版本");
					}
				}
				else {
					DebugUtils.d("检测失败");
				}
			}
		}, false);
	}
	
	/**
	 * The update dialog above gets its context from here; subclasses can override this to supply a
	 * different one.
	 */
	protected Context getActionContext() {
		return getApplicationContext();
	}

	/**
	 * This two-argument form always shows the progress dialog and hides it again on completion.
	 */
	public APIManager getAPIManager(String APIName, ICallBack callBack) {
		return getAPIManager(APIName, callBack, true);
	}
	
	/**
	 * For example, id "42" gives "[attachimg]42[/attachimg]".
	 */
	protected String createImageTag(String id) {
		StringBuffer tag = new StringBuffer();
		tag.append("[attachimg]");
		tag.append(id);
		tag.append("[/attachimg]");
		return tag.toString();
	}
	
	/**
	 * 初始化进度条
	 */
	protected void initProgressDialog() {
		pDialog = new CtrlProgressDialog(this);
	}
	
	/**
	 * 判断是否是刷新点击，是返回true
	 * @param position
	 * @return
	 */
	protected boolean intreRefreshClick(int position) {
		// Position 0 returns true and every other position returns false.
		return position == 0;
	}
	
	public void setProgressDialogCancelable(boolean flag){
		pDialog.setCancelable(flag);
	}
	
	/**
	 * Shows the dialog with the default title and message, but only when it is not already
	 * visible. pDialog must exist, so call this only after onCreate.
	 */
	public void showProgressDialog(){
		if(!pDialog.isShowing()){
			showProgressDialog("请稍后...","正在加载中..."); 
		}
	}
	
	/**
	 * Title and message are set even when the dialog is not shown. Showing is skipped for a
	 * finishing activity, and any exception from show() is logged instead of thrown.
	 */
	public void showProgressDialog(String title, String message) {
		pDialog.setTitle(title);
		pDialog.setMessage(message);
		try {
			//Activity 已结束时不显示对话框
			if(!this.isFinishing()) {
				pDialog.show();
			}
		} catch (Exception e) {
			DebugUtils.e(e.getMessage());
		}
	}
	
	/**
	 * The null check lets the API listeners call this before initProgressDialog has run.
	 */
	public void hideProgressDialog() {
		if(pDialog != null) {
			pDialog.dismiss();
		}
	}
	
	/**
	 * The home, image cache and data cache paths all add fixed subfolders to
	 * FileUtils.GetFolderPath. Every temporary image file in this class lives under the image
	 * cache folder.
	 */
	public String getHomeDir() {
		return FileUtils.GetFolderPath(this) + "parent_client/";
	}
	
	public String getImageCacheDir() {
		return FileUtils.GetFolderPath(this) + "parent_client/imageCache/";
	}
	
	/**
	 * Unlike the two methods above, this returns null when the base folder is empty instead of
	 * building a path from it.
	 */
	public String getDataCacheDir() {
		String cacheDir = FileUtils.GetFolderPath(this);
		if(TextUtils.isEmpty(cacheDir)) {
			return null;
		}
		cacheDir = cacheDir + "parent_client/dataCache/";
		return cacheDir;
	}
	
	/**
	 * 公用获得apimanager
	 * @param APIName 要请求的api名称
	 * @param callBack 处理请求结果的回调方法
	 * @param isShowProgressDialog 是否在请求的时候显示进度条对话框
	 * @return apimanager对象
	 */
	public APIManager getAPIManager(String APIName, ICallBack callBack, Boolean isShowProgressDialog) {
		// Forwards with isAddProgressDialog set to true, so a request that shows the dialog also
		// hides it on request_complete.
		return getAPIManager(APIName, callBack, true,isShowProgressDialog);
	}
	
	/**
	 * 公用获得apimanager
	 * @param APIName 要请求的api名称
	 * @param callBack 处理请求结果的回调方法
	 * @param isAddProgressDialog 是否设置进度条控件
	 * @param isShowProgressDialog 是否显示
	 * @return apimanager对象
	 */
	public APIManager getAPIManager(String APIName, ICallBack callBack, Boolean isAddProgressDialog, Boolean isShowProgressDialog) {
		// The error listener is always attached; it shows the error text and hides the dialog. If
		// isAddProgressDialog is false but the dialog was shown, only the error path hides it.
		// Both Boolean arguments are unboxed, so passing null throws a NullPointerException.
		if(isShowProgressDialog) showProgressDialog();
		APIManager apiManager = new APIManager(APIName, callBack);
		apiManager.AddEventListener("error", new ICallBack<APIManagerEvent>() {
			@Override
			public void CallBackFunction(APIManagerEvent e) {
				showToast(e.errorMsg);
				hideProgressDialog();
			}
		});
		
		if(isAddProgressDialog) {
			apiManager.AddEventListener("request_complete", new ICallBack() {
				@Override
				public void CallBackFunction(Object e) {
					hideProgressDialog();
				}
			});
		}
		return apiManager;
	}

	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	public void showToast(String msg, Integer duration){
		Toast.makeText(this, msg, duration).show();
	}
	
	/**
	 * Returns true when a user is logged in. Otherwise it opens LoginActivity for a result and
	 * returns false, and the caller continues in onActivityResult with the request code it passed.
	 */
	public boolean checkAndLogin() {
		return checkAndLogin(REQUEST_LOGIN);
	}
	
	public boolean checkAndLogin(int requestCode) {
		boolean isLogin = true;
		if (!UserHelper.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, requestCode);
			isLogin = false;
		}
		return isLogin;
	}
	
	/**
	 * Divides the screen width into parts and scales by rate. For example, widthPixels 1080, parts
	 * 20 and rate 1.0 give 54.
	 */
	public int getPartOfWindowWidth(float parts, float rate) {
		DisplayMetrics dm = getResources().getDisplayMetrics();	

		return (int)((dm.widthPixels / parts) * rate);
	}
	
	/**
	 * 获取列表项标题文字的大小
	 * @return
	 */
	public int getItemTitleSize() {
		// The string resource must hold an integer; any other text throws a NumberFormatException.
		int parts = Integer.parseInt(getString(R.string.value_part_text_title_size));
		return getPartOfWindowWidth(parts, 1.0f);
	}
	
	/**
	 * 获取列表项内容的大小
	 * @return
	 */
	public int getItemContextSize() {
		int parts = Integer.parseInt(getString(R.string.value_part_text_context_size));
		return getPartOfWindowWidth(parts, 1.0f);
	}
	
	/**
	 * Works on imageCache/up_load_image.jpg, the file that pickPhotoFromAblum asks the crop to
	 * write on pre-KitKat devices. The image is encoded at quality 100; while the result exceeds
	 * 800 KB it is re-encoded at i, which starts at 100 and drops by 10 each pass. The decoded
	 * result is then written back over the same path.
	 */
	public void compressImage(){
		String path=getTmpRawImageUri("up_load_image.jpg").getPath();
		Bitmap bitmap=BitmapFactory.decodeFile(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);

		final int max_size=800;
		int i=100;
		// The size check uses integer division by 1024, so anything up to 800 KB plus 1023 bytes
		// ends the loop.
		while((baos.toByteArray().length/1024)>max_size){  
	         baos.reset();//重置baos即清空baos  
	         bitmap.compress(Bitmap.CompressFormat.JPEG,i,baos);//这里压缩i%，把压缩后的数据存放到baos中
	         i-=10;  
	     } 
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap2 =BitmapFactory.decodeStream(isBm,null,null);
		
		FileUtils.WriteFile(path, bitmap2);
	}
	
	/**
	 * Starts the system crop action on uri. Pass -1 for an aspect pair or an output pair to leave
	 * those extras out. With return-data false, the crop is written to imageCache/name instead of
	 * being returned in the result intent.
	 */
	public void dealTakePhoto(Uri uri,String name,int aspectX, int aspectY,int outputX, int outputY,int result){
	    Intent intent = new Intent("com.android.camera.action.CROP");   
	    intent.setDataAndType(uri, "image/*");   
	    intent.putExtra("crop", "true");
	    if(aspectX!=-1&&aspectY!=-1){
		    intent.putExtra("aspectX",aspectX);
		    intent.putExtra("aspectY",aspectY);
	    }
    	if(outputX!=-1&&outputY!=-1){
		    intent.putExtra("outputX",outputX);
		    intent.putExtra("outputY",outputY);
    	}
	    intent.putExtra("output", Uri.fromFile(getTmpAvatarFile(name)));   
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());   
		intent.putExtra("return-data", false); 
	    startActivityForResult(intent, result);
	}
	
	
	/**
	 * Decodes the whole file, then crops and scales it to a width by height thumbnail from its
	 * center.
	 */
	public Bitmap getThumbnail(Uri uri, int width,int height){
		Bitmap bitmap=BitmapFactory.decodeFile(uri.getPath());
	    return  ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}
	
	/**
	 * Crops the raw camera image rawPhoto.jpg into imageCache/name.
	 */
	protected void dealTakePhoto(String name,int aspectX, int aspectY,int outputX, int outputY,int result){
		 dealTakePhoto(getTmpRawImageUri(headimagename),name, aspectX, aspectY, outputX, outputY, result);
	}
	
	/**
	 * The camera writes the full image to uri instead of returning a small bitmap in the result.
	 */
	public void takePhotoForResize(Uri uri,int result){
	    //指定调用相机拍照后照片的储存路径
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
	    startActivityForResult(intent,result); 
	}

	protected Uri getTmpRawImageUri(){
		return getTmpRawImageUri(headimagename);
	}
	
	public Uri getTmpRawImageUri(String name){
		File file=new File(getImageCacheDir()+name);
		return Uri.fromFile(file);
	}
	
	/**
	 * On KitKat and later this only picks an image: no crop is applied, the name, aspect and
	 * output arguments are ignored, and the result comes back with code 3009 (isBig) or 3005.
	 * Older versions crop while picking, write to imageCache/imageName and return with code 3006
	 * or 3001, so subclasses must handle both pairs of codes.
	 */
	public void pickphoto(String imageName,int aspectX, int aspectY,int outputX, int outputY,boolean isBig) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 Intent intent = new Intent(Intent.ACTION_PICK);
		     intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
		     if(isBig)
		    	 startActivityForResult(intent, 3009);
		     else
			     startActivityForResult(intent, 3005);
		} else {
		    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		    intent.setType("image/*");   
		    intent.putExtra("crop", "true");  
		    if(aspectX!=-1&&aspectY!=-1){
			    intent.putExtra("aspectX",aspectX);
			    intent.putExtra("aspectY",aspectY);
		    }
	    	if(outputX!=-1&&outputY!=-1){
			    intent.putExtra("outputX",outputX);
			    intent.putExtra("outputY",outputY);
	    	}
		    intent.putExtra("output", Uri.fromFile(getTmpAvatarFile(imageName)));   
		    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
		    intent.putExtra("return-data", false);
		    if(isBig)
			      startActivityForResult(intent, 3006); 
		    else
		    	startActivityForResult(intent, 3001); 
		}
	}
	
	/**
	 * Uses the same file name that compressImage reads, with every size limit left out.
	 */
	public void pickPhotoFromAblum(){
		pickphoto("up_load_image.jpg", -1, -1, -1, -1,false);
	}
	
	public File getTmpAvatarFile(String name) {
		return new File(getImageCacheDir()+name);
	}
	
	/**
	 * 获取临时头像图片文件
	 * @return
	 */
	protected File getTmpAvatarFile() {
	    return new File(getImageCacheDir()+"avatar.jpg");
	}
	
	/**
	 * Starts the camera with request code 3000 and returns the target URI, so the caller knows
	 * where the photo will be once the result arrives.
	 */
	protected Uri takePhoto() {
		if(mTakePhotoUri == null) {
			mTakePhotoUri = Uri.fromFile(new File(getImageCacheDir()+headimagename));
		}
		takePhotoForResize(mTakePhotoUri,3000);
		return mTakePhotoUri;
	}
	
	protected void upLoadImage(String path){
		
	}
	
	/**
	 * Images are sorted by _ID descending, so the first row has the highest id. Column 1 is DATA
	 * from the projection. Returns null when the query returns no cursor or no rows.
	 */
	protected String getLatestImage() {
		String path = null;
		String[] proj = {MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.ImageColumns._ID + " desc");
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			cursor.moveToFirst();
			if(!cursor.isAfterLast()) {
				path = cursor.getString(1);
			}
		}
		return path;
	}
	
	/**
	 * Expects the query to return at least one row. The cursor is not closed because managedQuery
	 * leaves it to the activity to manage.
	 */
	protected String getImagePath(Uri originalUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 56.4 gives 56 and 56.6 gives 57.
	 * With no actionBarSize in the theme, the result is 0.
	 */
	protected int getActionBarHeight() {
		TypedArray styledAttributes = this.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		float actionBarHeight = styledAttributes.getDimension(0, 0);
		return (int) (actionBarHeight + 0.5);
	}

	/**
	 * Get the value of the data column for this Uri. This is useful for
	 * MediaStore Uris, and other file-based ContentProviders.
	 * 
	 * @param context
	 *            The context.
	 * @param uri
	 *            The Uri to query.
	 * @param selection
	 *            (Optional) Filter used in the query.
	 * @param selectionArgs
	 *            (Optional) Selection arguments used in the query.
	 * @return The value of the _data column, which is typically a file path.
	 */
	public  String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		// Returns _data from the first row, or null when there is no cursor or no row. The finally
		// block closes the cursor even after the return inside try.
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public  boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public  boolean isDownLoadsDocument(Uri uri) {
		// This check calls toString() on the authority, so a URI without an authority throws here,
		// while the neighbouring checks simply return false.
		return "com.android.providers.downloads.documents".equals(uri
						.getAuthority().toString());
	}
	
	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public  boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is Google Photos.
	 */
	public  boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri
				.getAuthority());
	}
	
	public  boolean isKitKat(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	/**
	 * 根据uri获取文件路径，兼容4.4以上的文档uri
	 * @param context
	 * @param uri
	 * @return
	 */
	@SuppressLint("NewApi")
	public String getPath(Context context, Uri uri) {
		// A document id of "primary:DCIM/a.jpg" gives the external storage directory plus
		// "/DCIM/a.jpg", and any other volume gives null. A downloads id must parse as a long; it
		// is appended to public_downloads and looked up. "image:42" queries the images table with
		// _id=42. A plain content URI returns the last path segment for the photos provider and
		// the _data column for anything else. Any other scheme returns null.
		String path = null;
		if (isKitKat() && DocumentsContract.isDocumentUri(context, uri)) {
			if (isExternalStorageDocument(uri)) {
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if (isDownLoadsDocument(uri)) {
				String id = DocumentsContract.getDocumentId(uri);
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				path = getDataColumn(context, contentUri, null, null);
			} else if (isMediaDocument(uri)) {
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				String[] selectionArgs = { split[1] };
				path = getDataColumn(context, contentUri, "_id=?", selectionArgs);
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = isGooglePhotosUri(uri) ? uri.getLastPathSegment() : getDataColumn(context, uri, null, null);
		}
		return path;
	}
	
	/**
	 * 选择图片
	 */
	protected void selectPhoto() {
		// The result arrives under REQUEST_PHOTO; getSelectPhotoPath can read the file path from
		// the returned intent.
		Intent intent = new Intent();

		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");

		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, REQUEST_PHOTO);
		
	}
	
	/**
	 * 根据系统选择的图片返回的uri获取到图片文件的路径
	 * @param intent
	 * @return
	 */
	protected String getSelectPhotoPath(Intent intent) {
		// Reads the DATA column from the returned URI's row. The cursor is closed in finally even
		// if the column is missing.
		Uri uri = intent.getData();
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		String path;
		try {
			cursor.moveToFirst();
			int filePathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(filePathIndex);
		} finally {
			cursor.close();
		}
		return path;
	}

	/**
	 * 给本activity中的fragment分发onActivityResult
	 * @param requestCode 请求码
	 * @param resultCode 返回码
	 * @param data 
	 */
	protected void dispatchFragmentResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to every attached fragment and skips null entries in the list.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments != null) {
			for(Fragment fragment : fragments) {
				if(fragment != null)
					fragment.onActivityResult(requestCode, resultCode, data);
				}
		}
	}
	
	/**
	 * Created in the constructor; every IEventDispatcher method below hands its work to this
	 * object.
	 */
	private EventDispatcher eventDispatcher;
	
	public BaseActivity() {
		eventDispatcher = new EventDispatcher();
	}
	
	@Override
	public void AddEventListener(String eventType,
			ICallBack callBack) {
		this.eventDispatcher.AddEventListener(eventType, callBack);
	}

	@Override
	public void RemoveEventListener(String eventType,
			ICallBack callBack) {
		this.eventDispatcher.RemoveEventListener(eventType, callBack);
	}

	@Override
	public boolean HasEventListener(String eventType) {
		return this.eventDispatcher.HasEventListener(eventType);
	}

	@Override
	public void RemoveAllEventListener() {
		this.eventDispatcher.RemoveAllEventListener();
	}

	@Override
	public void DispatchEvent(Event event) {
		this.eventDispatcher.DispatchEvent(event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from any child activity becomes this activity's own result, so whoever
		// opened this screen also sees OK. Other result codes leave the current result unchanged.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
		}
	}
	
	
	/********************分享功能***********************/
	protected IWXAPI wxapi;
	
	/**
	 * A new API object is created and registered on every call. A missing or unsupported WeChat
	 * app only shows a toast; the request is still built and sent. Text and description both put a
	 * fixed promotional sentence before shareContent, and the thumbnail is the launcher icon. The
	 * current time is the transaction id, type selects the scene, and the send result is only
	 * logged.
	 */
	protected void shareToWX(Context context, String title, String shareContent, int type){
		wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		wxapi.registerApp("YOUR_WX_APP_ID");
		if(!wxapi.isWXAppInstalled()){
			showToast("未安装微信应用");
		}
		if(!wxapi.isWXAppSupportAPI()){
			showToast("当前微信版本不支持该功能");
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = "父母家’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。"+shareContent;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.title = title;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);		
		msg.thumbData = BitmapUtils.BitmapToBytes(bmp);
		msg.description = "父母家’帮你结识志同道合的爸爸妈妈们并分享”带孩子”中的各种体验，如育儿，美食，shopping败，瘦身、亲子游等您关心的话题。"+shareContent;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = type;
		
		boolean ret = wxapi.sendReq(req);
		DebugUtils.d(""+ret);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only unregisters when a share has created wxapi.
		if(wxapi != null) {
			wxapi.unregisterApp();
		}
	}
	
	/**
	 * Always returns an empty string; this no-argument form is separate from getImagePath(Uri).
	 */
	public String getImagePath() {
		return "";
	}
	

	/**
	 * Paging state for list loads: true resets page to 1 and false moves to the next page.
	 * Starting and then loading more twice gives page 3, and getPage returns it as text.
	 */
	public void setStartState(boolean start){
		isStart = start;	
	    if(isStart){
	    	page = 1;
	    }else{
	        page++;
	    }   	
	}
	
	protected boolean isStart = true;
	protected int page = 1;

	public String getPage(){	
		return page + "";
	}

}
