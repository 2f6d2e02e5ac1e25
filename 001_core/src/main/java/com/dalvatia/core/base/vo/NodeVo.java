/*
 * Tree node for display, holding text, parent id, icon, state, check flag, sort number, string
 * attributes and child nodes. compareTo orders nodes by sortno alone, so sibling lists can be
 * sorted with Collections.sort. clone() yields a copy whose attribute map and child list can
 * change without touching the source.
 */
package com.dalvatia.core.base.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树节点，按sortno排序
 */
public class NodeVo implements Comparable<NodeVo>, Cloneable {

	private String id;
	private String text;
	private String parent;
	private String iconCls;
	private String state;
	private boolean checked;
	private int sortno;
	private Map<String, String> attributes;
	/**
	 * Starts empty, and setChildren turns null into a new list, so callers can append to
	 * getChildren() and clone() can copy it without a null check.
	 */
	private List<NodeVo> children = new ArrayList<NodeVo>();

	public NodeVo() {
	}

	/**
	 * Leaves parent unset, sortno at 0 and children empty; the attributes map is stored as passed,
	 * not copied.
	 */
	public NodeVo(String id, String text, boolean checked, String iconCls, String state,
			Map<String, String> attributes) {
		this.id = id;
		this.text = text;
		this.checked = checked;
		this.iconCls = iconCls;
		this.state = state;
		this.attributes = attributes;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getSortno() {
		return sortno;
	}

	public void setSortno(int sortno) {
		this.sortno = sortno;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public List<NodeVo> getChildren() {
		return children;
	}

	public void setChildren(List<NodeVo> children) {
		this.children = children == null ? new ArrayList<NodeVo>() : children;
	}

	@Override
	public int compareTo(NodeVo o) {
		// Uses comparisons instead of subtraction so extreme values cannot overflow; for example
		// sortno 2 against 5 gives -1, 5 against 2 gives 1, and equal values give 0.
		return sortno < o.sortno ? -1 : (sortno == o.sortno ? 0 : 1);
	}

	/**
	 * 复制节点本身，属性表和子节点列表另建，子节点对象共用
	 */
	@Override
	public NodeVo clone() throws CloneNotSupportedException {
		// super.clone copies every field shallowly, so the map and list are replaced below; a null
		// attributes map simply stays null in the copy.
		NodeVo vo = (NodeVo) super.clone();
		if (attributes != null) {
			vo.attributes = new HashMap<String, String>(attributes);
		}
		vo.children = new ArrayList<NodeVo>(children);
		return vo;
	}
}
