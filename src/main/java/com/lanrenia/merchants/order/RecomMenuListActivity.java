/*
 * Builds a dish selection for an existing order: it loads the restaurant's menu by category, keeps
 * a cart in step with the menu list, and posts the chosen dishes to create the order. All three
 * requests share one HttpManager callback and are told apart by tag. The cart list holds the same
 * entity objects as the menu categories, so a count changed through either list shows in both
 * adapters once each is notified. Every add or remove adjusts buyNum and recomputes the total
 * through getPriceAll. Confirming opens the room dialog, whose callback fills mapPost and then
 * either requests a deposit first or creates the order directly.
 */
package com.lanrenia.merchants.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.CuisineAdapter;
import com.lanrenia.adapter.MenuListAdapter;
import com.lanrenia.adapter.ShopCarAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.dialog.RoomInfoDialog;
import com.lanrenia.entity.CuisineCategoryEntity;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.BadgeView;
import com.lanrenia.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择自主点菜
 */
public class RecomMenuListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener, MenuListAdapter.OnClick,
		CompoundButton.OnCheckedChangeListener, ShopCarAdapter.OnShopCarListener, RoomInfoDialog.onSureClickListener {

	private MenuListAdapter sectionedAdapter;
	private CuisineAdapter cuisineAdapter;

	private TextView tv_available, tv_allPrice, tv_addfood, tv_ok;
	private PinnedHeaderListView lv_menu;
	private ListView lv_cuisine, lv_shopcar;
	private View transView;
	private CheckBox ck_shopcar;
	private LinearLayout ll_shopcar;

	/**
	 * Total units in the cart. A menu "+" raises it at once, with the cart list and price; the
	 * badge shows it when the fly animation ends.
	 */
	private int buyNum = 0;
	private ViewGroup anim_mask_layout;// 动画层
	private BadgeView buyNumView;// 购买数量的标志View
	private ImageView buyImg; // 抛物线动画的item
	private ShopCarAdapter shopCarAdapter;
	private TextView tv_delete;

	/**
	 * Menu from the server, replaced whole on each GET_MENULIST reply; sections and positions
	 * passed to AddClick and CutClick index into it.
	 */
	private ArrayList<CuisineCategoryEntity> CuisineCategorys = new ArrayList<CuisineCategoryEntity>();
	/**
	 * The cart: each dish with a count above zero appears once, as the very object held in
	 * CuisineCategorys, so setProductNum on either side changes both.
	 */
	private ArrayList<CuisineCategoryEntity.CuisinesEntity> CuisineList = new ArrayList<CuisineCategoryEntity.CuisinesEntity>();

	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	public static final int GET_MENULIST = 0;
	public static final int CREATE_ORDER = 1;

	private RoomInfoDialog roomInfoDialog;
	private OrderDetailEntity orderDetail;
	/**
	 * Form fields for the order post, filled by getRoomInfo; the deposit is added there or, for
	 * the deposit method, only after the GET_DEPOIST reply.
	 */
	private Map<String, String> mapPost = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_menu_list);
		// The intent must carry this extra, because initView and every later request read
		// orderDetail without a null check.
		orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra("OrderDetail");
		initView();
		initListener();
	}

	private void initView() {
		setTitleStr("自主点菜");

		// 网络连接类
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		// dialog
		loadDialog = new LoaddingDialog(this);
		// 房间信息填写方式弹出
		roomInfoDialog = new RoomInfoDialog(this, this);
		// 菜品列表
		lv_menu = (PinnedHeaderListView) findViewById(R.id.lv_menu);
		sectionedAdapter = new MenuListAdapter(this, this);
		lv_menu.setAdapter(sectionedAdapter);
		// 分类列表
		lv_cuisine = (ListView) findViewById(R.id.lv_cuisine);
		cuisineAdapter = new CuisineAdapter(this);
		lv_cuisine.setAdapter(cuisineAdapter);
		// 购物车
		lv_shopcar = (ListView) findViewById(R.id.lv_shopcar);
		shopCarAdapter = new ShopCarAdapter(this, this);
		lv_shopcar.setAdapter(shopCarAdapter);

		transView = findViewById(R.id.trans_view);
		ll_shopcar = (LinearLayout) findViewById(R.id.ll_shopcar);

		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_addfood = (TextView) findViewById(R.id.tv_addfood);

		tv_available = (TextView) findViewById(R.id.tv_available);
		// Enterprise orders show their remaining quota here, and getPriceAll turns the total red
		// once it reaches that quota.
		if (orderDetail.isEnterpriseOrder()) {
			tv_available.setVisibility(View.VISIBLE);
			tv_available.setText("可用额度："
					+ MyApp.doubleTrans(MyApp.getInstance().setFormat(orderDetail.getEnterpriseQuota())));
		}
		// 总价格
		tv_allPrice = (TextView) findViewById(R.id.tv_allPrice);

		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_addfood.setVisibility(View.GONE);
		ck_shopcar = (CheckBox) findViewById(R.id.ck_shopcar);

		// The badge is anchored to the cart checkbox and stays hidden until the first fly
		// animation ends.
		buyNumView = new BadgeView(this, ck_shopcar);
		// 需要手动调用show()显示该View
		buyNumView.setBadgePosition(1);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundResource(R.drawable.shape_badge_bg);
		buyNumView.setTextSize(12);
		tv_ok.setVisibility(View.GONE);

		getMenuList();
	}

	private void initListener() {
		lv_menu.setOnItemClickListener(this);
		lv_menu.setOnScrollListener(this);
		lv_cuisine.setOnItemClickListener(this);
		tv_ok.setOnClickListener(this);
		transView.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		ck_shopcar.setOnCheckedChangeListener(this);
	}

	// 请求菜单列表
	private void getMenuList() {
		// The restaurant id is appended directly to the URL.
		mHttpClient.startQueue(HttpUrl.GetMenuList
				+ orderDetail.getRestaurantId(), GET_MENULIST);
	}

	// 生成订单
	private void CreateOrder() {
		mHttpClient.startQueuePost(HttpUrl.orderDish, mapPost, CREATE_ORDER);
	}

	// 计算定金
	private final static int GET_DEPOIST = 2;

	private void countDeposit() {
		// Sends menuListPrice, which is whatever getPriceAll last computed, so the cart total must
		// be current before this runs.
		mHttpClient.startQueue(HttpUrl.countDeposit
				+ orderDetail.getRestaurantId() + "&cuisinePrice=" + menuListPrice, GET_DEPOIST);
	}

	/**
	 * A single listener for all three requests: the loading dialog opens on start and is dismissed
	 * on both outcomes, and the tag picks the branch.
	 */
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				// Only result 1 counts as success; any other value shows the server's message and
				// leaves the screen unchanged.
				if (result.result == 1) {
					switch (tag) {
					case GET_MENULIST:
						CuisineCategorys = JSONUtils.getListByJson(result.data, CuisineCategoryEntity.class);
						sectionedAdapter.setData(CuisineCategorys);
						cuisineAdapter.setData(CuisineCategorys);
						break;
					// 生成订单后关闭当前页面
					case CREATE_ORDER:
						setResult(RESULT_OK);
						finish();
						break;
					case GET_DEPOIST:
						// The server's reply is stored as the deposit, and only then is the order
						// posted, so for the deposit method the order step depends on this reply.
						mapPost.put("deposit", result.data);
						CreateOrder();
						break;
					}
				} else {
					MyApp.getInstance().ShowToast(result.message);
				}
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// Failures with no HTTP response show the network error; errors that carry a response
			// show the get-data error.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_cuisine:
			// Each earlier section takes its item count plus one header row; with sections of 3
			// and 5 items, tapping category 2 gives (3+1)+(5+1)=10.
			int rightSection = 0;
			for (int i = 0; i < position; i++) {
				rightSection += sectionedAdapter.getCountForSection(i) + 1;
			}
			lv_menu.setSelection(rightSection);
			cuisineAdapter.setCheckPosition(position);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Keeps the category highlight on the section of the first visible menu row whenever the
		// scroll state changes.
		cuisineAdapter.setCheckPosition(sectionedAdapter.getSectionForPosition(lv_menu.getFirstVisiblePosition()));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trans_view:
			// Unchecking fires onCheckedChanged, which hides the overlay and the cart panel.
			ck_shopcar.setChecked(false);
			break;
		case R.id.tv_ok:
			if (!roomInfoDialog.isShowing()) {
				roomInfoDialog.show();
			}
			break;
		case R.id.tv_delete:
			// i never moves off 0: each pass zeroes the first cart item and removes it until the
			// list is empty, and because these are the menu's own objects, the menu counts also
			// return to zero.
			int i = 0;
			while (i < CuisineList.size()) {
				CuisineList.get(i).setProductNum(0);
				CuisineList.remove(i);
				shopCarAdapter.notifyDataSetChanged();
				sectionedAdapter.notifyDataSetChanged();
			}
			// buyNum is set to 0 just above, so the following branch always runs and hides all of
			// the cart UI.
			buyNum = 0;
			buyNumView.setText(buyNum + "");
			if (buyNum == 0) {
				tv_ok.setVisibility(View.GONE);
				buyNumView.hide();
				transView.setVisibility(View.GONE);
				ll_shopcar.setVisibility(View.GONE);
				tv_allPrice.setVisibility(View.GONE);
			}
			getPriceAll();
			break;
		}
	}

	// 获取人数和包间
	@Override
	public void getRoomInfo(String roomInfo) {
		// Builds "id=count" pairs joined by commas; counts are doubles, so two dishes give for
		// example "12=2.0,15=1.0", and the value stays null when the cart is empty.
		String caidanIds = null;
		for (CuisineCategoryEntity.CuisinesEntity itemEntity : CuisineList) {
			String id = itemEntity.getId();
			double num = itemEntity.getProductNum();
			if (caidanIds == null) {
				caidanIds = id + "=" + num;
			} else {
				caidanIds = caidanIds + "," + id + "=" + num;
			}

		}
		mapPost.put("caidanIds", caidanIds);
		mapPost.put("orderId", orderDetail.getId() + "");
		// 预定方式选择（0：全款转账1：到店定金转账）
		mapPost.put("preparationMethod", orderDetail.getPreparationMethod() + "");
		mapPost.put("roomInfo", roomInfo + "");

		// For the deposit method the order post waits for countDeposit's reply; otherwise it goes
		// out now with an empty deposit.
		if (orderDetail.getPreparationMethod() == 1) {
			countDeposit();
		} else {
			mapPost.put("deposit", "");
			CreateOrder();
		}

		// The map is logged before any reply comes back, so for the deposit method it does not yet
		// contain the deposit.
		MyApp.getLog().i(new JSONObject(mapPost));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The panel opens only when the cart holds something; with an empty cart a toast is shown
		// and the box is left checked.
		if (isChecked) {
			if (buyNum > 0) {
				transView.setVisibility(View.VISIBLE);
				ll_shopcar.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "购物车是空的", Toast.LENGTH_SHORT).show();
			}
		} else {
			transView.setVisibility(View.GONE);
			ll_shopcar.setVisibility(View.GONE);
		}
	}

	@Override
	public void AddClick(int section, int position, int[] start_location) {
		// Each tap creates a new ball, so quick repeated taps each fly their own ball on their own
		// layer.
		buyImg = new ImageView(this);// buyImg是动画的图片
		buyImg.setImageResource(R.mipmap.addshopcart_sign);// 设置buyImg的图片
		setAnim(buyImg, start_location);// 开始执行动画

		// The count is read from the menu entity; reaching 1 means this is the first unit, so the
		// entity joins the cart, and otherwise the matching cart entry is updated.
		double num = CuisineCategorys.get(section).getCuisines().get(position).getProductNum();
		num++;
		CuisineCategorys.get(section).getCuisines().get(position).setProductNum(num);
		sectionedAdapter.notifyDataSetChanged();

		String id = CuisineCategorys.get(section).getCuisines().get(position).getId();
		// 集合里只有当数量是1的时候才add
		if (num == 1) {
			CuisineList.add(CuisineCategorys.get(section).getCuisines().get(position));
			shopCarAdapter.setData(CuisineList);
		} else {
			for (CuisineCategoryEntity.CuisinesEntity item : CuisineList) {
				if (item.getId().equals(id)) {
					item.setProductNum(num);
				}
			}
			shopCarAdapter.notifyDataSetChanged();
		}
		// buyNum rises at once, but the badge text is refreshed only when the fly animation ends.
		buyNum++;
		tv_allPrice.setVisibility(View.VISIBLE);
		getPriceAll();
	}

	@Override
	public void CutClick(int section, int position) {
		// Mirrors AddClick: at zero the first cart entry with the same id is removed, and
		// otherwise the matching entry gets the new count.
		double num = CuisineCategorys.get(section).getCuisines().get(position).getProductNum();
		num--;
		CuisineCategorys.get(section).getCuisines().get(position).setProductNum(num);
		sectionedAdapter.notifyDataSetChanged();

		String id = CuisineCategorys.get(section).getCuisines().get(position).getId();
		// 集合里只有当数量是0的时候才remove
		if (num == 0) {
			for (int i = 0; i < CuisineList.size(); i++) {
				if (CuisineList.get(i).getId().equals(id)) {
					CuisineList.remove(i);
					break;
				}
			}
		} else {
			for (CuisineCategoryEntity.CuisinesEntity item : CuisineList) {
				if (item.getId().equals(id)) {
					item.setProductNum(num);
				}
			}
		}
		shopCarAdapter.notifyDataSetChanged();

		buyNum--;
		// Unlike adding, the badge text is updated here at once; at zero the confirm button, badge
		// and total are hidden, but an open cart panel stays open.
		buyNumView.setText(buyNum + "");
		if (buyNum == 0) {
			tv_ok.setVisibility(View.GONE);
			buyNumView.hide();
			tv_allPrice.setVisibility(View.GONE);
		}
		getPriceAll();
	}

	@Override
	public void ShopCarAddClick(int position) {
		// position indexes the cart list, not the menu; because the entity is shared, the menu
		// adapter is refreshed as well.
		CuisineCategoryEntity.CuisinesEntity item = CuisineList.get(position);
		double itemNum = item.getProductNum();
		itemNum++;
		item.setProductNum(itemNum);
		shopCarAdapter.notifyDataSetChanged();
		sectionedAdapter.notifyDataSetChanged();

		buyNum++;
		buyNumView.setText(buyNum + "");
		tv_allPrice.setVisibility(View.VISIBLE);
		getPriceAll();
	}

	@Override
	public void ShopCarCutClick(int position) {
		CuisineCategoryEntity.CuisinesEntity item = CuisineList.get(position);
		double itemNum = item.getProductNum();
		itemNum--;
		// 减到0删除item
		if (itemNum == 0) {
			CuisineList.remove(position);
		}
		item.setProductNum(itemNum);
		shopCarAdapter.notifyDataSetChanged();
		sectionedAdapter.notifyDataSetChanged();

		buyNum--;
		buyNumView.setText(buyNum + "");
		// Emptying the cart from its own panel also closes the panel and the overlay.
		if (buyNum == 0) {
			tv_ok.setVisibility(View.GONE);
			buyNumView.hide();
			transView.setVisibility(View.GONE);
			ll_shopcar.setVisibility(View.GONE);
			tv_allPrice.setVisibility(View.GONE);
		}
		getPriceAll();
	}

	/**
	 * Cart total before any discount or deposit, kept for countDeposit.
	 */
	private double menuListPrice = 0;

	double priceAll = 0;

	// 计算价钱总价
	private void getPriceAll() {
		// Sums price times count over the cart; 2 × 18.5 plus 1 × 30 gives 67, and an empty cart
		// gives 0 and hides the total.
		priceAll = 0;
		for (CuisineCategoryEntity.CuisinesEntity itemEntity : CuisineList) {
			double num = itemEntity.getProductNum();
			double price = itemEntity.getPrice();
			priceAll += price * num;
		}
		// 菜品的原始总价
		menuListPrice = priceAll;
		if (priceAll == 0) {
			tv_allPrice.setVisibility(View.GONE);
		} else {
			tv_allPrice.setVisibility(View.VISIBLE);
			tv_allPrice.setText("￥" + MyApp.doubleTrans(MyApp.getInstance().setFormat(priceAll)));
		}
		// With a quota of 60 and a total of 67, the total turns red; a total exactly equal to the
		// quota is red too.
		if (orderDetail.isEnterpriseOrder() && priceAll >= orderDetail.getEnterpriseQuota()) {
			tv_allPrice.setTextColor(getResources().getColor(R.color.color_red));
		} else {
			tv_allPrice.setTextColor(getResources().getColor(R.color.white_background));
		}
	}

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// A new full-window transparent layer is added to the decor view on every call, so each
		// ball sits above the whole layout; the layer is removed when its ball lands.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 设置小球在动画层中的位置
	 * 
	 * @param vg
	 *            动画层
	 * @param view
	 *            小球
	 * @param location
	 *            小球的坐标
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// Left and top margins place the ball at the tapped point inside the full-window layer, so
		// the coordinates are taken relative to the window.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 动画效果设置
	 * 
	 * @param v
	 *            执行动画的view
	 * @param start_location
	 *            动画开始点的坐标
	 */
	private void setAnim(final View v, int[] start_location) {
		// Each call makes a new layer; the field keeps only the latest one, and onAnimationEnd
		// removes the ball's own parent rather than this field, so overlapping animations each
		// clear their own layer.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		// getLocationInWindow gives the top-left of the cart box in the same window coordinates as
		// start_location.
		ck_shopcar.getLocationInWindow(end_location);// 购物车的坐标(这也是动画结束后小球下落的坐标)

		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		// 设置匀速
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());

		// 为了掉落有速度感，x轴是匀速的，y轴是加速的
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator, giving a linear x and an accelerating
		// y; the 600 ms duration applies to both.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(600);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的重复
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// 小球落下后, 它的动画层从窗口上拿掉 (放到这一帧画完之后)
				final View layer = (View) v.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(layer);
					}
				});
				// buyNum is read when the animation ends, so the badge shows every unit added so
				// far, including taps made during the flight.
				buyNumView.setText(buyNum + "");
				// tv_ok first appears here, after the first animation ends, not when the dish is
				// tapped, and only while the cart still holds something.
				if (buyNum != 0) {
					// Switches the badge from position 1, set in initView, to 2 when it is shown.
					buyNumView.setBadgePosition(2);
					buyNumView.show();// 显示购入的数量
					tv_ok.setVisibility(View.VISIBLE);

				}
			}
		});

	}

}
