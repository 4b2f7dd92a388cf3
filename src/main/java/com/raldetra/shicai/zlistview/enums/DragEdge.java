/*
 * Has the single constant Right, which ZSwipeItem.setDragEdge accepts and ignores.
 */
package com.raldetra.shicai.zlistview.enums;

/**
 * 滑动行从哪一边拉开。Right: 表层向左滑, 露出右边的底层视图。
 */
public enum DragEdge {
	Right
}
