/*
 * Shows MessageEntity rows with title, formatted creation time and content. Data arrives through
 * setData, and until then the list shows no rows because getCount treats a null list as zero.
 * MessageAdapter extends it without changes.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.entity.MessageEntity;
import com.lanrenia.merchants.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 系统消息适配器：标题、时间、内容
 */
public class SystemMsgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessageEntity> list;

	public SystemMsgAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list reference and redraws; passing null empties the list.
	 */
	public void setData(ArrayList<MessageEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_system_msg_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageEntity item = list.get(position);
		holder.tv_title.setText(item.getTitle());
		// 时间为毫秒，0 表示没有时间
		if (item.getCreateTime() != 0) {
			// Formatted in the device's default time zone, with a new formatter made for each
			// bind.
			holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.getCreateTime())));
		} else {
			// Cleared so a recycled row does not keep the previous message's time.
			holder.tv_time.setText("");
		}
		holder.tv_content.setText(item.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_content;
	}
}
