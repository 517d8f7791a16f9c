/*
 * Reuses SystemMsgAdapter unchanged, so message rows are built and filled exactly like system
 * messages.
 */
package com.lanrenia.adapter;

import android.content.Context;

/**
 * 消息列表适配器：与系统消息同样的行（标题、时间、内容），没有数据时列表为空
 */
public class MessageAdapter extends SystemMsgAdapter {

	public MessageAdapter(Context context) {
		super(context);
	}
}
