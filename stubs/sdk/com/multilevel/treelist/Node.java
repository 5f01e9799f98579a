// Stand-in for TreeList (com.multilevel.treelist.Node): one entry of a tree list (id, parent id, name, type,
// checked) with its place in the tree (parent, children, level, expanded) for a tree adapter.
package com.multilevel.treelist;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private final String id;
    private final String pId;
    private final String name;
    private final String type;
    private boolean checked;
    private boolean expand;
    private Node parent;
    private final List<Node> children = new ArrayList<>();

    public Node(String id, String pId, String name, String type) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** 0 for a root, one more for each parent above. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
