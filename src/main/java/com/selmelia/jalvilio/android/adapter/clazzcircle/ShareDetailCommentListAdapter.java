/*
 * Shows the comments on a share detail page, each row a ShareDetailCommentListItem bound to one
 * GroupComment. Each row also gets the viewer's user id, the audio and video players and a click
 * callback. The comment list can be swapped later through the overloaded notifyDataSetChanged.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.adapter.clazzcircle.item.ShareDetailCommentListItem;
import com.selmelia.jalvilio.android.entity.GroupComment;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.video.VideoPlayerView;

import java.util.List;

public class ShareDetailCommentListAdapter extends MBaseAdapter
{

    private List<GroupComment> commentList;
    private final Context context;
    private String userId;
    private MediaPlayerModel mediaPlayerModel;
    private VideoPlayerView videoPlayerView;
    private ShareDetailCommentListItem.OnItemClickCallback onItemClickCallback;

    public ShareDetailCommentListAdapter(final Context context, final List<GroupComment> commentList, final String userId,
            MediaPlayerModel mediaPlayerModel, VideoPlayerView videoPlayerView, ShareDetailCommentListItem.OnItemClickCallback onItemClickCallback) {
        this.context = context;
        this.commentList = commentList;
        this.userId = userId;
        this.onItemClickCallback = onItemClickCallback;
        this.mediaPlayerModel = mediaPlayerModel;
        this.videoPlayerView = videoPlayerView;
    }

    @Override
    public int getCount()
    {
        // A null list yields zero rows.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and only missing rows are constructed; bind then overwrites all
        // per-row data.
        if (convertView == null) {
            convertView = new ShareDetailCommentListItem(context);
        }

        final GroupComment comment = commentList.get(position);

        if (convertView instanceof ShareDetailCommentListItem) {
            ((ShareDetailCommentListItem) convertView).bind(comment, position, userId, mediaPlayerModel, videoPlayerView, onItemClickCallback);
        }

        return convertView;
    }

    /**
     * Replaces the backing list and then refreshes. The swap has to come first so that the redraw
     * reads the new comments, and passing null leaves the list showing nothing.
     */
    public void notifyDataSetChanged(List<GroupComment> commentList) {
        this.commentList = commentList;
        notifyDataSetChanged();
    }
}
