/*
 * Runs a restaurant's self-ordering screen: the left list shows dish categories and the right
 * pinned-header list shows their dishes, and the two are kept in step on taps and scrolls. Plus
 * and minus taps, from the menu or from the cart panel, change the count stored on the dish entity
 * itself, keep CuisineList, the running unit count buyNum and the displayed total in line, and fly
 * a small icon toward the cart button. HTTP calls go through one HttpManager whose callback
 * dispatches on an int tag. Submitting either creates the order at once or first asks the server
 * for a deposit (tag 2) and only creates the order after that reply; a successful order opens the
 * order list and closes this screen.
 */
package com.lanrenia.merchants.order;

import android.content.Intent;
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
import com.lanrenia.entity.CuisineCategoryEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.BadgeView;
import com.lanrenia.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 菜单列表
 */
public class MenuListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener, MenuListAdapter.OnClick, CompoundButton.OnCheckedChangeListener, ShopCarAdapter.OnShopCarListener {

    /**
     * Request tags passed to HttpManager and matched in onCompleteSu; the deposit request uses the
     * literal tag 2.
     */
    public static final int GET_MENULIST = 0;   //获取菜单列表
    public static final int CREATE_ORDER = 1;   //创建订单

    private ListView lv_cuisine;            //左侧类别
    private PinnedHeaderListView lv_menu;   //右侧菜单
    private MenuListAdapter sectionedAdapter;
    private CuisineAdapter cuisineAdapter;

    private ListView lv_shopcar;            //购物车列表
    private ShopCarAdapter shopCarAdapter;  //购物车适配器
    private LinearLayout ll_shopcar;        //购物车
    private View transView;                 //购物车透明视图

    private TextView tv_delete;             //清空购物车
    private TextView tv_addfood;            //继续添加
    private TextView tv_ok;                 //下单
    private CheckBox ck_shopcar;            //购物车按钮
    private BadgeView buyNumView;           //购买数量
    private int buyNum = 0;                 //购买数量
    private ImageView buyImg;               //商品小标

    private TextView tv_allPrice;           //商品总价
    /**
     * Order parameters received through the "OrderMap" extra; reads here expect "restaurantId" and
     * "preparationMethod" keys, and "caidanIds" and "deposit" are added before posting.
     */
    private Map<String, String> mapPost;    //订单信息

    private HttpManager mHttpClient;
    private LoaddingDialog loadDialog;
    private ArrayList<CuisineCategoryEntity> CuisineCategorys = new ArrayList<CuisineCategoryEntity>();
    /**
     * Cart contents: a dish is added when its count goes from 0 to 1 and removed when it drops
     * back to 0; entries are the same entity objects held in CuisineCategorys.
     */
    private ArrayList<CuisineCategoryEntity.CuisinesEntity> CuisineList = new ArrayList<CuisineCategoryEntity.CuisinesEntity>();

