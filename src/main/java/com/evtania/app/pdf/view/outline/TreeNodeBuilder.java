/*
 * Turns a flat, ordered list of OutlineItem entries into a TreeNode hierarchy by comparing each
 * item's level with that of the previously created node. lastNode is that reference point:
 * newNode() sets it on every node it makes and findEqLevel() moves it upward while searching, so
 * items must be added in document order. Each node's click is forwarded to the callback given at
 * construction.
 */
package com.evtania.app.pdf.view.outline;

import com.evtania.app.pdf.core.OutlineItem;
import com.evtania.app.pdf.view.treeview.model.TreeNode;
import com.evtania.app.support.appcompat.ResultCallback;

public class TreeNodeBuilder {
    TreeNode root;
    /**
     * Most recently created node, or an ancestor while findEqLevel() walks; null until the first
     * node is made.
     */
    TreeNode lastNode;
    ResultCallback<TreeNode> onClickCallback;

    TreeNodeBuilder(ResultCallback<TreeNode> onClickCallback) {
        root = TreeNode.root();
        this.onClickCallback = onClickCallback;
    }


    public void addTreeNode(OutlineItem outlineItem) {
        String menuItemTitle = outlineItem.title;
        int indent = outlineItem.level;


        // Blank titles are skipped and leave lastNode unchanged.
        if (!menuItemTitle.trim().equals("")) {
            // Level 0 items always attach to the root, and so does the first non-blank item,
            // whatever its level.
            if (indent == 0) {
                root.addChild(newNode(outlineItem));
            } else if (lastNode == null){
                root.addChild(newNode(outlineItem));
            } else {
                int level = ((OutlineItem) lastNode.getValue()).level;

                //与上一节点处于同一层级，父级则为上一节点的父节点
                if (level == indent) {
                    // Falls back to the root when lastNode has no parent.
                    TreeNode parent = lastNode.getParent();
                    if (parent != null) {
                        parent.addChild(newNode(outlineItem));
                    } else {
                        root.addChild(newNode(outlineItem));
                    }
                }
                //大于上级节点的层级  则为最后节点的子级节点
                else if (level < indent) {
                    // Only an item exactly one level deeper becomes a child; for example, previous
                    // level 1 and item level 3 adds nothing and keeps lastNode.
                    if (level + 1 == indent) {
                        lastNode.addChild(newNode(outlineItem));
                    }
                }
                //找到相同层级的父级节点
                else {
                    // Example: after A(0), B(1), C(2), an item D at level 1 makes findEqLevel(1)
                    // step from C to B, whose level matches, and return A, so D becomes B's
                    // sibling.
                    TreeNode eqlTreeNode = findEqLevel(indent);
                    eqlTreeNode.addChild(newNode(outlineItem));
                }
            }
        }
    }


    /**
     * Moves lastNode upward each call. If no ancestor has the requested level, the walk stops at
     * the root, which holds no OutlineItem, and returns it.
     */
    public TreeNode findEqLevel(int indent) {
        lastNode = lastNode.getParent();
        if (lastNode == null || lastNode == root) {
            return root;
        }
        int level = ((OutlineItem) lastNode.getValue()).level;
        // A matching ancestor's parent is returned, so the new item becomes that ancestor's
        // sibling.
        if (level == indent) {
            return lastNode.getParent();
        } else {
            return findEqLevel(indent);
        }
    }

    /**
     * Setting lastNode here makes each added node the reference for the next item.
     */
    public TreeNode newNode(OutlineItem outlineItem) {
        TreeNode node = new TreeNode(outlineItem);
        node.setClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                if (onClickCallback != null) {
                    onClickCallback.callback(node);
                }
            }
        });
        lastNode = node;
        return node;
    }

    public TreeNode getRoot() {
        return root;
    }
}
