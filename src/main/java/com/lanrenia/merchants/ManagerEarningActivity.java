/*
 * Shows the logged-in manager's earnings on two swipeable pages, one from ServiceFragment and one
 * from CommissionFragment, with two radio buttons above them and an underline image that slides
 * between them. onCreate parses the stored login JSON, and its id and admin type are passed to
 * both fragments. Tapping a radio button only changes the pager page; the page-change listener
 * then calls animImgLine, which checks the matching radio button and slides the underline, so both
 * inputs end in the same place. initImg must run before any animation because it sets bmpW and
 * offset.
 */
package com.lanrenia.merchants;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenia.adapter.MainFrgmentAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.fragment.CommissionFragment;
import com.lanrenia.fragment.ServiceFragment;
import com.lanrenia.utils.JSONUtils;

import java.util.ArrayList;

/**
 * 收入明细
 */
public class ManagerEarningActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgLine;
    private RadioButton radio01;
    private RadioGroup radioGroup;
    private int offset = 0;// 动画图片偏移量
    private int bmpW;// 动画图片宽度//0 手续费 ；1 平台提成
    private ArrayList<Fragment> mFragmentList;
    private ViewPager mViewPager;
    /**
     * Tab index the underline currently sits under; animImgLine reads it to pick the animation's
     * start and end, then overwrites it.
     */
    private int currIndex = 0;
    /**
     * Only one of these flags is true at a time, marking the tab the underline is on. They start
     * on tab 0 to match the initial page, so selecting a page already under the underline does
     * nothing.
     */
    private boolean animRadio1 = true;
    private boolean animRadio2 = false;
    private ManageDetailEntity manageDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_manager_earning);
        manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(),
                ManageDetailEntity.class);
        initView();
    }

    private void initView() {
        setTitleStr("收益明细");
        mViewPager = (ViewPager) findViewById(R.id.viewpage);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio01 = (RadioButton) findViewById(R.id.radio_01);
        // Only admin type 4 gets a different label for the first tab; the fragments still receive
        // the raw type and do their own handling.
        if(manageDetail.getAdminType()==4){
            radio01.setText("推荐收入");
        }
        // initImg runs before the listeners and pager are set up, so bmpW and offset hold real
        // values before any page change can start an animation.
        initImg();
        initListener();
        initViewPage();
    }

    /**
     * 初始化viewpage
     */
    private void initViewPage() {
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(ServiceFragment.newInstance(manageDetail.getId(),manageDetail.getAdminType()));
        mFragmentList.add(CommissionFragment.newInstance(manageDetail.getId(),manageDetail.getAdminType()));
        mViewPager.setAdapter(new MainFrgmentAdapter(getSupportFragmentManager(), mFragmentList));
        mViewPager.setCurrentItem(0);// 设置当前界面
        // The listener is attached after setCurrentItem(0), so that first selection does not reach
        // onPageSelected.
        mViewPager.setOnPageChangeListener(new pageChange());
    }

    /**
     * 为控件设置监听
     */
    private void initListener() {
        findViewById(R.id.radio_01).setOnClickListener(this);
        findViewById(R.id.radio_02).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_01:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.radio_02:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    private class pageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            switch (position) {
                case 0:

                    // The flag test means animImgLine runs only when the page really changes, so
                    // currIndex always holds the other tab when it is called.
                    if (!animRadio1) {
                        animImgLine(0);
                        animRadio1 = true;
                        animRadio2 = false;
                    }
                    break;
                case 1:
                    if (!animRadio2) {
                        animImgLine(1);
                        animRadio1 = false;
                        animRadio2 = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置动画
     *
     * @param pgindex
     */
    private void animImgLine(int pgindex) {
        Animation animation = null;
        // Example: on a 1080 px wide screen, bmpW is 540 and offset is 0, so one is 540 and the
        // underline slides between x = 0 and x = 540.
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        System.out.println(pgindex + "currenIndex:" + currIndex);
        switch (pgindex) {
            case 0:
                radioGroup.check(R.id.radio_01);
                if (currIndex == 1)
                    animation = new TranslateAnimation(one, 0, 0, 0);
                break;
            case 1:
                radioGroup.check(R.id.radio_02);
                if (currIndex == 0)
                    animation = new TranslateAnimation(offset, one, 0, 0);
                break;
        }
        // currIndex is updated before the animation starts, so the next call compares against the
        // tab just selected.
        currIndex = pgindex;

        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        imgLine.startAnimation(animation);

    }

    /**
     * 初始化图片line
     */
    private void initImg() {
        imgLine = (ImageView) findViewById(R.id.img_line);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Because bmpW is exactly screenW / 2, the subtraction below is always 0, so offset is 0
        // and the matrix translation has no effect.
        bmpW = screenW / 2;
        offset = (screenW / 2 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        System.out.println("offset:" + offset);
        imgLine.setImageMatrix(matrix);
    }

}
