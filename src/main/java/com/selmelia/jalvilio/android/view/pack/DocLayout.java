/*
 * A card that shows one of three states: a document with type icon, name and size; a shared item
 * with picture and title; or a deleted notice. Each show method sets the visibility of all six
 * child views, so the card can switch between states in any order, as when it is reused in a list.
 * Click listeners are placed on the whole card.
 */
package com.selmelia.jalvilio.android.view.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;

public class DocLayout extends FrameLayout
{
    private Context context;

    private ImageView documentImageType;

    private TextView documentName;

    private TextView documentSize;

    private TextView docAlreadyDel;

    private ImageView shareImg;

    private TextView shareTitle;

    public DocLayout(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.initView(context);
    }

    public DocLayout(Context context)
    {
        super(context);
        this.initView(context);
    }

    private void initView(Context context)
    {
        // The context is kept for loading the shared picture later.
        this.context = context;
        // Inflating with this as the root attaches the layout's views to the card, so the lookups
        // below find them.
        inflate(context, R.layout.view_pack_doclayout, this);
        documentImageType = (ImageView)this.findViewById(R.id.documentImageType);
        documentName = (TextView)this.findViewById(R.id.documentName);
        documentSize = (TextView)this.findViewById(R.id.documentSize);
        docAlreadyDel = (TextView)this.findViewById(R.id.docAlreadyDel);
        shareImg = (ImageView)this.findViewById(R.id.shareImg);
        shareTitle = (TextView)this.findViewById(R.id.shareTitle);
    }

    public void showDoc(int documentImageTypeResid, String docName, String docSize, OnClickListener onClick, OnLongClickListener onLongClick)
    {
        // The share image and title are hidden here whatever state an earlier call
        // left.
        shareImg.setVisibility(View.GONE);
        shareTitle.setVisibility(View.GONE);
        documentImageType.setVisibility(View.VISIBLE);
        documentName.setVisibility(View.VISIBLE);
        documentSize.setVisibility(View.VISIBLE);
        docAlreadyDel.setVisibility(View.GONE);

        documentImageType.setImageResource(documentImageTypeResid);
        documentName.setText(docName);
        documentSize.setText(docSize);
        // A null listener leaves in place whatever listener an earlier call set, rather than
        // clearing it.
        if (onClick != null)
        {
            this.setOnClickListener(onClick);
        }
        if (onLongClick != null)
        {
            this.setOnLongClickListener(onLongClick);
        }
    }

    public void showSubShare(String title, String squarePic, OnClickListener onClick)
    {
        // The document's icon, name and size are hidden whatever state an earlier call left.
        documentImageType.setVisibility(View.GONE);
        documentName.setVisibility(View.GONE);
        documentSize.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        docAlreadyDel.setVisibility(View.GONE);

        shareTitle.setVisibility(View.VISIBLE);
        shareTitle.setText(title);

        // An empty picture address shows the bundled share icon instead of loading anything.
        if (!Validators.isEmpty(squarePic))
        {
            BitmapUtils.loadImg4Url(this.context, this.shareImg, squarePic, ImageEnums.IMAGE_S);
        }
        else
        {
            shareImg.setImageResource(R.drawable.share_icon);
        }

        // Only the click listener is set here; a long-click listener from an earlier showDoc call
        // stays on the card.
        if (onClick != null)
        {
            this.setOnClickListener(onClick);
        }
    }

    public void showDelTip()
    {
        // Click listeners are left as they were.
        shareImg.setVisibility(View.GONE);
        shareTitle.setVisibility(View.GONE);
        documentImageType.setVisibility(View.GONE);
        documentName.setVisibility(View.GONE);
        documentSize.setVisibility(View.GONE);
        docAlreadyDel.setVisibility(View.VISIBLE);
    }

}
