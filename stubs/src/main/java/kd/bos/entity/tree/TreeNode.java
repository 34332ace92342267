// Stand-in for the platform: a tree node (id, type, long number, data and children).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds data only; addChildren appends to the list that getChildren returns, not to a copy.
 */
public class TreeNode {
	private String id;
	private String type;
	private String longNumber;
	private Object data;
	private final List<TreeNode> children = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLongNumber() {
		return longNumber;
	}

	public void setLongNumber(String longNumber) {
		this.longNumber = longNumber;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void addChildren(List<TreeNode> nodes) {
		children.addAll(nodes);
	}
}
