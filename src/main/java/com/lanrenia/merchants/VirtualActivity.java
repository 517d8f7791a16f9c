/*
 * Home screen for a logged-in merchant or manager account. It rebuilds the account from the stored
 * login JSON, shows the name, avatar and income figures, and fills a menu grid whose entries and
 * click targets depend on whether the admin type is 3. Every network call goes through one
 * HttpManager whose queue listener tells the silent version check (ID 3) apart from the status
 * call sent on exit (EXIT). A newer version code opens a dialog whose OK button downloads,
 * signature-checks and installs an APK. Avatar picks come back through onActivityResult, are
 * uploaded on a worker thread, and the result is posted to a Handler that updates the view and
 * re-saves the login JSON.
 */
package com.lanrenia.merchants;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrenia.adapter.HomeItemAdapter;
import com.lanrenia.config.Config;
import com.lanrenia.config.MyApp;
import com.lanrenia.config.Tools;
import com.lanrenia.dialog.InfoDialog;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.dialog.MyUpLoadImgDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.VersionEntity;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.InterFace;
import com.lanrenia.utils.JSONUtils;

import io.rong.imkit.RongIM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

public class VirtualActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView tv_name;
	private ImageView img_logo;
private GridView gv_content;
private HomeItemAdapter adapter;
private TextView tv_income,tv_usable;
/**
 * Labels and icons are paired by index, and that index is the grid position switched on in
 * onItemClick, so all three must be reordered together; this five-entry set maps to cases 0 to 4
 * of the non-manager branch.
 */
private String[] MerchantsNames={"推荐为包厢经理","推荐为普通会员","我的推荐","收益明细","修改密码"};
private int[] MerchantsImages={R.mipmap.icon_manager,R.mipmap.icon_member,R.mipmap.icon_recommend,R.mipmap.icon_income,R.mipmap.icon_password};
/**
 * Used only when getAdminType() is 3; its four entries map to cases 0 to 3 of the manager branch.
 */
private String[] ManamerNames={"我的客户","会员推荐","收益明细","修改密码"};
private int[] ManamerImages={R.mipmap.icon_recommend,R.mipmap.icon_member,R.mipmap.icon_income,R.mipmap.icon_password};
private String[] Hints={"","","","","","（含公司用户）",""};
private ImageLoader imageLoader;
private ManageDetailEntity manageDetail;
/**
 * Static, so the two-second double-back window is shared by every instance of this activity in the
 * process.
 */
