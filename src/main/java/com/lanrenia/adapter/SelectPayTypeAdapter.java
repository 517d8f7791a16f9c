/*
 * Renders one editable row per payment method, where the cashier types an amount and, for
 * offOther, a remark. Text watchers are attached once per row view and write each edit straight
 * into the PayMethodEntity bound through ViewHolder.entity, setting price and checked. getView
 * unbinds the holder before refilling the fields and rebinds it afterwards. The entities therefore
 * carry the typed values once editing ends.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.PayMethodEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 结账时的支付方式适配器：每种方式填一个金额，填了大于0的金额即算选中；
 * 其他线下支付（offOther）另填备注。输入直接写回实体，提交时由页面读取。
 */
public class SelectPayTypeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PayMethodEntity> list;

	public SelectPayTypeAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<PayMethodEntity> list) {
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_pay_type_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.et_price = (EditText) convertView.findViewById(R.id.et_price);
			holder.et_remark = (EditText) convertView.findViewById(R.id.et_remark);
			// 监听只加一次，写入的是当前绑定到这一行的实体
			holder.et_price.addTextChangedListener(new SimpleWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (holder.entity == null) {
						return;
					}
					// Text that does not parse, such as an empty field or a lone ".", counts as 0,
					// so clearing the field unselects the method. Typing "25" stores price 25 and
					// checked true, while "-5" stores -5 and leaves the method unchecked.
					double price = 0;
					try {
						price = Double.parseDouble(s.toString().trim());
					} catch (NumberFormatException e) {
						price = 0;
					}
					holder.entity.setPrice(price);
					holder.entity.setChecked(price > 0);
				}
			});
			holder.et_remark.addTextChangedListener(new SimpleWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (holder.entity != null) {
						holder.entity.setRemark(s.toString());
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PayMethodEntity item = list.get(position);
		// 先解除实体，填入文字时不会写到上一个实体里
		holder.entity = null;
		holder.tv_name.setText(item.getName());
		// An unselected method shows a blank field rather than 0; since entity is null here, the
		// watcher this triggers writes nothing.
		holder.et_price.setText(item.isChecked() ? MyApp.doubleTrans(item.getPrice()) : "");
		if ("offOther".equals(item.getCode())) {
			holder.et_remark.setVisibility(View.VISIBLE);
			holder.et_remark.setText(item.getRemark() != null ? item.getRemark() : "");
		} else {
			holder.et_remark.setVisibility(View.GONE);
			// Cleared so a recycled row does not show another method's remark; with entity null,
			// this does not wipe any stored remark.
			holder.et_remark.setText("");
		}
		// Rebinding last means later typing goes to this item and not to the one the view showed
		// before.
		holder.entity = item;
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		EditText et_price;
		EditText et_remark;
		PayMethodEntity entity;
	}

	/**
	 * Leaves the two unused TextWatcher callbacks empty, so each watcher overrides only
	 * afterTextChanged.
	 */
	private abstract static class SimpleWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
