/*
 * Feeds GroupMessage entries to a list, one NewMessageListItem per row. Rows are reused when the
 * list hands back a view. Each bind passes the item the message and its position, the group id and
 * the shared MediaPlayerModel, together with the whole message list and this adapter.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.adapter.clazzcircle.item.NewMessageListItem;
import com.selmelia.jalvilio.android.entity.GroupMessage;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;

import java.util.List;

public class NewMessageListAdapter extends MBaseAdapter
{

    private List<GroupMessage> groupMessageList;
    private Context context;
    private MediaPlayerModel mediaPlayerModel;
    private String groupId;

    public NewMessageListAdapter(final Context context, final List<GroupMessage> groupMessageList, final String groupId,
            MediaPlayerModel mediaPlayerModel, final String userId) {
        this.context = context;
        this.groupMessageList = groupMessageList;
        this.groupId = groupId;
        this.mediaPlayerModel = mediaPlayerModel;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so no row is requested.
        return groupMessageList == null ? 0 : groupMessageList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row; the instanceof check below binds only rows of the item type.
        if (convertView == null) {
            convertView = new NewMessageListItem(context);
        }

        final GroupMessage groupMessage = groupMessageList.get(position);

        if (convertView instanceof NewMessageListItem) {
            ((NewMessageListItem) convertView).bind(groupMessage, position, groupId, mediaPlayerModel, groupMessageList, this);
        }

        return convertView;
    }
}
