/*
 * Shows the document outline as an expandable tree inside a retained fragment. updateView() reads
 * the items in the shared OutlineData, builds a tree from them with TreeNodeBuilder, and places an
 * AndroidTreeView in the container. With no items it shows the section label instead. Clicking a
 * node passes its item's page to the NavigationEventListener set by the host.
 */
package com.evtania.app.pdf.view.outline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.core.OutlineItem;
import com.evtania.app.pdf.view.NavigationEventListener;
import com.evtania.app.pdf.view.PDFNavigationFragment;
import com.evtania.app.pdf.view.treeview.model.TreeNode;
import com.evtania.app.pdf.view.treeview.view.AndroidTreeView;
import com.evtania.app.support.appcompat.ResultCallback;

public class PDFNavigationOutlineFragment extends Fragment
        implements PDFNavigationFragment {

    private TextView sectionLabel;
    private FrameLayout viewContainer;
    private NavigationEventListener navigationEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes also keeps the listener reference set
        // earlier.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pdv_navigation_outline, container, false);
        sectionLabel = (TextView) rootView.findViewById(R.id.section_label);
        viewContainer = (FrameLayout) rootView.findViewById(R.id.viewContainer);
        // updateView() uses sectionLabel and viewContainer, so it must run after both are looked
        // up above.
        updateView();
        return rootView;
    }


    @Override
    public void setNavigationEventListener(NavigationEventListener navigationEventListener) {
        this.navigationEventListener = navigationEventListener;
    }

    @Override
    public void setPageDrawer(MuPDFPageDrawer pageDrawer) {

    }

    @Override
    public void updateView() {
        // get() creates an empty holder when none is set, so data is never null and a missing
        // outline falls to the else branch.
        OutlineData data = OutlineData.get();
        if (data.items != null && data.items.length != 0) {

            sectionLabel.setVisibility(View.INVISIBLE);
            viewContainer.setVisibility(View.VISIBLE);


            // The callback turns a clicked node's OutlineItem into a page jump.
            TreeNodeBuilder builder = new TreeNodeBuilder(new ResultCallback<TreeNode>() {

                @Override
                public void callback(TreeNode treeNode) {

                    // Skips nodes without a value, and does nothing until a listener has been set.
                    if (treeNode.getValue() != null &&
                            navigationEventListener != null) {
                        int page = ((OutlineItem) treeNode.getValue()).page;
                        // Only non-negative pages are forwarded; a negative page leaves the view
                        // where it is.
                        if (page >= 0) {
                            navigationEventListener.navigateToPage(page);
                        }
                    }
                }
            });
            // Order matters: the builder places each item by comparing its level with the node
            // added before it.
            for (OutlineItem item : data.items) {
                builder.addTreeNode(item);
            }
            AndroidTreeView treeView = new AndroidTreeView(getActivity(), builder.getRoot());
            viewContainer.addView(treeView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // Reached when items is null or empty.
            sectionLabel.setVisibility(View.VISIBLE);
            viewContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
