/*
 * Builds a parent/child tree from the flat node list once in the constructor, then keeps mVisible
 * as a depth-first list of the roots plus the children of expanded nodes, and every RecyclerView
 * position indexes into mVisible. A row tap flips one node's expand flag and rebuilds mVisible. A
 * checkbox tap pushes the new state down the branch and recomputes the ancestors, and in both
 * cases the whole list is rebound. Node objects are changed in place, and getAllNodes hands back
 * the same list the caller passed in.
 */
package com.britelin.spt.mobile.activity.tree;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.multilevel.treelist.Node;
import com.britelin.spt.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree of the flat node list (linked by pId; a node whose pId matches no id is a root). Levels
 * below defaultExpandLevel start expanded; tapping a row with children folds or unfolds it, with
 * iconExpand / iconNoExpand showing the state. Checking a node checks its whole branch, and a
 * parent stays checked while any child is. The first (recyclerView) and last constructor arguments
 * are kept by the caller's signature only.
 */
public class EventPersonnelChooseAdapter extends RecyclerView.Adapter<EventPersonnelChooseAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private final List<Node> mAllNodes;
    private final int mIconExpand;
    private final int mIconNoExpand;
    /**
     * Left padding per tree level, 20dp in pixels; at density 2 this is 40px, so a node at level 2
     * is indented 80px.
     */
    private final int mIndent;
    /**
     * Nodes whose pId matched no id, or matched their own id, kept in input order.
     */
    private final List<Node> mRoots = new ArrayList<>();
    /**
     * Rows currently on screen, in display order; rebuilt whenever an expand flag changes.
     */
    private final List<Node> mVisible = new ArrayList<>();

    public EventPersonnelChooseAdapter(RecyclerView recyclerView, Context context, List<Node> datas, int defaultExpandLevel,
                                       int iconExpand, int iconNoExpand, int mode) {
        mInflater = LayoutInflater.from(context);
        mAllNodes = datas;
        mIconExpand = iconExpand;
        mIconNoExpand = iconNoExpand;
        mIndent = Math.round(20 * context.getResources().getDisplayMetrics().density);
        // The same nodes may come again in a rebuilt adapter, so the links are made afresh.
        Map<String, Node> byId = new HashMap<>();
        for (Node n : datas) {
            n.getChildren().clear();
            n.setParent(null);
            // With duplicate ids, the later node takes the map slot, so children attach to the
            // last node carrying that id.
            byId.put(n.getId(), n);
        }
        for (Node n : datas) {
            Node parent = byId.get(n.getpId());
            // A node whose pId is its own id would become its own child and make the recursive
            // walks never end, so it is treated as a root instead.
            if (parent == null || parent == n) {
                mRoots.add(n);
            } else {
                n.setParent(parent);
                parent.getChildren().add(n);
            }
        }
        for (Node n : datas) {
            // With defaultExpandLevel 1, only nodes whose getLevel is below 1 start expanded.
            n.setExpand(n.getLevel() < defaultExpandLevel);
        }
        // Runs after the expand flags are set, so the first row list matches them.
        buildVisible();
    }

    /**
     * Rebuilt from scratch on each toggle: each root in input order, followed by its shown
     * descendants.
     */
    private void buildVisible() {
        mVisible.clear();
        for (Node root : mRoots) {
            addVisible(root);
        }
    }

    /**
     * A collapsed node is listed but its subtree is skipped; descendants keep their own expand
     * flags, so reopening the node restores them.
     */
    private void addVisible(Node n) {
        mVisible.add(n);
        if (n.isExpand()) {
            for (Node c : n.getChildren()) {
                addVisible(c);
            }
        }
    }

    /** Every node given to the constructor, shown or folded away. */
    public List<Node> getAllNodes() {
        return mAllNodes;
    }

    /**
     * Recurses through every child regardless of expansion, so folded descendants change too.
     */
    private static void setBranchChecked(Node n, boolean checked) {
        n.setChecked(checked);
        for (Node c : n.getChildren()) {
            setBranchChecked(c, checked);
        }
    }

    /**
     * Walks up to the root, and each ancestor ends up checked exactly when at least one direct
     * child is. For example, unchecking A's only checked child unchecks A, and A's parent is then
     * judged with A already false.
     */
    private static void updateParents(Node n) {
        for (Node parent = n.getParent(); parent != null; parent = parent.getParent()) {
            boolean any = false;
            for (Node c : parent.getChildren()) {
                any |= c.isChecked();
            }
            parent.setChecked(any);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.ui_item_tree_node, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Node n = mVisible.get(position);
        holder.itemView.setPadding(n.getLevel() * mIndent, 0, 0, 0);
        // INVISIBLE rather than GONE keeps the icon's space, so leaf names line up with their
        // siblings.
        if (n.isLeaf()) {
            holder.mIconIV.setVisibility(View.INVISIBLE);
        } else {
            holder.mIconIV.setVisibility(View.VISIBLE);
            holder.mIconIV.setImageResource(n.isExpand() ? mIconExpand : mIconNoExpand);
        }
        // The checkbox reacts to clicks, not to check changes, so setting the state here while
        // binding does not fire its listener.
        holder.mCheckCB.setChecked(n.isChecked());
        holder.mNameTV.setText(n.getName());
    }

    @Override
    public int getItemCount() {
        return mVisible.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIconIV;
        final CheckBox mCheckCB;
        final TextView mNameTV;

        ViewHolder(View itemView) {
            super(itemView);
            mIconIV = (ImageView) itemView.findViewById(R.id.ui_iv_tree_icon);
            mCheckCB = (CheckBox) itemView.findViewById(R.id.ui_cb_tree);
            mNameTV = (TextView) itemView.findViewById(R.id.ui_tv_tree_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION while a layout pass is pending; such taps
                    // are ignored.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && !mVisible.get(pos).isLeaf()) {
                        Node n = mVisible.get(pos);
                        n.setExpand(!n.isExpand());
                        buildVisible();
                        // A full refresh is used because folding or unfolding adds or removes a
                        // whole subtree of rows.
                        notifyDataSetChanged();
                    }
                }
            });
            mCheckCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        Node n = mVisible.get(pos);
                        // By the time onClick runs, the CheckBox has already toggled, so isChecked
                        // is the new state.
                        setBranchChecked(n, mCheckCB.isChecked());
                        updateParents(n);
                        // Rows of both descendants and ancestors may change, not just this one.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
