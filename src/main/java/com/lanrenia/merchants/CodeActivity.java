/*
 * Shows a recommendation QR code image for the logged-in manager, loaded by ImageLoader into
 * img_code. The "Type" extra picks the title and URL: 2 uses RECOMMEND with phone, id and app
 * version; 0 uses recommendQRCode with role "0"; any other value uses role "1".
 */
package com.lanrenia.merchants;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrenia.config.MyApp;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

public class CodeActivity extends BaseActivity {

	private int type;
	private ManageDetailEntity manageDetail;
	private ImageView img_code;
	//image
	protected int mScreenWidth;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		setbodyView(R.layout.activity_code);
		// Defaults to 2 when the extra is absent.
		type = getIntent().getIntExtra("Type", 2);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, kept in a protected field.
		mScreenWidth = dm.widthPixels;
		manageDetail = JSONUtils.getObjectByJson(
				MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
	}

	private void initView() {
		imageLoader = MyApp.initImageLoader(this);
		img_code = (ImageView) findViewById(R.id.img_code);
		if (type == 2) {
			setTitleStr("会员推荐");
			imageLoader.displayImage(HttpUrl.RECOMMEND
					+ manageDetail.getPhone()+"&id="
					+ manageDetail.getId() + "&versionCode="+MyApp.getInstance().getVersion(),
					img_code);
		}else if (type == 0){
			setTitleStr("推荐为普通会员");
			imageLoader.displayImage(HttpUrl.recommendQRCode + "0"+"&phone="
					+ manageDetail.getPhone()+"&id="
					+ manageDetail.getId(),
					img_code);
		} else {
			setTitleStr("推荐为包厢经理");
			imageLoader.displayImage(HttpUrl.recommendQRCode + "1"+"&phone="
					+ manageDetail.getPhone()+"&id="
					+ manageDetail.getId(),
					img_code);
		}

	}

}