private static Boolean isExit = false;
private LoaddingDialog loadDialog;
InfoDialog infoDialog;
private HttpManager mHttpClient;
// 新版本下载地址
private String URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_virtual_home);
		// Later code calls methods on manageDetail directly, for example the admin type check, so
		// a stored login that parses is a precondition for this screen.
		manageDetail=JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		// Registers the account's phone number as the push alias; the callback below receives the
		// outcome but does nothing with it.
		JPushInterface.setAliasAndTags(getApplicationContext(),
				manageDetail.getPhone(), null, mAliasCallback);
		initView();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//统计时长
		JPushInterface.onResume(getApplicationContext());
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//统计时长
		JPushInterface.onPause(getApplicationContext());
	}
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};
	private void initView() {
		setTitleStr("首页");
		setBackGone();
		setOtherButton("退出", this);
		imageLoader=MyApp.initImageLoader(this);
		mHttpClient = new HttpManager(this);
		// The listener must be attached before getVersion at the end of initView queues the first
		// request.
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog=new LoaddingDialog(this);
		infoDialog = new InfoDialog(this);
		img_logo=(ImageView) findViewById(R.id.img_logo);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_income=(TextView) findViewById(R.id.tv_income);
		tv_usable=(TextView) findViewById(R.id.tv_usable);
		if(manageDetail!=null){
			// A null or empty real name falls back to the username.
			if(manageDetail.getRealname()==null||manageDetail.getRealname().equals("")){
				tv_name.setText(manageDetail.getUsername());
			}else{
				tv_name.setText(manageDetail.getRealname());
			}
			imageLoader.displayImage(manageDetail.getAdminRealUrl(), img_logo);
			tv_income.setText("总收益：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getTotalIncome())));
			tv_usable.setText("可提现：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getRest())));
		}
		gv_content=(GridView) findViewById(R.id.gv_content);
			// Admin type 3 gets the four-entry manager menu; any other value gets the five-entry
			// merchant menu.
			if(manageDetail.getAdminType()==3){//当前是否是管理经理
				adapter=new HomeItemAdapter(this, ManamerNames, ManamerImages, Hints);
			}else{
				adapter=new HomeItemAdapter(this, MerchantsNames, MerchantsImages, Hints);
			}
		gv_content.setAdapter(adapter);
		// Queued with ID 3, which onQueueStart excludes from the loading dialog, so the check runs
		// without blocking the screen.
		getVersion();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled picker, is ignored and leaves
		// CarmerFilePath unchanged.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case Config.FROMGALLERYREQUEST://相册回调
				if (data != null) {
					// The picked image is decoded, inserted as a new MediaStore entry, and that
					// entry's file path is read back through uirtoString; the resulting path is
					// what the upload thread sends.
					CarmerFilePath=Tools.getFilePathFromUri(data.getData(), this);
					Bitmap photo = MyApp.getInstance().setimage(CarmerFilePath);
					Uri url2 = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), photo, null, null));
					new setPicToViewThread(uirtoString(url2)).start();
				}else{
					// Clears any path left from an earlier camera launch so a stale file is not
					// reused.
					CarmerFilePath="";
				}
				break;

			case Config.FROMCAMERAREQUEST://拍照回调
				
				// CarmerFilePath was recorded by cameraListener when the upload dialog launched
				// the camera; an empty value means no capture path was recorded.
				Log.i("Shaitu_img", "Carmera"+CarmerFilePath);
				if(resultCode==RESULT_OK){
					if(!CarmerFilePath.equals("")){
						Bitmap photo=MyApp.getInstance().setimage(CarmerFilePath);
						Uri url2 = Uri.parse(MediaStore.Images.Media.insertImage(
								getContentResolver(), photo, null, null));
						new setPicToViewThread(uirtoString(url2)).start();
					}
				}else{
					CarmerFilePath="";
				}
				break;
				
			// Request code 100 is the one used to start WithdrawalActivity; the stored login is
			// parsed again so the two income labels show what is stored now.
			case 100:
				manageDetail=JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
				if(manageDetail!=null){
					tv_income.setText("总收益：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getTotalIncome())));
					tv_usable.setText("可提现：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getRest())));
				}
				break;
			default:
				break;
			}
		}
	
	}
	/**
	 * Queries the content URI for its DATA column and returns the first row's file path, or null
	 * when the query yields no cursor.
	 */
	public String uirtoString(Uri url) {
		String filePathStr = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(url, projection, null, null, null);
		if (cursor != null) {
			int cloumn_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePathStr = cursor.getString(cloumn_index);
		}
		return filePathStr;
	}
	/**
	 * Written by cameraListener before the camera starts and read in onActivityResult, so the two
	 * share state across the camera round trip.
	 */
	private String CarmerFilePath = "";
	private MyUpLoadImgDialog.onCameraListern cameraListener = new MyUpLoadImgDialog.onCameraListern() {

		@Override
		public void onCameraStart(String path) {
			CarmerFilePath = path;
		}
	};
	private void initListener() {
		img_logo.setOnClickListener(this);
		gv_content.setOnItemClickListener(this);
		findViewById(R.id.tv_withdrawal).setOnClickListener(this);
	}

	/**
	 * The same position means different screens per menu set, for example position 2 opens
	 * earnings for type 3 but the customer list otherwise.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(manageDetail.getAdminType()==3){
			switch (position) {
			case 0:
				Intent intent=new Intent(this,CustomerListActivity.class);
				intent.putExtra("AdminType", manageDetail.getAdminType());
				startActivity(intent);
				break;
			case 1://普通会员
				Intent code=new Intent(this,CodeActivity.class);
				// The Type extra passed to CodeActivity is 0 for the member entry and 1 for the
				// first merchant entry.
				code.putExtra("Type", 0);
				startActivity(code);
				break;
			case 2://明细
				toActivity(EarningsActivity.class);
				break;
			case 3:
				Intent intent3=new Intent(this,ModifyPwdActivity.class);
				intent3.putExtra("type", 1);
				startActivity(intent3);
				break;
			default:
				break;
			}
		}else{
			switch (position) {
			case 0:
				Intent code=new Intent(this,CodeActivity.class);
				code.putExtra("Type", 1);
				startActivity(code);
				break;
			case 1://普通会员
				Intent code1=new Intent(this,CodeActivity.class);
				code1.putExtra("Type", 0);
				startActivity(code1);
				break;
			case 2:
				Intent intent=new Intent(this,CustomerListActivity.class);
				intent.putExtra("AdminType", manageDetail.getAdminType());
				startActivity(intent);
				break;
			case 3://明细
				toActivity(ManagerEarningActivity.class);
				break;
			case 4://修改密码
				Intent intent2=new Intent(this,ModifyPwdActivity.class);
				intent2.putExtra("type", 1);
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logout path: the status call is queued while isQuit is false, so its completion does not
		// end the process; stored data for the username is cleared and the login screen replaces
		// this one.
		case R.id.tv_create:
			Exit();
			MyApp.getInstance().clean(manageDetail.getUsername());
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_cancel:
			infoDialog.dismiss();
			break;
		case R.id.img_logo:
			MyUpLoadImgDialog upLoadImgDialog = new MyUpLoadImgDialog(this,
					cameraListener);
			upLoadImgDialog.setCanceledOnTouchOutside(true);
			upLoadImgDialog.show();
			break;
		case R.id.tv_withdrawal:
			Intent intent2=new Intent(this,WithdrawalActivity.class);
			// Started for result with code 100 so onActivityResult refreshes the income figures
			// afterwards.
			startActivityForResult(intent2, 100);
			break;
		// OK on the update dialog starts the download before the dialog is dismissed.
		case R.id.tv_ok:
			downLoadApk();
			infoDialog.dismiss();
			break;
		default:
			break;
		}
	}
	private void getVersion(){
		mHttpClient.startQueue(HttpUrl.getVersion, 3);
	}
	private void Exit(){
		// The URL becomes updateStatus followed by "1&id=" and the account ID, for example id 42
		// gives updateStatus + "1&id=42".
		mHttpClient.startQueue(HttpUrl.updateStatus+"1&id="+manageDetail.getId(), EXIT);
	}
	private void toActivity(Class clas){
		Intent intent=new Intent(this,clas);
		startActivity(intent);
	}
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int queueID) {
			if (!loadDialog.isShowing()) {
				// The loading dialog is skipped for GET_TOKEN (2), the version check (3) and EXIT
				// (4), so only other queue IDs block the screen.
				if (queueID != GET_TOKEN && queueID != 3 && queueID != EXIT) {
					loadDialog.show();
				}
			}
		}

		@Override
		public void onCompleteSu(ResultBean resultBean, int queueID) {
			// The process ends only when the EXIT call finishes while isQuit is set by the double
			// back press; this runs before the dialog or result handling below.
			if (queueID == EXIT && isQuit) {
				// 后台回了下班的请求（或请求失败）才退出
				System.exit(0);
			}
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (resultBean != null) {
				if (resultBean.result == 1) {
					switch (queueID) {
					case 3:
						VersionEntity versionEntity=JSONUtils.getObjectByJson(resultBean.data,VersionEntity.class);
						if(versionEntity!=null&&!versionEntity.equals("")){
							int versionCode=MyApp.getInstance().getVersion();
							// Only a strictly higher server code prompts an update; for example
							// server 12 against installed 11 shows the dialog, while 11 against 11
							// does nothing.
							if(versionEntity.getCode()>versionCode){
								URL=versionEntity.getDownurl();
								infoDialog.showText("检查到新版本，请更新版本");
								infoDialog.setOkClickListenr(VirtualActivity.this);
								infoDialog.setCancelClickListene(VirtualActivity.this);
								infoDialog.showCancel(true);
							}
						}
						break;

					default:
						break;
					}

				} else {
					MyApp.getInstance().ShowToast(resultBean.message);
				}
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleyError, int queueID) {
			if (queueID == EXIT && isQuit) {
				// 后台回了下班的请求（或请求失败）才退出
				System.exit(0);
			}
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// A toast appears only when there was no HTTP response at all; failures that carry a
			// server response show nothing here.
			if (volleyError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};
	/**
	 * Created on the main thread, so the upload thread's messages run on the UI thread: 0 shows
	 * the loader, 1 carries the new avatar URL, 2 a server message, 3 a generic failure.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case 1:
				loadDialog.dismiss();
				String url = (String)msg.obj;
				imageLoader.displayImage(url, img_logo);
				// Updating the entity and persisting its JSON means later parses of the stored
				// login, such as after a withdrawal, keep the new avatar URL.
				manageDetail.setAdminRealUrl(url);
				Gson gson=new Gson();
				MyApp.getInstance().saveLogin(gson.toJson(manageDetail));
				
				break;
			case 2:
				loadDialog.dismiss();
				MyApp.getInstance().ShowToast((String) msg.obj);
				break;
			case 3:
				loadDialog.dismiss();
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			default:
				break;
			}
		}
	
		
	};
	/**
	 * Runs the blocking upload off the main thread and reports only through handler messages,
	 * never touching views directly.
	 */
	private class setPicToViewThread extends Thread {
		String filePath;

		public setPicToViewThread(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public void run() {
			String json;
			handler.sendEmptyMessage(0);
			// Looper.prepare may run only once per thread; each upload creates a new thread, so
			// the call is not repeated on the same one.
			Looper.prepare();
			try {
				json = InterFace.uploadImage(
						manageDetail.getId()+ "", filePath);
				ResultBean resultBean=JSONUtils.getResult(json);
				if(resultBean!=null){
					// On result 1 the response data is taken as the uploaded image URL and handed
					// to message 1.
					if(resultBean.result==1){
							Message message=new Message();
							message.what=1;
							message.obj=resultBean.data;
							handler.sendMessage(message);
							return;
					}
					Message message=new Message();
					message.what=2;
					message.obj=resultBean.message;
					handler.sendMessage(message);
					return;
				}
				// A response that does not parse into a ResultBean is treated like an I/O failure
				// and sends code 3.
				handler.sendEmptyMessage(3);
				return ;
			} catch (ClientProtocolException e) {
				handler.sendEmptyMessage(3);
				e.printStackTrace();
				return;
			} catch (IOException e) {
				handler.sendEmptyMessage(3);
				e.printStackTrace();
				return;
			}
			
		}

	}
	private static final int GET_TOKEN = 2;
	private static final int EXIT = 4;
	/**
	 * Set only on the second back press and never cleared, which is what lets the EXIT completion
	 * call System.exit.
	 */
	private boolean isQuit = false;// 双击返回键退出应用
	/**
	 * 双击退出函数
	 */
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitBy2Click(); // 调用双击退出函数
			// The back key-down is not passed to super, so back never closes this activity
			// directly; the double-press logic decides instead.
			return false;
		}

		return super.dispatchKeyEvent(event);
	}
	private void exitBy2Click() {
		Timer tExit = null;
		// The first press arms the flag and a timer clears it after 2000 ms; presses at 0 s and
		// 1.5 s exit, presses at 0 s and 2.5 s just show the toast twice.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, getResources().getString(R.string.app_double_exite), Toast.LENGTH_SHORT)
					.show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000);
		} else {
			// The second press queues the status call, logs out of the IM session and moves to the
			// home screen; the process itself ends in the queue callback.
			isQuit = true;
			Exit();
			RongIM.getInstance().logout();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	/**
	 * Download, a fixed three-second wait, signature check, then install all run on one background
	 * thread; every path dismisses the progress dialog.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(URL, pd);
					sleep(3000);
					// A file whose signature does not match the installed app, or a null file, is
					// deleted instead of installed.
					if (!hasSameSignature(file)) {
						if (file != null) {
							file.delete();
						}
						pd.dismiss();
						return;
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns true only when the archive and the installed package report signature arrays with
	 * the same count, order and contents; any missing data gives false.
	 */
	private boolean hasSameSignature(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 从服务器下载APK
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The mounted-storage check only decides whether to download; the file itself is
			// written to the app's internal files directory.
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Requesting identity encoding keeps the body uncompressed, so getContentLength can
			// match the bytes read and serve as the progress maximum.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(5000);
			conn.connect();
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// A fixed file name means each download overwrites the previous APK.
			File file = new File(pd.getContext().getFilesDir(),
					"app_merchants.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			// Made world-readable so the package installer can open it from the app's private
			// directory.
			file.setReadable(true, false); // 在应用自己的目录里: 安装程序要能读到 (别的应用不能改)
			return file;
		} else {
			return null;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// A file URI with the APK MIME type hands the archive to the system installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
