/*
 * Flattens sections into one ListView sequence. locate walks the sections, counting each section's
 * size plus one header row. Every BaseAdapter override goes through locate to decide whether a
 * position is a header or an item. Subclasses implement only the six section-based abstract
 * methods.
 */
package com.lanrenia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表适配器（PinnedHeaderListView 使用）
 * 把平铺的列表位置映射为“分组标题 + 分组内条目”：每个分组先占一行标题，再接它的条目。
 * 例如两个分组各有 3、5 条：位置 0 为分组 0 的标题，1~3 为其条目，4 为分组 1 的标题，5~9 为其条目。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	/**
	 * The two type values must stay below getViewTypeCount, because ListView uses them as indexes
	 * into its recycling pools.
	 */
	private static final int ITEM_VIEW_TYPE = 0;
	private static final int HEADER_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * 返回 {分组, 分组内位置}，分组内位置为 -1 表示该行是分组标题。
	 * 超出末尾的位置算作最后一个分组。
	 */
	private int[] locate(int position) {
		// Worked case with sections of 3 and 5 items, for position 7. The first pass gives end 4,
		// so start becomes 4. The second pass gives end 10, and since 7 < 10 the result is {1, 7 -
		// 4 - 1} = {1, 2}.
		int start = 0;
		int sectionCount = getSectionCount();
		for (int i = 0; i < sectionCount; i++) {
			int end = start + getCountForSection(i) + 1;// 加1为分组标题所占位置
			if (position < end) {
				return new int[] { i, position - start - 1 };
			}
			start = end;
		}
		// With no sections this yields {0, -1}, so the position reads as a header of section 0.
		return new int[] { sectionCount > 0 ? sectionCount - 1 : 0, -1 };
	}

	/** 位置所在的分组 */
	public int getSectionForPosition(int position) {
		return locate(position)[0];
	}

	/** 该位置是否为分组标题 */
	public boolean isSectionHeader(int position) {
		return locate(position)[1] == -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Each section adds its item count plus one header row; the loop re-reads
			// getSectionCount on every pass.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] place = locate(position);
		// Header rows have no data object, so null is returned for them without calling the
		// subclass.
		return place[1] == -1 ? null : getItem(place[0], place[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] place = locate(position);
		// Header rows report id -1.
		return place[1] == -1 ? -1 : getItemId(place[0], place[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = locate(position);
		if (place[1] == -1) {
			// Headers and items get separate convertView pools because getItemViewType tells them
			// apart, so a subclass receives only views of the matching kind.
			return getSectionHeaderView(place[0], convertView, parent);
		}
		return getItemView(place[0], place[1], convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
