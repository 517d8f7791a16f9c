/*
 * Merchant home screen that loads the saved login profile, builds a role-specific menu grid, and
 * wires it to orders, chat, billing and earnings screens. At startup it sets the push alias to the
 * phone number, requests a RongIM chat token and checks for a newer app version. Most server calls
 * go through one HttpManager queue, and the numeric tag of each request decides how onComplete
 * handles the reply. Duty and restaurant-status changes, avatar uploads, account switching and
 * double-back exit all report to the server. Exit is delayed until the off-duty request answers.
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
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanrenia.dialog.SelectDutyDialog;
import com.lanrenia.dialog.SelectStatusDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.RongResultEntity;
import com.lanrenia.entity.TokenEntity;
import com.lanrenia.entity.VersionEntity;
import com.lanrenia.merchants.order.CreateStatementsActivity;
import com.lanrenia.merchants.order.OrderListActivity;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.InterFace;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.BadgeView;
import com.lanrenia.widget.SwitchButton;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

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

/**
 * 商家首页
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,AdapterView.OnItemClickListener{

	private TextView tv_full,tv_nervous,tv_hava,tv_name;
	private ImageView img_full,img_nervous,img_hava,img_logo;
	private View TransView;//透明视图
	private LinearLayout ll_state;
	private GridView gv_content;
	private HomeItemAdapter adapter;
	private SelectStatusDialog statusDialog;
	private SwitchButton Switch;
	/**
	 * Restaurant status last picked in the drop-down: 0 has private rooms, 1 rooms tight, 2 full.
	 * It is read again when the server reply arrives, to choose the label.
	 */
	private int ResStatus =0;
	/**
	 * Duty state sent to the server, 0 on duty and 1 off duty. The reply handler uses it to set
	 * the switch.
	 */
	private int AdminStatus =0;
	private ManageDetailEntity manageDetail;
	private ImageLoader imageLoader;
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	private BadgeView order_badge,online_badge;//订单角标，在线角标
	private boolean isFirstConnect = true;//是否为自动连接融云（点击在线聊天时置为false）
	private boolean isFirst = true;//是否第一次进入程序
	private boolean connectResult =false;//融云是否连接成功
	private String Token ="";//融云Token
	/**
	 * Parallel to MerchantsImages: a grid position indexes both arrays, and onItemClick relies on
	 * the same order, so reordering one array means updating the switch too.
	 */
	private  String[] MerchantsNames = {"订单管理","我的客户", "生成结算单",
			 "在线聊天", "修改密码", "收益明细", "常见问题"};
	/**
	 * Hint texts are shared by both grids; only index 2 carries text.
	 */
	private  String[] Hints = {"", "", "（含公司用户）",
			"", "", "", ""};
	private  int[] MerchantsImages = {R.mipmap.icon_order,
			R.mipmap.icon_client, R.mipmap.icon_settlement,
			R.mipmap.icon_chat, R.mipmap.icon_password,
			R.mipmap.icon_income, R.mipmap.icon_problem};
	/** 商家版字符串数组 */
	private  String[] SellererNames = { "订单管理","我的客户", "生成结算单", "收银结算",
			"修改密码",  "收益明细","常见问题"};
	/** 商家版int数组 */
	private  int[] SellerImages = { R.mipmap.icon_order,
			R.mipmap.icon_client, R.mipmap.icon_settlement,
			R.mipmap.img_bill, R.mipmap.icon_password,
			R.mipmap.icon_income, R.mipmap.icon_problem };
	/**
	 * Request tags passed to startQueue and handed back to onComplete. Tag 3 is used for the
	 * version check.
	 */
	private final static int UPDATE_STATUS = 0;
	private final static int UPDATE_RES_STATUS = 1;
	private final static int GET_TOKEN = 2;
	private final static int EXIT = 4;
	private TextView tv_income,tv_usable;//收益，可提现
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_home_page);
		// Rebuilds the profile from the login JSON saved locally; later code reads it for ids,
		// names, role and restaurant.
		manageDetail =JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);//获取保存的登陆data
		// 这里若要执行设置Tag操作，须调用Jpush.setAliasAndTags方法
		JPushInterface.setAliasAndTags(getApplicationContext(), manageDetail.getPhone(), null, mAliasCallback);
		initView();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}
	private void initView()
	{
		setTitleStr("首页");
		setBackGone();
		setOtherButton("退出", this);
		setMessage(this);
		imageLoader = MyApp.initImageLoader(this);
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog =new LoaddingDialog(this);
		infoDialog = new InfoDialog(this);
		TransView =findViewById(R.id.trans_view);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		img_hava = (ImageView) findViewById(R.id.img_hava);
		tv_hava= (TextView) findViewById(R.id.tv_hava);
		img_full = (ImageView) findViewById(R.id.img_full);
		tv_full= (TextView) findViewById(R.id.tv_full);
		img_nervous = (ImageView) findViewById(R.id.img_nervous);
		tv_nervous= (TextView) findViewById(R.id.tv_nervous);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_usable = (TextView) findViewById(R.id.tv_usable);
		// Shows the real name when it is non-empty, otherwise the user name. Totals are formatted
		// through MyApp helpers before display.
		if (manageDetail!=null) {
			if (manageDetail.getRealname()!=null && !manageDetail.getRealname().equals("")) {
				tv_name.setText(manageDetail.getRealname());
			}
			else
			{
				tv_name.setText(manageDetail.getUsername());
			}
            imageLoader.displayImage(manageDetail.getAdminRealUrl(), img_logo);
			tv_income.setText("总积分：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getTotalIncome())));
			tv_usable.setText("兑换积分：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getRest())));
		}
		statusDialog = new SelectStatusDialog(this, this);
		Switch = (SwitchButton) findViewById(R.id.wiperSwitch1);
		gv_content = (GridView) findViewById(R.id.gv_content);
		// Admin types 1 and 2 get the merchant grid with chat at position 3 and must choose a duty
		// state from the dialog. Every other type gets the seller grid with billing at position 3
		// and no duty switch.
		if ((manageDetail.getAdminType()==1)||(manageDetail.getAdminType()==2))//普通商家
		{
			adapter = new HomeItemAdapter(this, MerchantsNames, MerchantsImages, Hints);
			setDuty(HomePageActivity.this);
			dutyDialog = new SelectDutyDialog(this, this);
			dutyDialog.show();
		}
		else//商家用户
		{
			adapter = new HomeItemAdapter(this, SellererNames, SellerImages, Hints);
			Switch.setVisibility(View.GONE);
		}
		gv_content.setAdapter(adapter);
		// Both start-up requests use background tags, so onQueueStart shows no loading dialog for
		// them.
		getVersion();
		getToken();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker or camera leaves everything as it was.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case Config.FROMGALLERYREQUEST:// 相册
				// 处理图片
				if (data != null) {
					// The picked image is decoded, inserted into the media store, and its stored
					// path is looked up again through uirtoString. That path is what the upload
					// thread sends.
					CarmerFilePath = Tools.getFilePathFromUri(data.getData(), this);
					Bitmap photo =MyApp.getInstance().setimage(CarmerFilePath);
					Uri uri2 = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null));
					new setPicToViewThread(uirtoString(uri2)).start();
				} else {
					CarmerFilePath = "";
				}
				break;
			case Config.FROMCAMERAREQUEST:// 相机的requestCode
				Log.i("Shaitu_img", "Carmera" + CarmerFilePath);
				// CarmerFilePath was filled by cameraListener before the camera opened; an empty
				// path means no capture target, so nothing is uploaded.
				if (resultCode == RESULT_OK) {
					if (!CarmerFilePath.equals("")) {
						Bitmap photo =MyApp.getInstance().setimage(CarmerFilePath);
						Uri uri2 = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null));
						new setPicToViewThread(uirtoString(uri2)).start();
					}
				} else {
					CarmerFilePath = "";
				}
				break;
			case 100:// 提现
				// Request code 100 comes back from the withdrawal screen. The saved login is
				// re-read so the two totals show updated values.
				manageDetail =JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);//获取保存的登陆data
				if (manageDetail!=null) {
					tv_income.setText("总积分：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getTotalIncome())));
					tv_usable.setText("兑换提现：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getRest())));
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	private String CarmerFilePath = "";// 本张图片的地址
	/**
	 * 根据图片Uri查询其文件路径
	 */
	public String uirtoString(Uri uri) {
		String filePath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		// Queries only the DATA column of the media store row. It returns null when no cursor
		// comes back, otherwise the first row's path.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(colunm_index);
		}
		return filePath;
	}
	private void initListener()
	{
		findViewById(R.id.rl_hava).setOnClickListener(this);
		findViewById(R.id.rl_full).setOnClickListener(this);
		findViewById(R.id.rl_nervous).setOnClickListener(this);
		TransView.setOnClickListener(this);
		img_logo.setOnClickListener(this);
		gv_content.setOnItemClickListener(this);
		findViewById(R.id.ll_quick).setOnClickListener(this);
		findViewById(R.id.tv_withdrawal).setOnClickListener(this);
		findViewById(R.id.ll_vip).setOnClickListener(this);
		Switch.setOnCheckedChangeListener(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means on duty (0) and unchecked means off duty (1). Each flip sends the new
		// state at once.
		if (isChecked)//上班
		{
			AdminStatus =0;
			updateStatus(AdminStatus);
		}
		else
		{
			AdminStatus =1;
			updateStatus(AdminStatus);
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions match the array order chosen in initView, so the two branches differ only at
		// position 3.
		if ((manageDetail.getAdminType()==1)||(manageDetail.getAdminType()==2))//普通商家
		{
			switch (position) {
			case 0:
				Intent intent = new Intent(HomePageActivity.this,
						OrderListActivity.class);
				startActivityForResult(intent, 10);
				break;
			case 1:
				intent = new Intent(HomePageActivity.this,
						CustomerListActivity.class);
				intent.putExtra("AdminType", manageDetail.getAdminType());
				startActivity(intent);
				break;
			case 2://生成结算单
				toActivity(CreateStatementsActivity.class);
				break;
			case 3:
				// When not yet connected, isFirstConnect is cleared before connecting, so the
				// success callback opens the conversation list itself.
				if (connectResult) {
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().startConversationList(HomePageActivity.this);
					}
				}
				else
				{
					isFirstConnect =false;
					connect(Token);
				}
				break;
			case 4://修改密码
				intent = new Intent(HomePageActivity.this,ModifyPwdActivity.class );
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case 5:
				// Types 1 and 5 open the personal earnings screen and type 2 the manager view. Any
				// other type opens nothing.
				if ((manageDetail.getAdminType()==1) || (manageDetail.getAdminType() ==5) ){
					toActivity(EarningsActivity.class);
				}else if (manageDetail.getAdminType()==2) {
					toActivity(ManagerEarningActivity.class);
				}
				break;
			case 6:
				toActivity(ProblemActivity.class);
				break;
			default:
				break;

			}

		}
		else//商家用户
		{
			switch (position) {
			case 0:
				Intent intent = new Intent(HomePageActivity.this,
						OrderListActivity.class);
				startActivityForResult(intent, 10);
				break;
			case 1:
				intent = new Intent(HomePageActivity.this,
						CustomerListActivity.class);
				intent.putExtra("AdminType", manageDetail.getAdminType());
				startActivity(intent);
				break;
			case 2://生成结算单
				toActivity(CreateStatementsActivity.class);
				break;
			case 3:
				// Billing is passed the restaurant id from the profile.
				intent =new Intent(HomePageActivity.this, BillActivity.class);
				intent.putExtra("RestaurantId",manageDetail.getRestaurantId());
				startActivity(intent);
				break;
			case 4://修改密码
				intent = new Intent(HomePageActivity.this,ModifyPwdActivity.class );
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case 5:
				// Same earnings routing as the merchant branch; in this branch type 5 can reach
				// EarningsActivity.
				if ((manageDetail.getAdminType()==1) || (manageDetail.getAdminType() ==5) ){
					toActivity(EarningsActivity.class);
				}else if (manageDetail.getAdminType()==2) {
					toActivity(ManagerEarningActivity.class);
				}
				break;
			case 6:
				toActivity(ProblemActivity.class);
				break;
			default:
				break;

			}

		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_duty://更改状态
			// Toggles the status drop-down and the transparent cover behind it together;
			// setArrow(1) marks it open and setArrow(0) closed.
			if (ll_state.getVisibility() == View.VISIBLE) {
				ll_state.setVisibility(View.GONE);
				TransView.setVisibility(View.GONE);
				setArrow(0);
			}
			else
			{
				ll_state.setVisibility(View.VISIBLE);
				TransView.setVisibility(View.VISIBLE);
				setArrow(1);
			}
			break;
		case R.id.tv_create://切换账号
			// isSwitch stops the off-duty reply from touching the switch. The order is: send
			// off-duty, log out of chat, clear local data for this user, reset the push alias,
			// then open login.
			isSwitch =true;
			RongIM.getInstance().logout();//清除融云数据
			Exit();
			MyApp.getInstance().clean(manageDetail.getUsername());
			JPushInterface.setAliasAndTags(this.getApplicationContext(), "",null, mAliasCallback);
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.img_message:
			toActivity(SystemMsgActivity.class);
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
		case R.id.tv_withdrawal://提现
			intent = new Intent(this,WithdrawalActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.ll_quick://闪惠
			intent = new Intent(this,QuickBillAtivity.class);
			startActivity(intent);
			break;
		case R.id.ll_vip://会员
			intent = new Intent(this,CodeActivity.class);
			intent.putExtra("Type", 2);
			startActivity(intent);
			break;
		// A tap on the transparent cover closes the drop-down without changing status.
		case R.id.trans_view:
			ll_state.setVisibility(View.GONE);
			TransView.setVisibility(View.GONE);
			break;
		case R.id.rl_hava:
			// Each status row sends its code, highlights its own text in red with its tick, greys
			// the other two and closes the drop-down. The label is only updated once the server
			// accepts.
			ResStatus=0;
			updateRestaurantStatus(ResStatus);
			tv_hava.setTextColor(getResources().getColor(R.color.color_red));
			tv_full.setTextColor(getResources().getColor(R.color.str_color_gray_h));
			tv_nervous.setTextColor(getResources().getColor(R.color.str_color_gray_h));
			img_hava.setVisibility(View.VISIBLE);
			img_full.setVisibility(View.GONE);
			img_nervous.setVisibility(View.GONE);
			ll_state.setVisibility(View.GONE);
			TransView.setVisibility(View.GONE);
			setArrow(0);
			break;
		case R.id.rl_full:
			ResStatus=2;
			updateRestaurantStatus(ResStatus);
			tv_full.setTextColor(getResources().getColor(R.color.color_red));
			tv_hava.setTextColor(getResources().getColor(R.color.str_color_gray_h));
			tv_nervous.setTextColor(getResources().getColor(R.color.str_color_gray_h));
			img_full.setVisibility(View.VISIBLE);
			img_hava.setVisibility(View.GONE);
			img_nervous.setVisibility(View.GONE);
			ll_state.setVisibility(View.GONE);
			TransView.setVisibility(View.GONE);
			setArrow(0);
			break;
		case R.id.rl_nervous:
			ResStatus=1;
			updateRestaurantStatus(ResStatus);
			tv_nervous.setTextColor(getResources().getColor(R.color.color_red));
			tv_hava.setTextColor(getResources().getColor(R.color.str_color_gray_h));
			tv_full.setTextColor(getResources().getColor(R.color.str_color_gray_h));
			img_nervous.setVisibility(View.VISIBLE);
			img_hava.setVisibility(View.GONE);
			img_full.setVisibility(View.GONE);
			ll_state.setVisibility(View.GONE);
			TransView.setVisibility(View.GONE);
			setArrow(0);
			break;
		// The OK button of the update prompt starts the download, using the URL saved from the
		// version reply.
		case R.id.tv_ok:
			downLoadApk();
			infoDialog.dismiss();
			break;
		case R.id.tv_type1:
			AdminStatus = 0;
			if (dutyDialog.isShowing()) {
				dutyDialog.dismiss();
			}
			// Once a choice is made in the duty dialog, isFirst stays false, so later duty changes
			// no longer show the success toast.
			isFirst = false;
			updateStatus(0);
			break;

		case R.id.tv_type2:
			AdminStatus = 1;
			if (dutyDialog.isShowing()) {
				dutyDialog.dismiss();
			}
			isFirst = false;
			updateStatus(1);
			break;
		default:
			break;
		}
	}
	/**
	 * Records the capture target path before the camera starts, so onActivityResult knows which
	 * file to upload.
	 */
	private MyUpLoadImgDialog.onCameraListern cameraListener = new MyUpLoadImgDialog.onCameraListern() {

		@Override
		public void onCameraStart(String filePath) {
			CarmerFilePath = filePath;
		}
	};
	private boolean isSwitch =false;
	private boolean isQuit = false;// 双击返回键退出应用
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {
			if (!loadDialog.isShowing()) {
				// Token, version and exit requests run silently; every other tag shows the loading
				// dialog if it is not already up.
				if ((tag!=GET_TOKEN) && (tag!=3) && (tag!=EXIT)) {
					loadDialog.show();
				}
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			// During a double-back exit, the process ends as soon as the off-duty reply arrives,
			// before any other handling. onCompleteFail does the same, so a failed request also
			// ends the app.
			if (tag == EXIT && isQuit) {
				// 后台回了下班的请求（或请求失败）才退出
				System.exit(0);
			}
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				// result 1 means the server accepted the request; any other value shows the
				// server's message.
				if (result.result == 1) {
					switch (tag) {
					case UPDATE_STATUS://切换上下班状态
						// Skipped while switching accounts or within the two-second back-press
						// window, so exit flows never flip the switch. Otherwise the switch
						// follows AdminStatus: 1 unchecks it, 0 checks it.
						if (!isSwitch && !isExit) {
							if (AdminStatus==1) {
								Switch.setChecked(false);
							}
							else
							{
								Switch.setChecked(true);
							}
							if(isFirst){							MyApp.getInstance().ShowToast("修改成功");}
						}
						break;
					case UPDATE_RES_STATUS://修改餐馆状态
						if (ResStatus==0) {
							setDutyData("有包厢");
						}
						else if(ResStatus==1){
							setDutyData("包厢紧张");
						}
						else
						{
							setDutyData("包厢已满");
						}
						MyApp.getInstance().ShowToast("修改成功");
						break;
					case GET_TOKEN:
						RongResultEntity rongResultEntity = JSONUtils.getObjectByJson(result.data, RongResultEntity.class);
						// The token arrives as escaped JSON inside a string, so backslashes are
						// removed before the second parse; for example {\"token\":\"abc\"} becomes
						// {"token":"abc"}. The token is saved under "TOKEN" and used to connect at
						// once.
						String rongResult =rongResultEntity.getResult().replaceAll("\\\\", "");
						TokenEntity tokenEntity = JSONUtils.getObjectByJson(rongResult, TokenEntity.class);
						MyApp.getInstance().save("TOKEN", tokenEntity.getToken());
						Token =tokenEntity.getToken();
						connect(Token);
						break;
					case 3:
						VersionEntity bean = JSONUtils.getObjectByJson(result.data, VersionEntity.class);
						if (bean!=null && !bean.equals("")) {
							int versionCode =MyApp.getInstance().getVersion();
							// An update is offered only when the server code is strictly greater;
							// server 5 against installed 4 prompts, while 4 against 4 does not.
							if (bean.getCode()>versionCode) {
								URL =bean.getDownurl();
								infoDialog.showText("检查到新版本，请更新版本");
								infoDialog.setOkClickListenr(HomePageActivity.this);
								infoDialog.setCancelClickListene(HomePageActivity.this);
								infoDialog.showCancel(true);


							}

						}
						break;
					default:
						break;
					}

				}
				else {
					MyApp.getInstance().ShowToast(result.message);
				}
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int tag) {
			if (tag == EXIT && isQuit) {
				// 后台回了下班的请求（或请求失败）才退出
				System.exit(0);
			}
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// A network error is shown only when no HTTP response came back at all; failures that
			// carry a response close the dialog silently.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};
	InfoDialog infoDialog;
	private SelectDutyDialog dutyDialog;
	/**
	 * 获取版本信息
	 */
	private void getVersion() {
		// Tag 3 routes the reply to the version branch of onCompleteSu.
		mHttpClient.startQueue(HttpUrl.getVersion, 3);
	}

	/**
	 * 切换上下班状态
	 * @param type 0 上班 1下班
	 */
	private void updateStatus(int type)
	{
		// The type and id are appended to the base URL, so type 1 with id 42 adds "1&id=42".
		String url = HttpUrl.updateStatus+type+"&id="+manageDetail.getId();
		mHttpClient.startQueue(url, UPDATE_STATUS);
	}
	/**
	 * 退出APP，告诉后台我已下班
	 */
	private void Exit()
	{
		// Always sends off duty (1) under the EXIT tag, which lets the reply handler end the
		// process during a double-back exit.
		String url = HttpUrl.updateStatus+"1&id="+manageDetail.getId();
		mHttpClient.startQueue(url, EXIT);
	}
	/**
	 * 切换餐馆工作状态
	 * @param type 0 有包厢 1包厢紧张 2 没有包厢
	 */
	private void updateRestaurantStatus(int type)
	{
		// The restaurant id comes from the saved profile and the status code is appended as the
		// status parameter.
		String url =HttpUrl.updateRestaurantStatus +manageDetail.getRestaurantId()+"&status="+
				type;
		mHttpClient.startQueue(url, UPDATE_RES_STATUS);
	}
	/**
	 * 获取融云Token
	 */
	private void getToken()
	{
		// The chat user id is the profile id with the "m_" prefix, the same form set as the
		// current user after connecting. The real name is URL-encoded.
		String url = HttpUrl.getToken+"m_"+manageDetail.getId()+"&name="+Uri.encode(manageDetail.getRealname())+"&portraitUri="+"";
		mHttpClient.startQueue(url, GET_TOKEN);
	}
	/**
	 * Uploads the avatar off the main thread and reports each outcome to handler by message code.
	 */
	private class setPicToViewThread extends Thread{
		String filePath; //图片地址

		public setPicToViewThread(String filePath) {
			this.filePath = filePath;
		}


		@Override
		public void run() {
			// Message 0 asks the main thread to show the loading dialog before the upload starts.
			handler.sendEmptyMessage(0);
			Looper.prepare();
			String result =null;
			ResultBean resultBean = null;
			try {

				result = InterFace.uploadImage(manageDetail.getId()+"", filePath);
				resultBean = JSONUtils.getResult(result);
			} catch (ClientProtocolException e) {
				result ="1";
				e.printStackTrace();
			} catch (IOException e) {

				result = "2";
				e.printStackTrace();
			}
			// An IO or protocol failure leaves resultBean null, which ends in message 3, the
			// generic error.
			if (resultBean!=null) {
				if (resultBean.result ==1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj =resultBean.data;//修改成功后用户头像地址
					handler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = 2;
					msg.obj =resultBean.message;
					handler.sendMessage(msg);
				}
			}
			else {
				handler.sendEmptyMessage(3);
			}


		}

	}
	/**
	 * Created while the activity is being built, so handleMessage runs on the main thread and may
	 * touch views and dialogs.
	 */
	private Handler handler =new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case 1:
				loadDialog.dismiss();
				// On success the server returns the new avatar URL. It is shown, stored in the
				// profile, and the profile is saved back as JSON so later reloads keep it.
				String data = (String) msg.obj;
				imageLoader.displayImage(data, img_logo);
				manageDetail.setAdminRealUrl(data);
				Gson gson = new Gson();
				MyApp.getInstance().saveLogin(gson.toJson(manageDetail));//保存到本地
				break;
			case 2:
				loadDialog.dismiss();
				MyApp.getInstance().ShowToast((String) msg.obj);
				break;
			case 3:
				loadDialog.dismiss();
				MyApp.getInstance().ShowToast(R.string.getdata_error);
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Receives the outcome of each alias change; the result is ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {


		}
	};
	/**
	 * 连接融云服务器，仅在主进程中执行。
	 * 如果调用 connect 后需要断开与 IM 服务器的连接，可以调用
	 * {@link RongIM#logout()} 方法，断开后不再接收 push 消息。
	 *
	 * @param token
	 *            从服务端获取的用户身份令牌（Token）。
	 */
	private void connect(String token) {
		// Connects only when the current process name equals the package name, so extra app
		// processes never open a second chat connection.
		if (getApplicationInfo().packageName.equals(MyApp.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {
				}

				/**
				 * 连接融云成功 * @param userid 当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
					// The user info uses the same "m_" id as the token request, and messages carry
					// this info.
					RongIM.getInstance().setCurrentUserInfo(new UserInfo("m_" + manageDetail.getId(), manageDetail.getRealname(), Uri.parse("")));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					connectResult =true;
					// Only a connection started by tapping chat opens the conversation list; the
					// automatic start-up connection stays quiet.
					if (!isFirstConnect) {
						if (RongIM.getInstance() != null) {
							RongIM.getInstance().startConversationList(HomePageActivity.this);
						}
					}
				}

				/**
				 * 连接融云失败 * @param errorCode 错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}
	/**
	 * 跳转页面
	 */
	private void toActivity(Class targetActivity)
	{
		Intent intent = new Intent(HomePageActivity.this, targetActivity);
		startActivity(intent);
	}
	/**
	 * Static, so the double-back window is shared by every instance. It is also read by the
	 * duty-reply handler.
	 */
	private static Boolean isExit = false;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// A back key-down never reaches the default handling, so the activity is not finished by
		// back; every other event is passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// 按两次退出程序
			exitBy2Click();
		} else {
			return super.dispatchKeyEvent(event);
		}

		return false;

	}



	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// The first press opens a two-second window that a timer closes again. A second press
		// inside it performs the exit.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(HomePageActivity.this,
					getResources().getString(R.string.app_double_exite),
					Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			//发送Get请求告诉后台不上班了
			isQuit = true;
			// Exit sends off duty and the process ends when the reply or failure arrives.
			// Meanwhile chat is logged out, the push alias reset and the home screen brought to
			// the front.
			Exit();
			RongIM.getInstance().logout();//清除融云数据
			JPushInterface.setAliasAndTags(this.getApplicationContext(), "",null, mAliasCallback);
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
	}

	/**
	 * 新版本apk的下载地址
	 */
	private String URL;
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
					// The download runs on a worker thread that waits three seconds before
					// installing. Any exception, including from an incomplete download, only
					// closes the progress dialog.
					File file = getFileFromServer(URL, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 从服务器下载apk文件
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Returns null when external storage is not mounted, even though the file is written
			// to the app's internal files directory.
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Identity encoding keeps the content length equal to the bytes read, so the bar's
			// maximum matches the running total.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			conn.connect();
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(pd.getContext().getFilesDir(), "shopapp_merchants.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Reads in 1024-byte chunks and reports the running total; a 3000-byte file shows
			// 1024, 2048, then 3000.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			file.setReadable(true, false); // 在应用自己的目录里: 安装程序要能读到 (别的应用不能改)
			return file;
		} else {
			return null;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// A file that fails the package and signature check is deleted and the installer is never
		// launched.
		if (!isSignedAsInstalled(file)) {
			file.delete();
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 校验安装包的包名与签名是否与当前应用一致
	private boolean isSignedAsInstalled(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects the archive when it cannot be parsed, has no signatures, or names a different
		// package.
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Installation goes ahead only when the installed app has signatures and both
			// signature arrays are equal, element by element and in order.
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
