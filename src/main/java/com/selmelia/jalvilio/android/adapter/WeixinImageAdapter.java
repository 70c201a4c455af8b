/*
 * Shows a grid or list of image resource ids, each row holding one image and, when names were
 * given, a caption. getItem returns the resource id at a position and getItemId returns the
 * position itself. The image array can be replaced after construction through setCurrentImageIds.
 */
package com.selmelia.jalvilio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;

public class WeixinImageAdapter extends BaseAdapter
{

    /**
     * Both arrays start empty, so the one-argument constructor leaves names at length zero and no
     * captions are shown.
     */
    private Integer[] currentImageIds = new Integer[] {};
    private String[] names = new String[] {};
    private final Context context;

    public WeixinImageAdapter(Context context, Integer[] currentImageIds)
    {
        this.context = context;
        this.currentImageIds = currentImageIds;
    }

    public WeixinImageAdapter(Context context, Integer[] currentImageIds, String[] names)
    {
        this.context = context;
        this.currentImageIds = currentImageIds;
        this.names = names;
    }

    @Override
    public int getCount()
    {
        return currentImageIds.length;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return this.currentImageIds[position];
    }

    public Integer[] getCurrentImageIds()
    {
        return currentImageIds;
    }

    public void setCurrentImageIds(Integer[] currentImageIds)
    {
        this.currentImageIds = currentImageIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View layout = LayoutInflater.from(context).inflate(R.layout.weixin_tool, null);

        ImageView imageView = (ImageView) layout.findViewById(R.id.weixin_tool_image);
        imageView.setImageResource(currentImageIds[position]);
        // The view's tag holds the resource id, so any code that has the ImageView can tell which
        // image it shows.
        imageView.setTag(currentImageIds[position]);

        // When names is non-empty, it must be at least as long as currentImageIds, or
        // names[position] throws for the later positions.
        if (names.length != 0)
        {
            TextView textView = (TextView) layout.findViewById(R.id.weixin_tool_text);
            textView.setVisibility(View.VISIBLE);
            textView.setText(names[position]);
        }

        return layout;
    }
}
