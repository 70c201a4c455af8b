package com.evtania.app.pdf.view.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evtania.app.pdf.view.treeview.holder.SimpleViewHolder;
import com.evtania.app.pdf.view.treeview.model.TreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Scrollable view of a {@link TreeNode} tree. Each node shows its holder's view with a
 * container for its children below; tapping a node calls its click listener and, when it has
 * children, expands or collapses it. (Relocated from AndroidTreeView, reduced to the members
 * this project calls.)
 */
public class AndroidTreeView {

    private final Context mContext;
    private final TreeNode mRoot;
    private final Map<TreeNode, LinearLayout> childContainers = new HashMap<TreeNode, LinearLayout>();

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    /**
     * @return a new view showing the root's children, collapsed
     */
    public View getView() {
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout rootContainer = new LinearLayout(mContext);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rootContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        childContainers.clear();
        childContainers.put(mRoot, rootContainer);
        mRoot.setExpanded(true);
        for (TreeNode child : mRoot.getChildren()) {
            addNode(rootContainer, child);
        }
        return scrollView;
    }

    /**
     * @return the container of the node's children, or null before the node is shown
     */
    public ViewGroup getChildrenContainer(TreeNode node) {
        return childContainers.get(node);
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            holder = new SimpleViewHolder(mContext);
            node.setViewHolder(holder);
        }
        holder.setTreeViev(this);

        LinearLayout nodeLayout = new LinearLayout(mContext);
        nodeLayout.setOrientation(LinearLayout.VERTICAL);
        View nodeView = holder.getView();
        if (nodeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) nodeView.getParent()).removeView(nodeView);
        }
        nodeLayout.addView(nodeView);

        LinearLayout children = new LinearLayout(mContext);
        children.setOrientation(LinearLayout.VERTICAL);
        children.setVisibility(View.GONE);
        nodeLayout.addView(children);
        childContainers.put(node, children);

        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.getClickListener() != null) {
                    node.getClickListener().onClick(node, node.getValue());
                }
                toggleNode(node);
            }
        });
        container.addView(nodeLayout);
    }

    /**
     * Expands a collapsed node (building its children's views on first use) or collapses it.
     */
    public void toggleNode(TreeNode node) {
        if (node.isLeaf()) {
            return;
        }
        LinearLayout children = childContainers.get(node);
        if (children == null) {
            return;
        }
        boolean expand = !node.isExpanded();
        if (expand && children.getChildCount() == 0) {
            for (TreeNode child : node.getChildren()) {
                addNode(children, child);
            }
        }
        children.setVisibility(expand ? View.VISIBLE : View.GONE);
        node.setExpanded(expand);
        node.getViewHolder().toggle(expand);
    }
}
