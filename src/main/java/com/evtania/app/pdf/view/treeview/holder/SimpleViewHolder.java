/*
 * Builds the row view for one outline tree node: the item's title, a tab-filled spacer text that
 * indents by level, and a direction arrow. Nodes with children show the arrow, and toggle() swaps
 * its icon between expanded and collapsed.
 */
package com.evtania.app.pdf.view.treeview.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.OutlineItem;
import com.evtania.app.pdf.view.treeview.model.TreeNode;

public class SimpleViewHolder extends TreeNode.BaseNodeViewHolder<Object> {

    public SimpleViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.pdv_outline_tree_node, null, false);
        TextView tvValue = (TextView) view.findViewById(R.id.labelView);
        TextView labelSpaceView = (TextView) view.findViewById(R.id.labelSpaceView);
        // The root and any non-OutlineItem value leave both texts as the layout defines them.
        if (value != null && (value instanceof OutlineItem)) {
            tvValue.setText(((OutlineItem) value).title);
            labelSpaceView.setText(leveledMenuItemTitle(((OutlineItem) value).level));
        }
        // Leaf nodes hide the arrow with INVISIBLE rather than GONE, so it still takes space and
        // titles stay aligned.
        if (mNode.size() == 0) {
            final View arrowView = view.findViewById(R.id.directionView);
            arrowView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void toggle(boolean active) {
        boolean hasChildren = mNode.size() > 0;
        if (hasChildren) {
            ImageView imageView = (ImageView)getView().findViewById(R.id.directionView);
            // active picks the expand-more icon, otherwise the chevron-right icon.
            imageView.setImageDrawable(ContextCompat.getDrawable(
                    context,
                    active
                            ? R.drawable.ic_expand_more_black_24dp
                            : R.drawable.ic_chevron_right_black_24dp));
        }

    }



    /**
     * A level below 1 gives no indent; otherwise the do-while adds level + 2 tabs, because it
     * appends before testing and the test passes down to 0. Example: level 1 appends while level
     * is 1, 0 and -1, giving three tabs.
     */
    private String leveledMenuItemTitle(int level) {
        if (level < 1) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        do {
            builder.append("\t");
        } while (level-- >= 0);

        return builder.toString();
    }
}
