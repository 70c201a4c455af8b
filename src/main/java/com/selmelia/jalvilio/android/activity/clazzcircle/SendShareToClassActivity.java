/*
 * Lets the user post a web link share, with optional text, to one or more classes, and records it
 * locally once the server accepts it. initViews reads the link's image, title, remark, target URL
 * and public id from the launching intent. It starts the target classes from the comma-separated
 * ids and names that BaseActivityUtils returns for the logged-in user. The class picker,
 * ShareChooseActivity, can replace that selection through onActivityResult. Pressing send runs the
 * checks in sendShareToClass, uploadShare builds a GroupShare, and upShareData posts it; success
 * saves the share, broadcasts updates and closes the screen, while failure re-enables sending.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GroupShareDaoAdapter;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class SendShareToClassActivity extends BaseActivity
{

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn2;

    @InjectView(R.id.content)
    private EmotionEditText content;

    @InjectView(R.id.classLayout)
    private RelativeLayout classLayout;

    @InjectView(R.id.className)
    private TextView className;

    @InjectView(R.id.plussClassArea)
    private RelativeLayout plussBtn;

    @InjectView(R.id.share_img)
    private ImageView shareImg;
    
    @InjectView(R.id.share_title)
    private TextView shareTitle;

    /**
     * Image of the shared link, either a URL or the SHARE_ICON_PATH marker that initViews checks
     * for.
     */
    private String shareImgUrl;
    
    private String StrShareTitle;
    
    private String StrShareRemark;
    
    private String StrTargetUrl;

    private final GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();

    /**
     * Comma-separated target class ids; uploadShare creates one share id per entry, and groupName
     * holds the matching names in the same form.
     */
    private String groupId;

    private String groupName;

    private static final int CHOOSECLAZZ_REQUEST = 100;

    private String publicId;
    
    /**
     * True when the link image is the bundled icon; it is then shown from resources and sent as an
     * empty pics value.
     */
    private boolean isLocalImg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_share_to_class);
        initViews();
    }

    private void initViews()
    {
        // ******************标题栏******************//
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        rightBtn2.setVisibility(View.VISIBLE);
        rightBtn2.setText("发送");
        rightBtn2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Hides the keyboard before the send checks run.
                setSoftInputStatus(content, false);
                sendShareToClass();
            }
        });
        groupId = BaseActivityUtils.getAllClassId(getLoginedUser());
        groupName = BaseActivityUtils.getAllClassName(getLoginedUser());
        // With no class ids the class row is hidden and no picker can be opened.
        if (Validators.isEmpty(groupId))
        {
            classLayout.setVisibility(View.GONE);
        }
        else
        {
            classLayout.setVisibility(View.VISIBLE);
            className.setText(splitClassName(groupName));
            plussBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(SendShareToClassActivity.this, ShareChooseActivity.class);
                    // The current selection is passed so the picker can pre-check those classes.
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, CHOOSECLAZZ_REQUEST);
                }
            });
        }
        Intent intent = getIntent();
        // Extras are read only when present; otherwise the share fields stay null.
        if(intent.getExtras() != null){
        	shareImgUrl = intent.getStringExtra("shareUrl");
        	StrShareTitle = intent.getStringExtra("shareTitle");
        	StrShareRemark =intent.getStringExtra("shareRemark");
        	StrTargetUrl = intent.getStringExtra("targetUrl");
        	publicId = intent.getStringExtra("publicId");
        }
        isLocalImg  = CommonWebViewActivity.SHARE_ICON_PATH.equals(shareImgUrl);
        if(isLocalImg){
        	shareImg.setImageResource(R.drawable.share_icon);
        }else{
        	BitmapUtils.loadImg4Url(this, shareImg, shareImgUrl,
                    ImageEnums.IMAGE_S);
        }
        shareTitle.setText(StrShareTitle);
        content.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (view.getId() == R.id.content)
                {
                    // Stops the parent from intercepting touches on the text box so scrolling
                    // inside it is not taken over; the lock is released on finger lift, and
                    // returning false leaves normal editing to the text box.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does not return RESULT_OK, so the current classes stay unchanged.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            // 选择班级返回
            case CHOOSECLAZZ_REQUEST:
                // The selection is replaced only when the returned ids differ from the current
                // ones; ids, names and the label are updated together.
                if (data != null && data.hasExtra("groupId") && !groupId.equals(data.getStringExtra("groupId")))
                {
                    groupId = data.getStringExtra("groupId");
                    groupName = data.getStringExtra("groupName");
                    className.setText(splitClassName(groupName));
                }
                break;
            }
        }
    }

    private void sendShareToClass()
    {
        if (groupId.isEmpty())
        {
            showToastShort("请先加入班级");
        }
        else
        {
            String words = content.getEditableText().toString().trim();
            // Length is measured with StringUtil.getRealLength, not String.length, against the
            // 2000 limit.
            if (StringUtil.getRealLength(words) > 2000)
            {
                showToastShort("文字内容不能超过1000个汉字");
            }
            else if (!ContextUtils.hasNetwork(this))
            {
                ToastUtils.displayTextShort2Ui(this, "请先连接Wifi或蜂窝网络");
            }
            else
            {
                // Disabling send blocks a second upload while this one is in flight; only the
                // failure callback turns it back on, because success closes the screen.
                rightBtn2.setEnabled(false);
                uploadShare();
            }
        }
    }

    /**
     * 上传班级圈数据
     */
    private void uploadShare()
    {
        // The commons-lang split treats adjacent commas as one separator, so "1,,2" yields two
        // ids.
        String[] groupIds = StringUtils.split(groupId, ",");
        StringBuilder shareIds = new StringBuilder();
        // 每个班级生成一个id，以逗号分隔
        for (int i = 0, n = groupIds.length; i < n; i++)
        {
            // For groupId "a,b,c" this builds three fresh ids joined as "id1,id2,id3", one per
            // class in the same order.
            if (i == 0)
            {
                shareIds.append(UUIDUtils.createId());
            }
            else
            {
                shareIds.append("," + UUIDUtils.createId());
            }
        }
        final GroupShare share = new GroupShare();
        share.setId(shareIds.toString());
        share.setGroupId(groupId);
        share.setUserId(getLoginedUser().getUserId());
        share.setWords(content.getEditableText().toString());
        share.setSounds("");
        share.setShareType(ShareTypeEnum.WEB.getValue());
        share.setCreationTime(new Date().getTime());
        share.setTimeLength(0);
        // The share starts in the in-progress state and is switched to success only inside the
        // success callback.
        share.setStatus(ShareStatusEnum.ING.getValue());
        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setData("");
        share.setSignSwitch(0);
        share.setSignCount(0);
        share.setOwnerUserId(getLoginedUser().getUserId());
        share.setPublicId(publicId);
        share.setTitle(StrShareTitle);
        share.setRemark(StrShareRemark);
        share.setLinkUrl(StrTargetUrl);
        // The local icon path is not sent; an empty square picture is stored and posted instead.
        if(isLocalImg){
        	share.setSquarePic("");
        }else{
        	share.setSquarePic(shareImgUrl);
        }
        share.setType(0);
        share.setSendType(0);
        share.setSendTime(new Date().getTime());

        upShareData(share);
    }

    private void upShareData(final GroupShare share)
    {
        BaseHttpTask upShareTask = new BaseHttpTask(this, false);

        upShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results objResult)
            {
                // 把成功后的状态，设置成成功
                share.setStatus(ShareStatusEnum.SUCCESS.getValue());

                // 保存或修改分享
                groupShareDao.addShareDataIfNotExists(share, getLoginedUser().getUserId(), 0);

                groupShareDao.modifyShareDataBatch(share, getLoginedUser().getUserId(), 0);

                // Broadcasts the share id, the class ids and the success status, flagged as a web
                // share, to listeners of this action.
                final Intent intent = new Intent("clazz.notice.update");
                intent.putExtra("shareId", share.getId());
                intent.putExtra("groupId", share.getGroupId());
                intent.putExtra("success", ShareStatusEnum.SUCCESS.getValue());
                intent.putExtra("isWebShare",true);
                sendBroadcast(intent);
                // Preview text for the home list: the nickname, the link marker and the share
                // title.
                String content = getLoginedUser().getNickName() + ":[链接]" + share.getTitle();
                String[] groupIds = StringUtils.split(share.getGroupId(), ",");
                for (int i = 0; i < groupIds.length; i++)
                {
                    // Each target class's home-list entry gets the current time and that preview
                    // text.
                    DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime(groupIds[i], NewMsgTypeEnum.BANJIQUAN.getValue(), getLoginedUser().getUserId(),
                            new Date(), content);
                }
                // A second broadcast asks listeners to do a local refresh.
                Intent newIntent = new Intent("notification_broadcast");
                newIntent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
                sendBroadcast(newIntent);
                ToastUtils.displayTextShort2Ui(SendShareToClassActivity.this, "分享成功");
                finish();
            }
        });

        upShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results objResult)
            {
                LogUtils.error("error.out", "服务返回失败");
                ToastUtils.displayTextShort2Ui(SendShareToClassActivity.this, objResult.getMessage());

                // Re-enabling send lets the user retry after the server reports failure; the typed
                // text is kept.
                rightBtn2.setEnabled(true);
            }
        });

        // The task receives three Params in this order: the user's ticket, the request URL built
        // from the configured base URL, and the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String targetUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/sendGroupNotice.htm";
        Params param2 = new Params(targetUrl);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", share.getId());
        params.put("groupId", share.getGroupId());
        params.put("userId", getLoginedUser().getUserId());
        params.put("senderName", getLoginedUser().getNickName());
        // words is added only when the text is non-empty; the other fields are put on every
        // request.
        if (!Validators.isEmpty(share.getWords()))
        {
            params.put("words", share.getWords());
        }
        params.put("needForbidden", "true");
        params.put("shareType", String.valueOf(share.getShareType()));
        NoticeDB noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        // storeType is "1" when the "enable" notice state is set for this user, otherwise "0".
        params.put("storeType", noticeDb.getNoticeState("enable") ? "1" : "0");
        params.put("pics", share.getSquarePic());
        params.put("linkUrl", share.getLinkUrl());
        params.put("title", share.getTitle());
        params.put("remark", share.getRemark());
        params.put("publicId", share.getPublicId());
        Params param3 = new Params(params);

        upShareTask.execute(param1, param2, param3);
    }

    /**
     * Turns comma-joined names into a slash-joined label; "Class A,Class B" becomes "Class A/Class
     * B", and the final substring drops the slash that the loop appends after the last name.
     */
    private String splitClassName(String className)
    {
        StringBuilder sb = new StringBuilder();
        String[] names = className.split(",");
        for (String name : names)
        {
            sb.append(name).append("/");
        }
        return sb.substring(0, sb.length() - 1);
    }
}