    /**
     * Last total computed by getPriceAll, sent as cuisinePrice when the deposit is requested.
     */
    private double menuListPrice = 0.0;     //购物车商品总价格

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_menu_list);
        // Unchecked cast; a missing extra leaves mapPost null and the first getMenuList call
        // throws.
        mapPost = (Map<String, String>) getIntent().getSerializableExtra("OrderMap");
        initView();
        initListener();
    }

    private void initView() {
        setTitleStr("自主点菜");
        mHttpClient = new HttpManager(this);
        mHttpClient.setOnQueueCompleteListener(onComplete);
        loadDialog = new LoaddingDialog(this);

        lv_menu = (PinnedHeaderListView) findViewById(R.id.lv_menu);
        sectionedAdapter = new MenuListAdapter(this, this);
        lv_menu.setAdapter(sectionedAdapter);        //加载适配器

        lv_cuisine = (ListView) findViewById(R.id.lv_cuisine);
        cuisineAdapter = new CuisineAdapter(this);
        lv_cuisine.setAdapter(cuisineAdapter);

        lv_shopcar = (ListView) findViewById(R.id.lv_shopcar);
        shopCarAdapter = new ShopCarAdapter(this, this);
        lv_shopcar.setAdapter(shopCarAdapter);

        transView = findViewById(R.id.trans_view);
        ll_shopcar = (LinearLayout) findViewById(R.id.ll_shopcar);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_addfood = (TextView) findViewById(R.id.tv_addfood);
        tv_addfood.setVisibility(View.GONE);
        tv_allPrice = (TextView) findViewById(R.id.tv_allPrice);

        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setVisibility(View.GONE);
        ck_shopcar = (CheckBox) findViewById(R.id.ck_shopcar);

        buyNumView = new BadgeView(this, ck_shopcar);
        buyNumView.setBadgePosition(1);
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBackgroundResource(R.drawable.shape_badge_bg);
        buyNumView.setTextSize(12);

        // The menu request is started only after the dialog and adapters exist, because the
        // callback shows the dialog and fills both adapters.
        getMenuList();
    }

    //监听
    private void initListener() {
        lv_menu.setOnItemClickListener(this);
        lv_menu.setOnScrollListener(this);
        lv_cuisine.setOnItemClickListener(this);
        tv_ok.setOnClickListener(this);
        transView.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        ck_shopcar.setOnCheckedChangeListener(this);
    }

    //获取菜单列表
    private void getMenuList() {
        // The restaurant id is appended straight to the URL, so the URL constant is expected to
        // end where the id belongs.
        mHttpClient.startQueue(HttpUrl.GetMenuList + mapPost.get("restaurantId"), GET_MENULIST);
    }

    //创建订单
    private void CreateOrder() {
        mHttpClient.startQueuePost(HttpUrl.ADDORDER, mapPost, CREATE_ORDER);
    }

    //计算定金
    private void countDeposit() {
        // menuListPrice is concatenated as a Java double, so a total of 25.5 is sent as
        // "&cuisinePrice=25.5" and 30 as "30.0".
        mHttpClient.startQueue(HttpUrl.countDeposit + mapPost.get("restaurantId") + "&cuisinePrice=" + menuListPrice, 2);
    }

    HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

        @Override
        public void onQueueStart(int tag) {
            // Guarded so overlapping requests, such as the deposit call chaining into the order
            // call, keep one dialog.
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
                // A result code of 1 counts as success; any other code shows the server's message
                // and leaves the screen as it was.
                if (result.result == 1) {
                    switch (tag) {
                        case GET_MENULIST:              //读取列表
                            // The same list is handed to both adapters, so a category index on the
                            // left equals a section index on the right.
                            CuisineCategorys = JSONUtils.getListByJson(result.data, CuisineCategoryEntity.class);
                            sectionedAdapter.setData(CuisineCategorys);
                            cuisineAdapter.setData(CuisineCategorys);
                            break;
                        case CREATE_ORDER:              //创建订单成功
                            Intent intent = new Intent(MenuListActivity.this, OrderListActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case 2:                         //计算应付定金成功，创建订单
                            // The deposit returned by the server is stored and only then is the
                            // order posted, so the order request always carries it in this path.
                            mapPost.put("deposit",result.data);     //将定金加入Map
                            CreateOrder();          //创建订单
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
            // Failures with no HTTP response show the network error; failures that carry a server
            // response show the get-data error.
            if (volleryError.networkResponse == null) {
                MyApp.getInstance().ShowToast(R.string.network_error);
            } else {
                MyApp.getInstance().ShowToast(R.string.getdata_error);
            }
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the category list is handled; taps on dish rows fall through without effect.
        switch (parent.getId()) {
            case R.id.lv_cuisine:
                int rightSection = 0;
                for (int i = 0; i < position; i++) {
                    // Each earlier section adds its dish count plus one header row. With sections
                    // of 3 and 2 dishes, tapping category 2 gives 0+3+1=4, then 4+2+1=7, the
                    // header row of section 2.
                    rightSection = (rightSection + sectionedAdapter.getCountForSection(i)) + 1;//加1为分组标题所占位置
                }
                lv_menu.setSelection(rightSection);     // 右侧点击时的位置
                cuisineAdapter.setCheckPosition(position);
                break;
        }
    }


    // OnScrollListener
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 第几个是sction的就传给左侧列表.告诉适配器背景
        cuisineAdapter.setCheckPosition(sectionedAdapter.getSectionForPosition(lv_menu.getFirstVisiblePosition()));
    }

    // 滑动的视图
    // firstVisibleItem: 第一个可见位置
    // visibleItemCount: 可见Item项的计数
    // totalItemCount：Item总数
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trans_view:
                ck_shopcar.setChecked(false);           //关闭购物车
                break;
            case R.id.tv_ok:
                String caidanIds = null;
                // Builds "id=count" pairs joined by commas; counts are doubles, so two dishes give
                // a string like "a=2.0,b=1.0".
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
                // Throws if "preparationMethod" is missing from mapPost; the value "1" routes
                // through the deposit request first.
                if (mapPost.get("preparationMethod").equals("1")) {
                    countDeposit();             //计算应付定金,成功后创建订单
                } else {
                    CreateOrder();              //创建订单
                }
                // Logs the parameters right after the request is queued; it runs before any reply
                // arrives.
                MyApp.getLog().i(new JSONObject(mapPost));
                break;
            case R.id.tv_delete:                        //清空购物车
                int i = 0;
                // 每次移除首项，直到购物车为空
                while (i < CuisineList.size()) {
                    // Zeroing the count before removal also clears the number shown on the menu
                    // row, because the cart holds the same entity object.
                    CuisineList.get(i).setProductNum(0);
                    CuisineList.remove(i);
                    shopCarAdapter.notifyDataSetChanged();
                    sectionedAdapter.notifyDataSetChanged();
                }
                buyNum = 0;
                buyNumView.setText(buyNum + "");
                if (buyNum == 0) {
                    tv_ok.setVisibility(View.GONE);
                    buyNumView.hide();
                    transView.setVisibility(View.GONE);
                    ll_shopcar.setVisibility(View.GONE);
                    tv_allPrice.setVisibility(View.GONE);

                }
                getPriceAll();              //获取总价
                break;
        }
    }

    //购物车打开关闭
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The cart panel only opens when at least one unit has been added; otherwise a toast
            // is shown instead.
            if (buyNum > 0) {
                transView.setVisibility(View.VISIBLE);
                ll_shopcar.setVisibility(View.VISIBLE);
            } else
                Toast.makeText(this, "购物车是空的", Toast.LENGTH_SHORT).show();
        } else {
            transView.setVisibility(View.GONE);
            ll_shopcar.setVisibility(View.GONE);
        }
    }

    @Override
    public void AddClick(final int section, int position, int[] start_location) {
        // A new icon view is created for every tap, so several can be in flight at once, each on
        // its own layer.
        buyImg = new ImageView(this);
        buyImg.setImageResource(R.mipmap.addshopcart_sign);       //创建一个和点击的开始位置一样的视图
        setAnim(buyImg, start_location);

        //产品更新
        double num = CuisineCategorys.get(section).getCuisines().get(position).getProductNum();
        // Counts are doubles and change by exactly one per tap, so comparing with 1 and 0 below
        // stays exact for small counts.
        num++;
        CuisineCategorys.get(section).getCuisines().get(position).setProductNum(num);

        sectionedAdapter.notifyDataSetChanged(); //更新数量
        //购物车更新
        final String id = CuisineCategorys.get(section).getCuisines().get(position).getId();
        // A count of 1 means the dish was not in the cart yet; setData hands the updated list to
        // the cart adapter.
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
        // buyNum is the total number of units across all dishes, not the number of distinct
        // dishes; the badge text is refreshed when the animation ends.
        buyNum++;
        tv_allPrice.setVisibility(View.VISIBLE);
        getPriceAll();
    }

    @Override
    public void CutClick(int section, int position) {
        //产品更新
        double num = CuisineCategorys.get(section).getCuisines().get(position).getProductNum();
        num--;
        CuisineCategorys.get(section).getCuisines().get(position).setProductNum(num);

        sectionedAdapter.notifyDataSetChanged(); //更新数量
        //购物车更新
        final String id = CuisineCategorys.get(section).getCuisines().get(position).getId();
        if (num == 0) {
            // Removes only the first entry with the matching id, then stops.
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
        buyNumView.setText(buyNum + "");
        if (buyNum == 0) {
            tv_ok.setVisibility(View.GONE);
            buyNumView.hide();
            tv_allPrice.setVisibility(View.GONE);
        }
        getPriceAll();
    }

    //购物车增加按钮
    @Override
    public void ShopCarAddClick(int position) {
        // The cart item is the same object as the menu dish, so updating it and refreshing the
        // menu adapter keeps the menu row's count in step.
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

    //购物车减少按钮
    @Override
    public void ShopCarCutClick(int position) {
        CuisineCategoryEntity.CuisinesEntity item = CuisineList.get(position);
        double itemNum = item.getProductNum();

        itemNum--;
        //如果为0则从购物车中移除
        if (itemNum == 0) {
            // Removing by position before setting the count is fine because item still refers to
            // the removed entity, whose count is then set to 0.
            CuisineList.remove(position);
        }

        item.setProductNum(itemNum);
        shopCarAdapter.notifyDataSetChanged();

        sectionedAdapter.notifyDataSetChanged();

        buyNum--;
        buyNumView.setText(buyNum + "");
        // Reaching zero units also closes the cart panel and its overlay, as the panel would
        // otherwise show an empty list.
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
     * Recomputed from zero on every call, so it never drifts from the cart contents.
     */
    double priceAll = 0.0;

    //获取商品总价
    private void getPriceAll() {
        // Sums price times count over the cart; for 2 × 12.5 and 1 × 8 the total is 33.0, then
        // formatted by MyApp before display.
        priceAll = 0.0;
        for (CuisineCategoryEntity.CuisinesEntity itemEntity : CuisineList) {
            double num = itemEntity.getProductNum();
            double price = itemEntity.getPrice();
            priceAll = priceAll + (price * num);
        }
        menuListPrice = priceAll;
        tv_allPrice.setText("￥" + MyApp.doubleTrans(MyApp.getInstance().setFormat(priceAll)));
    }

    private ViewGroup anim_mask_layout;//动画层

    /**
     * @return 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // Adds a full-screen transparent layer directly to the window's decor view so the flying
        // icon can cross the bounds of every list.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // A fixed id is given to the layer; a new layer is added to the decor view on every add
        // tap and removed when its icon lands.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * @param vg       动画层
     * @param view     要移动的View
     * @param location 开始的位置
     * @return 把视图添加到动画层
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // Margins on a LinearLayout child place the icon's top-left corner at the given start
        // coordinates inside the full-screen layer.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * @param v              要移动的视图
     * @param start_location 做的位置动画，也就是创建的视图加到动画成，然后设置动画
     */
    private void setAnim(final View v, int[] start_location) {
        anim_mask_layout = null;
        // Each call creates a fresh layer; the end listener below removes that layer once its icon
        // lands.
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层

        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
        int[] end_location = new int[2];// 购物车的坐标
        // Only the y of the cart button's window position is used for the vertical travel.
        ck_shopcar.getLocationInWindow(end_location);

        // 计算位移
        int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
        // Vertical travel from tap to cart button; a start y of 600 and a cart y of 1700 give 1100
        // px down.
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标


        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        // Linear horizontal motion combined with accelerating vertical motion makes the icon fall
        // along a curve rather than a straight line.
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // false lets each child keep its own interpolator; the duration set on the set applies to
        // both children.
        AnimationSet set = new AnimationSet(false);
        // With fill-after off on the set, the icon does not stay drawn at the end point, and the
        // end listener hides it.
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

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is hidden first so nothing flashes at its start position before the
                // layer is removed.
                v.setVisibility(View.GONE);
                // 图标落下后, 它的动画层从窗口上拿掉 (放到这一帧画完之后)
                final View layer = (View) v.getParent();
                layer.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).removeView(layer);
                    }
                });
                // The cart count goes up at the tap; the badge and the order button show when the
                // flying icon lands, about 600 ms later, unless the cart has been emptied by then.
                buyNumView.setText(buyNum + "");
                if (buyNum != 0) {
                    buyNumView.setBadgePosition(2);
                    buyNumView.show();
                    tv_ok.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }
}
