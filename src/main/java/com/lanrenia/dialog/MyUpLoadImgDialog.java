/*
 * Shows a full-width dialog at the bottom of the screen that starts either an image pick from the
 * external image store or a camera capture. Each action has its own request code, so the calling
 * Activity's onActivityResult can tell them apart. For the camera, the target file path goes to
 * the listener before the capture starts. The result arrives in the Activity, which needs that
 * path to find the photo.
 */
package com.lanrenia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrenia.config.Config;
import com.lanrenia.merchants.R;

import java.io.File;

/**
 * 上传头像：从相册选择（请求码Config.FROMGALLERYREQUEST）或拍照（Config.FROMCAMERAREQUEST）。
 * 拍照前先把照片要存的文件路径交给onCameraListern.onCameraStart，结果在Activity的onActivityResult里处理。
 */
public class MyUpLoadImgDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private onCameraListern listener;

	public MyUpLoadImgDialog(Activity activity, onCameraListern listener) {
		super(activity, R.style.myDateDialog);
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload_img);
		findViewById(R.id.tv_album).setOnClickListener(this);
		findViewById(R.id.tv_camera).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		// 贴底、铺满宽度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Dismisses before handling any button, so cancel needs no case of its own in the switch.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_album:// 相册
			Intent album = new Intent(Intent.ACTION_PICK, null);
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Config.IMAGE_UNSPECIFIED);
			activity.startActivityForResult(album, Config.FROMGALLERYREQUEST);
			break;
		case R.id.tv_camera:// 相机
			File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// getExternalFilesDir returns null when external storage is unavailable, so the app's
			// internal files directory is used instead.
			if (dir == null) {
				dir = activity.getFilesDir();
			}
			// A millisecond timestamp name gives each capture its own file, so repeated captures
			// do not overwrite one another unless they start within the same millisecond.
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			if (listener != null) {
				listener.onCameraStart(file.getAbsolutePath());
			}
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(camera, Config.FROMCAMERAREQUEST);
			break;
		}
	}

	public interface onCameraListern {
		public void onCameraStart(String filePath);
	}
}
