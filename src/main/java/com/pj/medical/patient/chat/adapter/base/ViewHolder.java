/*
 * Finds a child view by id once per row view and caches it in a SparseArray stored as that row's
 * tag, so recycled rows skip findViewById.
 */
package com.pj.medical.patient.chat.adapter.base;

import android.util.SparseArray;
import android.view.View;

/** 行视图里按 id 查找子视图，结果缓存在行视图的 tag 中 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must not be used for anything else, because it is cast to SparseArray
		// here; a null lookup result is searched again next time.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
