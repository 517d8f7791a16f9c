/*
 * Lets the user change an order's dishes by keeping two lists in sync: the cart of ordered items
 * and the category menu loaded from the server. Each quantity change goes through setMenuNum,
 * which copies a count onto every menu entry with the same id. refresh then redraws both lists.
 * The cart arrives through the MenuList extra. On confirm, only entries with a quantity above zero
 * return through the same extra with RESULT_OK.
 */
package com.lanrenia.merchants.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.CuisineAdapter;
import com.lanrenia.adapter.MenuListAdapter;
import com.lanrenia.adapter.ModifyShopCarAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.CuisineCategoryEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * 修改订单的菜品：上面是订单已点的菜（加减或直接输入数量），下面是餐厅菜单（按分类，可加菜）。
 * 确定后把菜品列表（MenuList）返回给ModifyOrderActivity。
 */
public class ModifyMenuListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, MenuListAdapter.OnClick,
		ModifyShopCarAdapter.OnShopCarListener {

	private ListView lv_shopcar;// 已点菜品
	private ModifyShopCarAdapter shopCarAdapter;
	private ListView lv_cuisine;// 左侧类别
	private CuisineAdapter cuisineAdapter;
	private PinnedHeaderListView lv_menu;// 右侧菜单
	private MenuListAdapter sectionedAdapter;

	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	/**
	 * Can hold the very menu objects added from the menu, so a count set on one of them shows in
	 * both lists.
	 */
	private ArrayList<CuisineCategoryEntity.CuisinesEntity> CuisineList;// 已点菜品
	/**
	 * setMenuNum checks this for null because a failed parse of the menu response sets it to null.
	 */
	private ArrayList<CuisineCategoryEntity> CuisineCategorys = new ArrayList<CuisineCategoryEntity>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_modify_menu_list);
		CuisineList = (ArrayList<CuisineCategoryEntity.CuisinesEntity>) getIntent().getSerializableExtra("MenuList");
		// A missing extra becomes an empty cart, so later loops and adds need no null checks.
		if (CuisineList == null) {
			CuisineList = new ArrayList<CuisineCategoryEntity.CuisinesEntity>();
		}
		initView();
		// The request starts after initView, which creates the HttpManager and the loading dialog
		// that the callbacks use.
		mHttpClient.startQueue(HttpUrl.GetMenuList + getIntent().getStringExtra("restaurantId"), 0);
	}

	private void initView() {
		setTitleStr("修改菜品");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);

		lv_shopcar = (ListView) findViewById(R.id.lv_shopcar);
		shopCarAdapter = new ModifyShopCarAdapter(this, this);
		lv_shopcar.setAdapter(shopCarAdapter);
		shopCarAdapter.setData(CuisineList);

		lv_cuisine = (ListView) findViewById(R.id.lv_cuisine);
		cuisineAdapter = new CuisineAdapter(this);
		lv_cuisine.setAdapter(cuisineAdapter);
		lv_cuisine.setOnItemClickListener(this);

		lv_menu = (PinnedHeaderListView) findViewById(R.id.lv_menu);
		sectionedAdapter = new MenuListAdapter(this, this);
		lv_menu.setAdapter(sectionedAdapter);
		lv_menu.setOnScrollListener(this);

		findViewById(R.id.tv_ok).setOnClickListener(this);
	}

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
				if (result.result == 1) {
					CuisineCategorys = JSONUtils.getListByJson(result.data, CuisineCategoryEntity.class);
					// 菜单上显示订单里已点的数量
					for (CuisineCategoryEntity.CuisinesEntity item : CuisineList) {
						setMenuNum(item.getId(), item.getProductNum());
					}
					// The adapters get the menu only after the cart counts are copied onto it, so
					// the first draw already shows them.
					sectionedAdapter.setData(CuisineCategorys);
					cuisineAdapter.setData(CuisineCategorys);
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
			// Only failures with no HTTP response show a toast. A failure that carries a response
			// just closes the loading dialog.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};

	/** 已点菜品中id相同的那一项，没有则为null */
	private CuisineCategoryEntity.CuisinesEntity findInCar(String id) {
		for (CuisineCategoryEntity.CuisinesEntity item : CuisineList) {
			if (item.getId() != null && item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/** 菜单中id相同的菜品数量同步为num */
	private void setMenuNum(String id, double num) {
		if (CuisineCategorys == null) {
			return;
		}
		for (CuisineCategoryEntity category : CuisineCategorys) {
			if (category.getCuisines() == null) {
				continue;
			}
			for (CuisineCategoryEntity.CuisinesEntity item : category.getCuisines()) {
				// Every menu entry with this id is set, so a dish listed under several categories
				// shows the same count in each.
				if (item.getId() != null && item.getId().equals(id)) {
					item.setProductNum(num);
				}
			}
		}
	}

	private void refresh() {
		shopCarAdapter.notifyDataSetChanged();
		sectionedAdapter.notifyDataSetChanged();
	}

	// 菜单加号
	@Override
	public void AddClick(int section, int position, int[] location) {
		// section and position index the loaded category list directly, so they must match the
		// data the adapter was given.
		CuisineCategoryEntity.CuisinesEntity menuItem = CuisineCategorys.get(section).getCuisines().get(position);
		CuisineCategoryEntity.CuisinesEntity carItem = findInCar(menuItem.getId());
		// A dish not yet in the cart is added as the menu object itself with count 1, so the cart
		// and this menu entry share one object.
		if (carItem == null) {
			menuItem.setProductNum(1);
			CuisineList.add(menuItem);
		} else {
			carItem.setProductNum(carItem.getProductNum() + 1);
			setMenuNum(carItem.getId(), carItem.getProductNum());
		}
		refresh();
	}

	// 菜单减号
	@Override
	public void CutClick(int section, int position) {
		CuisineCategoryEntity.CuisinesEntity menuItem = CuisineCategorys.get(section).getCuisines().get(position);
		CuisineCategoryEntity.CuisinesEntity carItem = findInCar(menuItem.getId());
		// The new count is one less than the cart count, or than the menu count when the dish is
		// not in the cart, and it is clamped at zero. For example, a cart count of 1 gives 0,
		// which removes the entry and sets the menu to 0.
		double num = (carItem != null ? carItem.getProductNum() : menuItem.getProductNum()) - 1;
		if (num < 0) {
			num = 0;
		}
		if (carItem != null) {
			carItem.setProductNum(num);
			if (num == 0) {
				CuisineList.remove(carItem);
			}
		}
		setMenuNum(menuItem.getId(), num);
		refresh();
	}

	// 已点菜品加号（适配器已把数量加1）
	@Override
	public void ShopCarAddClick(int position) {
		CuisineCategoryEntity.CuisinesEntity item = CuisineList.get(position);
		setMenuNum(item.getId(), item.getProductNum());
		refresh();
	}

	// 已点菜品减号（适配器已把数量减1），减到0从列表移除
	@Override
	public void ShopCarCutClick(int position) {
		CuisineCategoryEntity.CuisinesEntity item = CuisineList.get(position);
		// Removal is by position after the entry is read into item, so item still supplies the id
		// for the menu sync. A count below zero is clamped to 0 first.
		if (item.getProductNum() <= 0) {
			item.setProductNum(0);
			CuisineList.remove(position);
		}
		setMenuNum(item.getId(), item.getProductNum());
		refresh();
	}

	@Override
	public void NumChanged(int position) {
		CuisineCategoryEntity.CuisinesEntity item = CuisineList.get(position);
		setMenuNum(item.getId(), item.getProductNum());
		// Only the menu is redrawn here. An entry typed down to 0 stays in the cart until confirm
		// filters it out.
		sectionedAdapter.notifyDataSetChanged();
	}

	// 左侧类别点击，右侧跳到该类
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A category's flat position is the sum over earlier categories of their item counts plus
		// one header each. For example, categories of 3 and 5 items put the third header at (3 +
		// 1) + (5 + 1) = 10.
		int rightSection = 0;
		for (int i = 0; i < position; i++) {
			rightSection = rightSection + sectionedAdapter.getCountForSection(i) + 1;// 加1为分组标题所占位置
		}
		lv_menu.setSelection(rightSection);
		cuisineAdapter.setCheckPosition(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Highlights the category of the first visible row each time the scroll state changes,
		// including when scrolling stops.
		cuisineAdapter.setCheckPosition(sectionedAdapter.getSectionForPosition(lv_menu.getFirstVisiblePosition()));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:// 确定：数量大于0的菜品返回
			MyApp.getInstance().setHide(v);
			ArrayList<CuisineCategoryEntity.CuisinesEntity> menuList = new ArrayList<CuisineCategoryEntity.CuisinesEntity>();
			for (CuisineCategoryEntity.CuisinesEntity item : CuisineList) {
				// Entries left at zero, for example after typing 0, are dropped so they are not
				// returned.
				if (item.getProductNum() > 0) {
					menuList.add(item);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("MenuList", menuList);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
