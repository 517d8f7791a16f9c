/*
 * Shows a titled list screen whose rows all come from a MessageAdapter given this activity; this
 * screen loads no data of its own.
 */
package com.lanrenia.merchants;

import android.os.Bundle;
import android.widget.ListView;

import com.lanrenia.adapter.MessageAdapter;

/*
 * 消息列表
 */
public class MessageActivity extends BaseActivity{
	private ListView lv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_message);
		initView();
	}

	private void initView() {
		setTitleStr("消息列表");
		lv_message = (ListView) findViewById(R.id.lv_message);
		// The adapter is the only source of rows, so any loading or refreshing of messages happens
		// inside it.
		MessageAdapter msgAdapter = new MessageAdapter(this);
		lv_message.setAdapter(msgAdapter);
	}

}
