package com.evtania.app.pdf.view.treeview.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evtania.app.pdf.view.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the outline tree: a value, its children and an optional click listener.
 * (Relocated from AndroidTreeView, reduced to the members this project calls.)
 */
public class TreeNode {

    private final Object mValue;
    private final List<TreeNode> children = new ArrayList<TreeNode>();
    private TreeNode mParent;
    private boolean mExpanded;
    private BaseNodeViewHolder mViewHolder;
    private TreeNodeClickListener mClickListener;

    public TreeNode(Object value) {
        mValue = value;
    }

    /**
     * @return a value-less node to hang the top-level entries on
     */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode childNode) {
        childNode.mParent = this;
        children.add(childNode);
        return this;
    }

    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public int size() {
        return children.size();
    }

    public TreeNode getParent() {
        return mParent;
    }

    public Object getValue() {
        return mValue;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isRoot() {
        return mParent == null;
    }

    /**
     * @return 0 for the root's children, one more per level below
     */
    public int getLevel() {
        int level = 0;
        TreeNode node = this;
        while (node.mParent != null && node.mParent.mParent != null) {
            node = node.mParent;
            level++;
        }
        return level;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        mExpanded = expanded;
        return this;
    }

    public TreeNode setClickListener(TreeNodeClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public TreeNodeClickListener getClickListener() {
        return mClickListener;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Builds and keeps the view of one node; the tree view adds the children's views below it.
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        private View mView;
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        /**
         * @return the node's own view, built on first call
         */
        public View getView() {
            if (mView == null) {
                mView = createNodeView(mNode, (E) mNode.getValue());
            }
            return mView;
        }

        public void setTreeViev(AndroidTreeView treeView) {
            this.tView = treeView;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public boolean isInitialized() {
            return mView != null;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Called when the node is expanded (true) or collapsed (false).
         */
        public void toggle(boolean active) {
        }

        public void toggleSelectionMode(boolean editModeEnabled) {
        }

        /**
         * @return the container the children's views go into, made by the tree view
         */
        public ViewGroup getNodeItemsView() {
            return tView == null ? null : tView.getChildrenContainer(mNode);
        }
    }
}
