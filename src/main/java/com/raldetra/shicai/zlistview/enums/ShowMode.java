/*
 * Has the single constant LayDown, which ZSwipeItem.setShowMode accepts and ignores.
 */
package com.raldetra.shicai.zlistview.enums;

/**
 * 滑动行的显示方式。LayDown: 底层视图固定在下面, 表层滑开后露出。
 */
public enum ShowMode {
	LayDown
}
