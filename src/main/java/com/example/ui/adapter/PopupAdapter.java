/*
 * Single-choice list for a popup, where each row shows a title and a check icon that is visible
 * only for the selected entry. Binding records the selected row's position, and a click moves the
 * selection there and re-binds the old row. The listener hears only of real changes, and it gets
 * the tag given at construction, so one listener can serve several popups.
 */
package com.example.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.ui.R;
import com.example.ui.entity.PopupEntity;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PopupAdapter extends BaseAdapter<PopupEntity> {

    /**
     * Position of the selected row, or -1 for none; updateSelect skips clearing an old row while
     * this is negative.
     */
    private int mLastSelectPostion = -1;
    private OnItemClickListener mOnItemClickListener;
    private int mPopupTag ;

    public PopupAdapter(Context context, List<PopupEntity> data, int tag) {
        super(context, R.layout.item_popup_view, data);
        this.mPopupTag = tag ;
    }


    @Override
    protected void convert(BaseViewHolder viewHolder, PopupEntity itemEntity) {
        // Captured at bind time; the click handler below uses this value and does not look the
        // position up again.
        int currentPostion = viewHolder.getAdapterPosition() ;
        viewHolder.setText(R.id.title , itemEntity.title);
        ImageView icon = viewHolder.getView(R.id.icon)  ;
        icon.setVisibility(itemEntity.isSelect ? View.VISIBLE : View.INVISIBLE);
        mLastSelectPostion = itemEntity.isSelect ? currentPostion : mLastSelectPostion;
        ViewGroup baseLayout = viewHolder.getView(R.id.base_layout) ;
        baseLayout.setOnClickListener(v -> {
            boolean updateSelect = updateSelect(icon,itemEntity,currentPostion) ;
            // only notify the listener when the selection changed
            if(!updateSelect) return;
            if(mOnItemClickListener != null) mOnItemClickListener.onItemClick(v,mPopupTag,itemEntity,currentPostion);
        });
    }

    private boolean updateSelect(ImageView icon ,PopupEntity itemEntity ,int currentPostion){
        boolean selectChanged = false ;
        // Clicking the row that is already selected changes nothing and returns false. Example:
        // with last 2, clicking row 5 clears row 2 and re-binds it, marks row 5 selected and sets
        // last to 5.
        if(mLastSelectPostion != currentPostion){
            itemEntity.isSelect = true ;
            icon.setVisibility(View.VISIBLE);
            if(mLastSelectPostion >= 0){
                getData().get(mLastSelectPostion).isSelect = false ;
                notifyItemChanged(mLastSelectPostion,0);
            }
            mLastSelectPostion = currentPostion ;
            selectChanged = true ;
        }
        return selectChanged ;
    }


    public int setLastSelectPostion(int postion){
        mLastSelectPostion = postion ;
        return mLastSelectPostion ;
    }

    public int getLastSelectPostion() {
        return mLastSelectPostion;
    }

    public void setOnItemClickListener(OnItemClickListener static_click_listener) {
        this.mOnItemClickListener = static_click_listener;
    }

    /**
     * adapter item click listener
     */
    public interface OnItemClickListener {

        void onItemClick(View view ,int popupTag , PopupEntity itemEntity, int position);
    }

}
