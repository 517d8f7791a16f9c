/*
 * Wraps Volley so screens can send GET or form POST requests and receive results through one
 * listener interface. Every instance shares a single static request queue tied to the application
 * context, and each request is tagged with the instance that sent it so stopQueue cancels only
 * that instance's work. Callbacks carry the caller's integer tag so one listener can tell several
 * requests apart. With no network, nothing is queued and only a toast is shown.
 */
package com.lanrenia.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrenia.config.MyApp;
import com.lanrenia.entity.ResultBean;

import java.util.Map;

/**
 * http请求队列
 */
public class HttpManager {

	private Context mContext;
	private RequestQueue mQueue; // Volley请求队列
	private OnQueueComplete mOnQueueComplete; // 队列监听
	/**
	 * Static, so it lives as long as the process and serves every HttpManager.
	 */
	private static RequestQueue sQueue; // 应用的各界面共用一个请求队列, 不再每开一个界面就起一组线程
	private static Context sApp; // sQueue 所属的应用

	public HttpManager(Context context) {
		mContext = context;
		// The queue is built on the first construction, when sApp is still null, and again only if
		// a later context reports a different application context; otherwise the existing queue is
		// reused.
		if (sApp != mContext.getApplicationContext()) {
			sApp = mContext.getApplicationContext();
			sQueue = Volley.newRequestQueue(sApp);
		}
		mQueue = sQueue;
	}

	/**
	 * 停止队列
	 */
	public void stopQueue() {
		if (mQueue != null) {
			// Volley cancels every queued or running request whose tag is this instance; a
			// cancelled request delivers neither response nor error.
			mQueue.cancelAll(this);
		}
	}

	/**
	 * 设置队列监听
	 * 
	 * @param mOnQueueComplete
	 */
	public void setOnQueueCompleteListener(
			OnQueueComplete mOnQueueComplete) {
		this.mOnQueueComplete = mOnQueueComplete;
	}

	/**
	 * 开始队列
	 * 
	 * @param url
	 * @param tag
	 */
	public void startQueue(String url, int tag) {

		// When offline, no request is made and no listener method runs, so a caller waiting for
		// onCompleteFail will not hear about it.
		if (MyApp.getInstance().isNetworkConnected(mContext)) {
			StringRequest stringRequest=new StringRequest(url,
					new compliteListener(tag),
					new errorListen(tag));
			// Timeout is 60000 ms with one retry; with multiplier 1.0 Volley grows the timeout by
			// its own value, so the retry may wait up to 120 seconds.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000*60,1,1.0f));
			// 标记请求，以便 stopQueue 能取消
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
			MyApp.getLog().d("================strart queue==================");
			MyApp.getLog().d("tag-->" + tag + "-->" + url);
			// Runs after the request is queued; Volley posts results to the main thread, so when
			// called from there this fires before any result callback.
			if (mOnQueueComplete != null) {
				mOnQueueComplete.onQueueStart(tag);
			}
		}else {

			MyApp.getInstance().ShowToast("请检查你的网络连接");
		}
	}

	public void startQueuePost(String url, final Map<String, String> map,
			int tag) {
		if (MyApp.getInstance().isNetworkConnected(mContext)) {
			StringRequest  postStringRequest=new StringRequest(Method.POST, url,
					new compliteListener(tag),
					new errorListen(tag)) {
						@Override
						protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
							// Volley encodes the returned map as the form body of the POST.
							return map;
						};
					};
					postStringRequest.setRetryPolicy( new DefaultRetryPolicy( 1000 * 60,
							1, 1.0f ) );
					// 标记请求，以便 stopQueue 能取消
					postStringRequest.setTag(this);
					mQueue.add(postStringRequest);
					MyApp.getLog().d("================strart queue==================");
					MyApp.getLog().d("tag-->" + tag + "-->" + url);
					if (mOnQueueComplete != null) {
						mOnQueueComplete.onQueueStart(tag);
					}
		}else{
			MyApp.getInstance().ShowToast("无网络连接,请检测你的手机网络状态！");
		}
	}
	/**
	 * 完成监听
	 */
	private class compliteListener implements Response.Listener<String> {

		/**
		 * Each request gets its own listener carrying its tag back to the caller.
		 */
		int tag;

		public compliteListener(int tag) {
			this.tag = tag;
		}

		@Override
		public void onResponse(String response) {
			MyApp.getLog().d("================queue complete ==================");
			MyApp.getLog().d("tag-->" + tag + "-->" + response);

			// mOnQueueComplete is read at delivery time, so a listener set or replaced after the
			// request started is the one that receives the result.
			if (mOnQueueComplete != null) {
				mOnQueueComplete.onCompleteSu(JSONUtils.getResult(response), tag);
			}
		}
	}

	/**
	 * 错误监听
	 */
	private class errorListen implements Response.ErrorListener {

		int tag;

		public errorListen(int tag) {
			this.tag = tag;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			MyApp.getLog().d("================queue complete error==================");
			// networkResponse is null when no HTTP reply arrived, for example on timeout;
			// otherwise its status code is logged.
			if (error.networkResponse != null) {
				MyApp.getLog().d("tag-->" + tag + "-->" + error.networkResponse.statusCode);
			}else {
				MyApp.getLog().d("tag-->" + tag + "-->网络请求失败");
			}
			if (mOnQueueComplete != null) {
				mOnQueueComplete.onCompleteFail(error, tag);
			}

		}
	}

	/**
	 * The tag passed to startQueue or startQueuePost comes back unchanged in each callback.
	 */
	public interface OnQueueComplete {
		void onQueueStart(int tag);
		void onCompleteSu(ResultBean result, int tag);

		void onCompleteFail(VolleyError error, int tag);
	}
}
