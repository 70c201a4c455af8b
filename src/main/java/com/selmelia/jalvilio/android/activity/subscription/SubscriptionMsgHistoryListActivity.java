/*
 * Shows one public account's earlier messages as a chat-style list that loads older pages on
 * demand. onCreate reads the account id and icon URL from the intent and seeds lastMsg with the
 * current time. init then wires the title bar, builds the adapter and sends the first request for
 * messages before that time. Each later pull from the list repeats the request from the last
 * message received and appends the result. The adapter inflates a different row layout per message
 * type and attaches handlers that open detail pages, web views, documents, an image gallery or the
 * copy/report menu built in ReportReason, while filterLSpan and filterRSpan turn tagged notice
 * text into HtmlLine rows.
 */
package com.selmelia.jalvilio.android.activity.subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.MyHomeworkActivity;
import com.selmelia.jalvilio.android.activity.MySpokenworkActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.learning.ReportReasonActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.HtmlLine;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail;
import com.selmelia.jalvilio.android.enums.DocumentSourceEnum;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.OfficeCodeEnum;
import com.selmelia.jalvilio.android.enums.OfficeDocPushEnum;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.enums.SubscriptionTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.JsonUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.HtmlLineLinearLayout;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 公众号历史消息列表界面
 */
public class SubscriptionMsgHistoryListActivity extends BaseActivity
{

    /**
     * listView pages older messages through its load listener, and it receives the adapter only
     * after the first non-empty response.
     */
    @InjectView(R.id.listView)
    private AutoListView listView;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    /**
     * Shown only when the first request returns no messages; empty later pages leave it hidden.
     */
    @InjectView(R.id.no_history)
    private RelativeLayout noHistory;

    /**
     * Reads subMsgDetailList directly, so it is attached to listView only after that list has been
     * assigned in the first success callback.
     */
    private BaseAdapter msgListAdapter;

    /**
     * Null until the first request succeeds, then holds every loaded message in the order
     * received, with later pages appended at the end; rows compare each entry with the one before
     * it to decide whether to show a time.
     */
    private List<SubMsgDetail> subMsgDetailList;
    /**
     * Paging cursor: its createTime becomes the salt field and its publicId the publicId field of
     * each request. It starts as a placeholder stamped with the current time and is replaced by
     * the last message of every non-empty page, so an empty page leaves it unchanged and the next
     * load sends the same request again.
     */
    private SubMsgDetail lastMsg;
    private String publicId;
    private String publicIconUrl;
    /**
     * Starts at 80 but is overwritten in onCreate with DisplayUtils.getRealPx for 100, then sizes
     * the avatar icon in each bubble row.
     */
    int px100 = 80;

    /**
     * Maps the contentUrl of a TOACTIVITY message to a class. The click handler only compares the
     * looked-up class with these two entries to choose gotoZXZY or gotoKYZY; any other contentUrl
     * yields null and a row that does nothing on click.
     */
    private final Map<String, Class> jumpMap = new HashMap<String, Class>()
    {
        {
            put("1", MyHomeworkActivity.class);
            put("2", MySpokenworkActivity.class);
        }
    };

    /**
     * Rebuilt on every image tap from the image messages currently loaded, so its order matches
     * the list and the tapped image's position in it becomes the gallery's start index.
     */
    private List<SubMsgDetail> subDetailList; // 图片消息列表，用于查看大图

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_history_msg_list);
        px100 = DisplayUtils.getRealPx(this, 100);
        publicId = getIntent().getStringExtra("publicId");
        publicIconUrl = getIntent().getStringExtra("publicHeadIconUrl");
        // The placeholder must exist before init runs, because init reads its createTime and
        // publicId synchronously to build the first request; with createTime set to now, that
        // request asks for messages before the moment the screen opens.
        lastMsg = new SubMsgDetail();
        lastMsg.setPublicId(publicId);
        lastMsg.setCreateTime(new Date());
        lastMsg.setShare(false);
        subDetailList = new ArrayList<SubMsgDetail>();
        init();

    }

    private void init()
    {
        title.setText("查看历史消息");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                SubscriptionMsgHistoryListActivity.this.finish();
            }
        });

        // Each getView call inflates a new layout and ignores the recycled convertView, so every
        // row gets fresh views and its listeners capture that row's own SubMsgDetail.
        msgListAdapter = new BaseAdapter()
        {
            @Override
            public long getItemId(int position)
            {
                return 0;
            }

            @Override
            public Object getItem(int position)
            {
                return null;
            }

            @Override
            public int getCount()
            {
                // Relies on the adapter being attached only after subMsgDetailList is assigned;
                // before that the list is null.
                return subMsgDetailList.size();
            }

            @SuppressWarnings("deprecation")
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                final SubMsgDetail subMsgDetail = subMsgDetailList.get(position);
                final int type = subMsgDetail.getMsgType();
                // msgType picks one of six row families: 1, 2 and 7 share the left bubble, 3 and 4
                // the article card, 6 the document bubble, 8 and 9 the card with a custom target,
                // 11 the notice card, and any other value the default bubble.
                switch (type)
                {
                    case 1:
                    case 2:
                    case 7:
                        // Within this family the WENZI, HTML and TUPIAN comparisons below choose
                        // what fills the bubble; a type matching none of them shows the avatar and
                        // time with content left as inflated.
                        convertView = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);
                        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                        icon.getLayoutParams().width = px100;
                        icon.getLayoutParams().height = px100;
                        // Tapping the avatar opens the account's detail screen with isFromMsgList
                        // set; initCommonArea attaches the same handler for document and default
                        // rows.
                        icon.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent();
                                intent.setClass(SubscriptionMsgHistoryListActivity.this, SubscriptionDetailActivity.class);
                                intent.putExtra("publicId", publicId);
                                intent.putExtra("isFromMsgList", true);
                                startActivity(intent);

                            }
                        });
                        TextView time = (TextView) convertView.findViewById(R.id.time);
                        TextView content = (TextView) convertView.findViewById(R.id.content);
                        content.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgHistoryListActivity.this, 370));
                        ImageView image = (ImageView) convertView.findViewById(R.id.image);

                        final View itemView1 = convertView.findViewById(R.id.r1);
                        // The text and the whole row (below) open the same menu; remark is what
                        // copy places on the clipboard, and the report id identifies the message
                        // on the report screen.
                        content.setOnLongClickListener(new View.OnLongClickListener()
                        {

                            @Override
                            public boolean onLongClick(View v)
                            {
                                // 类型为1的消息长按可复制，其余只能举报
                                v.setTag(false);
                                if (type == 1)
                                {
                                    ReportReason(subMsgDetail.getReportId(), subMsgDetail.getRemark(), new String[] { "复制", "匿名举报" });
                                }
                                else
                                {
                                    ReportReason(subMsgDetail.getReportId(), subMsgDetail.getRemark(), new String[] { "匿名举报" });
                                }
                                // Returning false leaves the long press unconsumed, unlike the row
                                // handler below, which returns true.
                                return false;
                            }
                        });
                        itemView1.setOnLongClickListener(new View.OnLongClickListener()
                        {

                            @Override
                            public boolean onLongClick(View v)
                            {
                                v.setTag(false);
                                if (type == 1)
                                {
                                    ReportReason(subMsgDetail.getReportId(), subMsgDetail.getRemark(), new String[] { "复制", "匿名举报" });
                                }
                                else
                                {
                                    ReportReason(subMsgDetail.getReportId(), subMsgDetail.getRemark(), new String[] { "匿名举报" });
                                }
                                return true;
                            }
                        });

                        // The time is hidden when this message and the previous one are less than
                        // 86,400,000 ms (24 hours) apart, measured by absolute difference rather
                        // than calendar date: messages at 23:00 and at 01:00 the next day are 2
                        // hours apart, so the second shows no time. The same rule is repeated for
                        // every other row family.
                        if (position > 0)
                        {
                            SubMsgDetail msgDetail2 = subMsgDetailList.get(position - 1);
                            if (Math.abs(subMsgDetail.getCreateTime().getTime() - msgDetail2.getCreateTime().getTime()) < 24 * 60 * 60 * 1000)
                            { // 同一天的消息不显示时间了
                                time.setVisibility(View.GONE);
                            }
                        }
                        time.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));
                        if (!Validators.isEmpty(publicIconUrl))
                        {
                            BitmapUtils.loadImg4Url(SubscriptionMsgHistoryListActivity.this, icon,
                                    publicIconUrl, ImageEnums.AVATAR_SMALL);
                        }
                        // 根据消息类型来选择显示什么内容
                        if (SubscriptionTypeEnum.WENZI.getValue() == subMsgDetail.getMsgType())
                        {
                            // Plain remarks go through setTextFinalVersion. HTML remarks get
                            // linked words from setTextWordLink, and stripUnderlines must run
                            // after it because it rewrites the URLSpans already on the text.
                            TextViewHtmlUtil.setTextFinalVersion(SubscriptionMsgHistoryListActivity.this, content, subMsgDetail.getRemark(), true);
                        }
                        else if (SubscriptionTypeEnum.HTML.getValue() == subMsgDetail.getMsgType())
                        {
                            TextViewHtmlUtil.setTextWordLink(content, subMsgDetail.getRemark(), SubscriptionMsgHistoryListActivity.this);
                            stripUnderlines(content);
                        }
                        else if (SubscriptionTypeEnum.TUPIAN.getValue() == subMsgDetail.getMsgType())
                        {
                            content.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);
                            // An image message without picsUrl shows the error drawable and gets
                            // no click handler of its own.
                            if (Validators.isEmpty(subMsgDetail.getPicsUrl()))
                            {
                                image.setImageResource(R.drawable.icon_error);
                            }
                            else
                            {
                                BitmapUtils.loadImg4Url(SubscriptionMsgHistoryListActivity.this, image,
                                        subMsgDetail.getPicsUrl(), ImageEnums.CHAT_M);
                                itemView1.setOnClickListener(new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Example: loaded messages are [text, imageA, text,
                                        // imageB]; tapping imageB yields subDetailList [imageA,
                                        // imageB] and index 1, so the viewer opens on the second
                                        // of two images.
                                        subDetailList.clear();
                                        for (int a = 0; a <= subMsgDetailList.size() - 1; a++)
                                        {
                                            SubMsgDetail subMsg = subMsgDetailList.get(a);
                                            if (subMsg.getMsgType() == SubscriptionTypeEnum.TUPIAN.getValue())
                                            {
                                                subDetailList.add(subMsg);
                                            }
                                        }
                                        LogUtils.info("TAG", "图片size：" + subDetailList.size());
                                        if (!Validators.isEmpty(subDetailList))
                                        {
                                            int index = 0;
                                            String urls[] = new String[subDetailList.size()];
                                            for (int i = 0; i <= subDetailList.size() - 1; i++)
                                            {
                                                SubMsgDetail detail = subDetailList.get(i);
                                                if (detail.getId().equals(subMsgDetail.getId()))
                                                {
                                                    index = i;
                                                }
                                                String url = detail.getPicsUrl();
                                                // URLs that are empty or do not start with http are
                                                // resolved through FileUtils.getDrawableFileName,
                                                // using the picture path with "/l" appended, before
                                                // going to the viewer.
                                                if (Validators.isEmpty(url) || !url.startsWith("http"))
                                                {
                                                    url = FileUtils.getDrawableFileName(detail.getPicsUrl()
                                                            + "/l");
                                                }
                                                urls[i] = url;
                                            }
                                            // Mode 2, the start index and the URL array go to
                                            // ActivityHelper.gotoViewImageActivity; index stays 0
                                            // if no loaded id matches the tapped message.
                                            ActivityHelper.gotoViewImageActivity(SubscriptionMsgHistoryListActivity.this, 2,
                                                    index, urls);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        // Types 3 and 4 both arrive here: only TUWEN is drawn as an article, and
                        // anything else in this branch gets the simpler shipuLayout card with a
                        // title and image.
                        if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.TUWEN.getValue())
                        {
                            // A non-empty subSubMsg holds a JSON array of extra articles; the main
                            // article fills the large header and each array element becomes a
                            // small row beneath it.
                            if (!StringUtils.isEmpty(subMsgDetail.getSubSubMsg()))
                            { // 多图文类型
                                convertView = getConvertView(R.layout.msg_multi_graphic, position, subMsgDetail);
                                LinearLayout tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
                                RelativeLayout tuwenBigLayout = (RelativeLayout) convertView.findViewById(R.id.tuwenBigLayout);
                                LinearLayout tuwenSmallLayout = (LinearLayout) convertView.findViewById(R.id.tuwenSmallLayout);
                                TextView tuwenTitle = (TextView) convertView.findViewById(R.id.sub_msg_title);
                                ImageView tuwenImage = (ImageView) convertView.findViewById(R.id.sub_msg_titleImage);
                                tuwenTitle.setText(subMsgDetail.getTitle());
                                if (!Validators.isEmpty(subMsgDetail.getPicsUrl()))
                                {
                                    BitmapUtils.loadImg4Url(SubscriptionMsgHistoryListActivity.this, tuwenImage,
                                            subMsgDetail.getPicsUrl(), ImageEnums.IMAGE_S);
                                }
                                tuwenLayout.setVisibility(View.VISIBLE);
                                // The large header opens this message through
                                // setOnClickToMsgDetail, while each small row opens its own parsed
                                // SubMsgDetail.
                                setOnClickToMsgDetail(subMsgDetail, tuwenBigLayout);
                                List<SubMsgDetail> subMsgDetails = getMutiGraphicFromString(subMsgDetail.getSubSubMsg());
                                if (subMsgDetails != null && subMsgDetails.size() > 0)
                                {
                                    int count = 0;
                                    for (SubMsgDetail smd : subMsgDetails)
                                    {
                                        count++;
                                        View view = getLayoutInflater().inflate(R.layout.tuwen_small_item, null);
                                        TextView textView = (TextView) view.findViewById(R.id.leftTv);
                                        ImageView imageView = (ImageView) view.findViewById(R.id.rightIv);
                                        textView.setText(smd.getTitle());
                                        if (!Validators.isEmpty(smd.getSquareImgUrl()))
                                        {
                                            BitmapUtils.loadImg4Url(SubscriptionMsgHistoryListActivity.this, imageView,
                                                    smd.getSquareImgUrl(), ImageEnums.IMAGE_S);
                                        }
                                        // The last small row gets the closing background and a 2
                                        // px bottom margin; every earlier row gets the plain
                                        // selector.
                                        if (count == subMsgDetails.size())
                                        { // 最后一个
                                            view.setBackgroundResource(R.drawable.subsub_last_selector);
                                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            lp.bottomMargin = 2;
                                            view.setLayoutParams(lp);
                                        }
                                        else
                                        {
                                            view.setBackgroundResource(R.drawable.subs_small_selector);
                                        }
                                        setOnClickToMsgDetail(smd, view);
                                        setLongClickSubsReport(smd, view);
                                        // A divider goes in before each row except the first, so n
                                        // rows produce n - 1 dividers; for three rows the order is
                                        // row, line, row, line, row.
                                        if (count != 1)
                                        {
                                            // 添加一条分割线
                                            View line = new View(SubscriptionMsgHistoryListActivity.this);
                                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                                            line.setLayoutParams(lp);
                                            line.setBackgroundResource(R.color.color_e5e5e5);
                                            tuwenSmallLayout.addView(line);
                                        }
                                        tuwenSmallLayout.addView(view);
                                    }
                                    tuwenSmallLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    // If the array was null (unparsable) or empty, the small-row
                                    // area is hidden and only the header shows.
                                    tuwenSmallLayout.setVisibility(View.GONE);
                                }
                                setLongClickSubsReport(subMsgDetail, tuwenBigLayout);
                            }
                            else
                            {
                                convertView = getConvertView(R.layout.msg_center_item, position, subMsgDetail);
                                LinearLayout tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
                                TextView tuwenTitle = (TextView) convertView.findViewById(R.id.sub_msg_title);
                                TextView tuwenTime = (TextView) convertView.findViewById(R.id.sub_msg_time);
                                ImageView tuwenImage = (ImageView) convertView.findViewById(R.id.sub_msg_titleImage);
                                TextView tuwenSummary = (TextView) convertView.findViewById(R.id.sub_msg_summer);
                                tuwenTitle.setText(subMsgDetail.getTitle());
                                // The card shows the date as month and day, while getConvertView
                                // supplies the chat-style time above it.
                                tuwenTime.setText(DateUtils.date2String(subMsgDetail.getCreateTime(), "MM月dd日"));
                                if (!Validators.isEmpty(subMsgDetail.getPicsUrl()))
                                {
                                    BitmapUtils.loadImg4Url(SubscriptionMsgHistoryListActivity.this, tuwenImage,
                                            subMsgDetail.getPicsUrl(), ImageEnums.IMAGE_S);
                                }
                                tuwenSummary.setText(subMsgDetail.getRemark());

                                tuwenLayout.setVisibility(View.VISIBLE);
                                setOnClickToMsgDetail(subMsgDetail, tuwenLayout);
                                setLongClickSubsReport(subMsgDetail, tuwenLayout);
                            }
                        }
                        else
                        {
                            convertView = getConvertView(R.layout.msg_center_item, position, subMsgDetail);
                            RelativeLayout shipuLayout = (RelativeLayout) convertView.findViewById(R.id.shipuLayout);
                            TextView textView = (TextView) convertView.findViewById(R.id.sub_msg_shipuText);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.sub_msg_shipuImage);
                            textView.setText(subMsgDetail.getTitle());
                            if (!Validators.isEmpty(subMsgDetail.getPicsUrl()))
                            {
                                BitmapUtils.loadImg4Url(SubscriptionMsgHistoryListActivity.this, imageView,
                                        subMsgDetail.getPicsUrl(), ImageEnums.IMAGE_S);
                            }
                            shipuLayout.setVisibility(View.VISIBLE);
                            setOnClickToMsgDetail(subMsgDetail, shipuLayout);

                            setLongClickSubsReport(subMsgDetail, shipuLayout);

                        }

                        break;
                    // 文档消息
                    case 6:
                        // Document rows reuse the left bubble; passing an empty text to
                        // initCommonArea hides the text bubble so that only docArea shows.
                        convertView = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);
                        initCommonArea(convertView, position, subMsgDetail, "");
                        RelativeLayout docArea = (RelativeLayout) convertView.findViewById(R.id.docArea);
                        docArea.setVisibility(View.VISIBLE);
                        ImageView docIcon = (ImageView) convertView.findViewById(R.id.docIcon);
                        TextView docName = (TextView) convertView.findViewById(R.id.docName);
                        TextView docSize = (TextView) convertView.findViewById(R.id.docSize);
                        docName.setText(subMsgDetail.getTitle());
                        docName.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgHistoryListActivity.this, 375));

                        // The menu offers add-to-documents and report. contentUrl, not the remark,
                        // is handed to ReportReason, so choosing add-to-documents sends that URL
                        // to collectDocRequest.
                        docArea.setOnLongClickListener(new View.OnLongClickListener()
                        {
                            @Override
                            public boolean onLongClick(View v)
                            {
                                ReportReason(subMsgDetail.getReportId(), subMsgDetail.getContentUrl(), new String[] { "添加到文档", "匿名举报" });
                                return true;
                            }
                        });
                        // remark carries comma-separated values: the first is shown in docSize and
                        // the second is parsed as an integer type code. For "120KB,3", docSize
                        // shows "120KB" and 3 goes to DocumentTypeEnums.getTypeImage and
                        // openDocument. If there is no second value or it does not parse, the
                        // inflated icon stays and docArea gets no click handler.
                        String remark = subMsgDetail.getRemark();
                        String val[] = remark.split(",");
                        if (Validators.isEmpty(val))
                        {
                            docSize.setText(remark);
                        }
                        else
                        {
                            docSize.setText(val[0]);
                            if (val.length > 1)
                            {
                                String s = val[1];
                                int tt = 0;
                                try
                                {
                                    tt = Integer.parseInt(s);
                                    docIcon.setImageResource(DocumentTypeEnums.getTypeImage(tt));
                                    // Copied into a final local so the anonymous click handler can
                                    // capture it.
                                    final int fTt = tt;
                                    docArea.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            openDocument(SubscriptionMsgHistoryListActivity.this, subMsgDetail.getTitle(), subMsgDetail.getContentUrl(), fTt);
                                        }
                                    });
                                }
                                catch (NumberFormatException e1)
                                {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 8:
                    case 9:
                        // Rows for types 8 and 9 have their own card layout with a time line,
                        // title, month-day date and a summary rendered through
                        // setTextFinalVersion.
                        convertView = getLayoutInflater().inflate(R.layout.msg_homework, null);
                        TextView tarea = (TextView)convertView.findViewById(R.id.timearea);
                        if (position > 0)
                        {
                            SubMsgDetail msgDetail2 = subMsgDetailList.get(position - 1);
                            if (Math.abs(subMsgDetail.getCreateTime().getTime() - msgDetail2.getCreateTime().getTime()) < 24 * 60 * 60 * 1000)
                            { // 同一天的消息不显示时间了
                                tarea.setVisibility(View.GONE);
                            }
                        }
                        tarea.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));
                        LinearLayout tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
                        TextView tuwenTitle = (TextView) convertView.findViewById(R.id.sub_msg_title);
                        TextView tuwenTime = (TextView) convertView.findViewById(R.id.sub_msg_time);
                        TextView tuwenSummary = (TextView) convertView.findViewById(R.id.sub_msg_summer);
                        tuwenTitle.setText(subMsgDetail.getTitle());
                        tuwenTime.setText(DateUtils.date2String(subMsgDetail.getCreateTime(), "MM月dd日"));
                        TextViewHtmlUtil.setTextFinalVersion(SubscriptionMsgHistoryListActivity.this, tuwenSummary, subMsgDetail.getRemark(), true);
                        tuwenLayout.setVisibility(View.VISIBLE);
                        final String contentUrl = subMsgDetail.getContentUrl();
                        String jumpUrl = "";
                        Class jumpClass = null;
                        // For CUSTOMLINK, contentUrl is a JSON object. param is appended to
                        // linkUrl with "?" when linkUrl contains no "?" and with "&" otherwise:
                        // linkUrl "page?a=1" with param "b=2" gives "page?a=1&b=2", and an empty
                        // param leaves linkUrl unchanged.
                        if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.CUSTOMLINK.getValue()){
                            Map<String, String> map = JsonUtils.getMapByJsonString(contentUrl);
                            String linkUrl = map.get("linkUrl");
                            String param = map.get("param");
                            if (!TextUtils.isEmpty(param)) {
                                if (!linkUrl.contains("?")) {
                                    jumpUrl = linkUrl + "?" + param;
                                } else {
                                    jumpUrl = linkUrl + "&" + param;
                                }
                            } else {
                                jumpUrl = linkUrl;
                            }
                        } else if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.TOACTIVITY.getValue()) {
                            // For TOACTIVITY, contentUrl is a key into jumpMap; an unmatched key
                            // leaves jumpClass null.
                            jumpClass = jumpMap.get(contentUrl);
                        }
                        // Final copies for capture by the click handler below.
                        final String fJumpUrl = jumpUrl;
                        final Class fJumpClass = jumpClass;
                        tuwenLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.CUSTOMLINK.getValue()){
                                    // URLs starting with http open in the in-app web view.
                                    // Anything else goes to the system through ACTION_VIEW, and an
                                    // exception there, such as no activity handling the URI, is
                                    // caught and printed and leaves the screen as it is.
                                    if (!TextUtils.isEmpty(fJumpUrl) && fJumpUrl.startsWith("http")){
                                        CommonWebViewActivity.showWebViewPageByUrl(SubscriptionMsgHistoryListActivity.this, fJumpUrl);
                                    } else {
                                        try
                                        {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fJumpUrl));
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.TOACTIVITY.getValue()) {
                                    if (fJumpClass != null){
                                        // The stored class is matched by identity against the
                                        // jumpMap entries rather than started directly; the
                                        // matching goto method does the navigation.
                                        if (fJumpClass == jumpMap.get("1")){
                                            gotoZXZY();
                                        } else if (fJumpClass == jumpMap.get("2")){
                                            gotoKYZY();
                                        }
                                    }
                                }
                            }
                        });
                        tuwenLayout.setOnLongClickListener(new View.OnLongClickListener()
                        {
                            
                            @Override
                            public boolean onLongClick(View v)
                            {
                                ReportReason(subMsgDetail.getReportId(), "", new String[] { "匿名举报" });
                                return true;
                            }
                        });
                        
                        break;
                    // 公文通知消息
                    case 11:
                        // Notice rows are built entirely from the JSON in noticeMsg: optional head
                        // (icon, title), body, foot, jumpType, code, ext, url and isPublicUrl.
                        convertView = getLayoutInflater().inflate(R.layout.sub_notice_msg_item, null);
                        TextView timearea  = (TextView)convertView.findViewById(R.id.timearea);;
                        if (position > 0){
                            SubMsgDetail msgDetail2 = subMsgDetailList.get(position - 1);
                            if (Math.abs(subMsgDetail.getCreateTime().getTime() - msgDetail2.getCreateTime().getTime()) < 24 * 60 * 60 * 1000){ // 同一天的消息不显示时间了
                                timearea.setVisibility(View.GONE);
                            }
                        }
                        timearea.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));
                        LinearLayout l1 = (LinearLayout) convertView.findViewById(R.id.l1);;
                        RelativeLayout noticeHead = (RelativeLayout) convertView.findViewById(R.id.noticeHead);;
                        ImageView noticeIcon = (ImageView) convertView.findViewById(R.id.noticeIcon);;
                        TextView noticeName = (TextView) convertView.findViewById(R.id.noticeName);;
                        
                        RelativeLayout noticeBody = (RelativeLayout) convertView.findViewById(R.id.noticeBody);;
                        HtmlLineLinearLayout noticeContent = (HtmlLineLinearLayout) convertView.findViewById(R.id.noticeContent);;
                        View footLine = convertView.findViewById(R.id.footLine);
                        RelativeLayout noticeFoot = (RelativeLayout) convertView.findViewById(R.id.noticeFoot);;
                        TextView  noticeDetail = (TextView) convertView.findViewById(R.id.noticeDetail);;
                        String noticeMsg = subMsgDetail.getNoticeMsg();
                        // All three sections start hidden and are shown only for the parts
                        // present, so a missing or empty noticeMsg leaves just the time line.
                        noticeHead.setVisibility(View.GONE);
                        noticeBody.setVisibility(View.GONE);
                        noticeFoot.setVisibility(View.GONE);
                        if (!Validators.isEmpty(noticeMsg)){
                            // JSON.parseObject is not wrapped in a try here, unlike the
                            // sub-article parsing, so the notice text must be a JSON object.
                            JSONObject object = JSON.parseObject(noticeMsg);
                            if (object != null){
                                JSONObject headObject  = object.getJSONObject("head");
                                if (headObject != null){
                                    noticeHead.setVisibility(View.VISIBLE);
                                    String headIcon = JsonEntityUtils.getNotNullString(headObject, "icon"); 
                                    String noticeTitle = JsonEntityUtils.getNotNullString(headObject, "title"); 
                                    if (!Validators.isEmpty(headIcon)){
                                        noticeIcon.setVisibility(View.VISIBLE);
                                        BitmapUtils.loadImg4Url(SubscriptionMsgHistoryListActivity.this, noticeIcon, headIcon, ImageEnums.AVATAR_SMALL_C);
                                    } else {
                                        noticeIcon.setVisibility(View.GONE);
                                    }
                                    noticeName.setText(noticeTitle);
                                }
                                String body = JsonEntityUtils.getNotNullString(object, "body"); 
                                if (!Validators.isEmpty(body)){
                                    noticeBody.setVisibility(View.VISIBLE);
                                    // The body is split by filterLSpan into HtmlLine rows for
                                    // HtmlLineLinearLayout; if that yields nothing, the body
                                    // section is hidden again.
                                    List<HtmlLine> results = filterLSpan(body);
                                    if (!Validators.isEmpty(results)){
                                        noticeContent.setView(results);
                                    } else {
                                        noticeBody.setVisibility(View.GONE);
                                    }
                                }
                                String foot = JsonEntityUtils.getNotNullString(object, "foot"); 
                                if (!Validators.isEmpty(foot)){
                                    // The divider above the foot is colored only when foot text
                                    // exists and is transparent otherwise.
                                    footLine.setBackgroundResource(R.color.common_divider_line_color);  
                                    noticeFoot.setVisibility(View.VISIBLE);
                                    noticeDetail.setText(foot);
                                } else {
                                    footLine.setBackgroundResource(R.color.color_transparent);  
                                }
                                // fastjson's getIntValue gives 0 for a missing key, so a notice
                                // without jumpType takes the URL path below.
                                int jumpType = object.getIntValue("jumpType");
                                String code = object.getString("code");
                                final String ext = object.getString("ext");
                                LogUtils.debug("msgdebug", "position=" + position   + " ,jumpType=" + jumpType + " ,code=" + code + " ,ext=" + ext);
                                if (jumpType == 0){
                                    final String url = JsonEntityUtils.getNotNullString(object, "url");
                                    final int isPublicUrl = object.getIntValue("isPublicUrl");
                                    // Only http-prefixed URLs get a click handler; otherwise
                                    // tapping the notice does nothing.
                                    if (!Validators.isEmpty(url) && url.startsWith("http")){
                                        l1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                               // isPublicUrl 1 opens the URL as a public-account
                                               // page carrying the message and account ids. Any
                                               // other value appends the user's syncUserId through
                                               // appendParam and opens a plain web view.
                                               if (isPublicUrl == 1){
                                                  Intent intent = new Intent(SubscriptionMsgHistoryListActivity.this, CommonWebViewActivity.class);
                                                  intent.putExtra("isPublic", true);
                                                  intent.putExtra("publicMsgId", subMsgDetail.getId());
                                                  intent.putExtra("publicId", subMsgDetail.getPublicId());
                                                  intent.putExtra("content.url", url);
                                                  SubscriptionMsgHistoryListActivity.this.startActivity(intent);
                                               } else {
                                                  String newUrl = appendParam(url, "syncUserId", getLoginedUser().getSyncUserId());
                                                  LogUtils.debug("msgdebug", "公文url：" + newUrl);
                                                  boolean needCopyBtn = true;
                                                  // needCopyBtn becomes false only when the
                                                  // hideRightButton query value parses to 1; a
                                                  // missing, non-numeric or other value leaves it
                                                  // true. So hideRightButton=1 hides the button and
                                                  // hideRightButton=abc keeps it.
                                                  if (newUrl.contains("hideRightButton=")){
                                                      String hideRightButton = Uri.parse(newUrl).getQueryParameter("hideRightButton");
                                                      int hideButton = 0;
                                                      try {
                                                          hideButton = Integer.parseInt(hideRightButton);
                                                      } catch (Exception e){
                                                          e.printStackTrace();
                                                      }
                                                      if (hideButton == 1){
                                                          needCopyBtn = false;
                                                      } else {
                                                          needCopyBtn = true;
                                                      }
                                                  }
                                                  Bundle bundle = new Bundle();
                                                  bundle.putBoolean("needCopyBtn", needCopyBtn);
                                                  CommonWebViewActivity.showWebViewPageByUrl(SubscriptionMsgHistoryListActivity.this, newUrl, bundle, true);
                                               }
                                            }
                                        });
                                    }
                                } else if (jumpType == 1){//toapp推送
                                    // jumpType 1 needs ext to contain appSubCode and code to match
                                    // an OfficeCodeEnum; the pair picks an OfficeDocPushEnum whose
                                    // class is started with the raw ext string as an extra. If any
                                    // step yields null or empty, no click handler is set.
                                    if (!Validators.isEmpty(ext)){
                                        JSONObject jsonObject = JSON.parseObject(ext);
                                        if (jsonObject != null){
                                            if (jsonObject.containsKey("appSubCode")){
                                                String appSubCode = jsonObject.getString("appSubCode");
                                                OfficeCodeEnum officeCodeEnum = OfficeCodeEnum.getOfficeCodeEnum(code);
                                                if (!Validators.isEmpty(appSubCode) && officeCodeEnum != null){
                                                    OfficeDocPushEnum officeDocPushEnum = officeCodeEnum.getOfficeDocPushEnum(appSubCode);
                                                    if (officeDocPushEnum != null){
                                                        final Class className = officeDocPushEnum.getClassName();
                                                        if (className != null){
                                                            l1.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    Intent intent = new Intent();
                                                                    intent.setClass(SubscriptionMsgHistoryListActivity.this, className);
                                                                    intent.putExtra("ext", ext);
                                                                    SubscriptionMsgHistoryListActivity.this.startActivity(intent);
                                                                }
                                                            });
                                                            
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        // Unrecognized types show the generic bubble with a prompt to update the
                        // app.
                        convertView = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);
                        initCommonArea(convertView, position, subMsgDetail, "您的版本过低不能显示该内容，请升级到最新版本");
                        break;
                }
                return convertView;
            }

            // Report-only long press used by the article and card rows; it passes an empty remark
            // because this menu has no copy entry.
            private void setLongClickSubsReport(final SubMsgDetail subMsgDetail, View tuwenLayout)
            {
                tuwenLayout.setOnLongClickListener(new View.OnLongClickListener()
                {

                    @Override
                    public boolean onLongClick(View v)
                    {
                        ReportReason(subMsgDetail.getReportId(), "", new String[] { "匿名举报" });
                        return true;
                    }
                });
            }

            // Inflates the given layout and fills its timearea with the chat-style time under the
            // same 24-hour rule; any layout passed here must contain a timearea view.
            private View getConvertView(int res, int position, SubMsgDetail subMsgDetail)
            {
                View convertView = getLayoutInflater().inflate(res, null);
                TextView timearea = (TextView) convertView.findViewById(R.id.timearea);
                if (position > 0)
                {
                    SubMsgDetail msgDetail2 = subMsgDetailList.get(position - 1);
                    if (Math.abs(subMsgDetail.getCreateTime().getTime() - msgDetail2.getCreateTime().getTime()) < 24 * 60 * 60 * 1000)
                    { // 同一天的消息不显示时间了
                        timearea.setVisibility(View.GONE);
                    }
                }
                timearea.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));
                return convertView;
            }

            // Used both for a main message and for each parsed sub-article, so the share data and
            // content URL come from the SubMsgDetail given here, while publicId comes from the
            // screen's intent.
            private void setOnClickToMsgDetail(final SubMsgDetail subMsgDetail, View tuwenBigLayout)
            {
                tuwenBigLayout.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Opens the message page in the web view, with share data. A null title or
                        // remark is passed on as null.
                        Intent intent = new Intent(SubscriptionMsgHistoryListActivity.this, CommonWebViewActivity.class);
                        intent.putExtra("isPublic", true);
                        intent.putExtra("publicId", publicId);
                        intent.putExtra("shareTitle", StringUtils.trim(subMsgDetail.getTitle()));
                        intent.putExtra("shareSummary", StringUtils.trim(subMsgDetail.getRemark()));
                        intent.putExtra("shareImagUrl", subMsgDetail.getSquareImgUrl());
                        intent.putExtra("publicMsgId", subMsgDetail.getId());
                        intent.putExtra("content.url", subMsgDetail.getContentUrl());
                        intent.putExtra("preview", subMsgDetail.isPreview());
                        startActivity(intent);
                    }
                });
            }

            /**
             * 返回该字符串所代表的多图文
             */
            private List<SubMsgDetail> getMutiGraphicFromString(String jsonString)
            {
                // Returns null for an empty string or unparsable JSON and an empty list for an
                // empty array; the caller treats null and empty alike.
                List<SubMsgDetail> msgDetails = null;
                if (!Validators.isEmpty(jsonString))
                {
                    JSONArray array = null;
                    try
                    {
                        array = JSON.parseArray(jsonString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (array != null)
                    {
                        msgDetails = new ArrayList<SubMsgDetail>();
                        for (int i = 0; i < array.size(); i++)
                        {
                            // Each element must be a JSON object, which getOneMsgFromJson converts
                            // field by field.
                            JSONObject object = array.getJSONObject(i);
                            // 将json解析成对象
                            SubMsgDetail msgDetail = getOneMsgFromJson(object);
                            msgDetails.add(msgDetail);
                        }
                    }
                }
                return msgDetails;
            }

            // Builds a SubMsgDetail owned by the logged-in user and marked unread. DOC messages
            // take their content URL from docUrl and all others from contentUrl. A missing
            // creationTime reads as 0 and becomes the epoch date, and missing booleans read as
            // false.
            private SubMsgDetail getOneMsgFromJson(JSONObject object)
            {
                SubMsgDetail msgDetail = new SubMsgDetail();
                msgDetail.setUserId(getLoginedUser().getUserId());
                msgDetail.setMsgType(object.getIntValue("msgType"));
                if (msgDetail.getMsgType() == SubscriptionTypeEnum.DOC.getValue())
                {
                    msgDetail.setContentUrl(object.getString("docUrl"));
                }
                else
                {
                    msgDetail.setContentUrl(object.getString("contentUrl"));
                }
                long time = object.getLongValue("creationTime");
                msgDetail.setCreateTime(new Date(time));
                msgDetail.setId(object.getString("id"));
                msgDetail.setPicsUrl(object.getString("picsUrl"));
                msgDetail.setPublicId(object.getString("publicId"));
                msgDetail.setReaded(false);
                msgDetail.setRemark(object.getString("remark"));
                msgDetail.setTitle(object.getString("title"));
                msgDetail.setShare(object.getBooleanValue("share"));
                msgDetail.setSquareImgUrl(object.getString("squareImgUrl"));
                msgDetail.setPicsTip(object.getString("picsTip"));
                msgDetail.setPreview(object.getBooleanValue("preview"));
                return msgDetail;
            }

            // Sets up the avatar, time and text bubble shared by document and default rows. An
            // empty text hides the bubble; any other text is shown with the same getRealPx(370)
            // width limit as the plain text rows.
            public void initCommonArea(View convertView, int position, SubMsgDetail subMsgDetail, String text)
            {
                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                icon.getLayoutParams().width = px100;
                icon.getLayoutParams().height = px100;
                icon.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(SubscriptionMsgHistoryListActivity.this, SubscriptionDetailActivity.class);
                        intent.putExtra("publicId", publicId);
                        intent.putExtra("isFromMsgList", true);
                        startActivity(intent);

                    }
                });
                TextView time = (TextView) convertView.findViewById(R.id.time);

                if (position > 0)
                {
                    SubMsgDetail msgDetail2 = subMsgDetailList.get(position - 1);
                    if (Math.abs(subMsgDetail.getCreateTime().getTime() - msgDetail2.getCreateTime().getTime()) < 24 * 60 * 60 * 1000)
                    { // 同一天的消息不显示时间了
                        time.setVisibility(View.GONE);
                    }
                }
                if (publicIconUrl != null && !"".equals(publicIconUrl))
                {
                    BitmapUtils.loadImg4Url(SubscriptionMsgHistoryListActivity.this, icon, publicIconUrl, ImageEnums.AVATAR_SMALL);
                }
                time.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));
                TextView content = (TextView) convertView.findViewById(R.id.content);
                if (Validators.isEmpty(text))
                {
                    content.setVisibility(View.GONE);
                }
                else
                {
                    content.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgHistoryListActivity.this, 370));
                    content.setText(text);
                }
            }
        };

        // First request: its success callback replaces subMsgDetailList, moves lastMsg to the last
        // returned message and attaches the adapter, or shows noHistory when nothing came back.
        // dataCallback converts the response JSON through JsonEntityUtils.getBeforeHistory for the
        // logged-in user.
        BaseHttpTask detailHistoryListTask = new BaseHttpTask(this, true);
        detailHistoryListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result)
            {
                subMsgDetailList = (List<SubMsgDetail>) result.getObject();
                if (subMsgDetailList.size() != 0)
                {
                    lastMsg = subMsgDetailList.get(subMsgDetailList.size() - 1);
                    listView.setAdapter(msgListAdapter);
                    // setResultSize receives this page's count, and getHistoryTask passes its own
                    // page count rather than the running total.
                    listView.setResultSize(subMsgDetailList.size());
                }
                else
                {
                    noHistory.setVisibility(View.VISIBLE);
                }
            }
        });
        detailHistoryListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException
            {
                return JsonEntityUtils.getBeforeHistory(jSONObject, getLoginedUser());
            }
        });
        // Three Params go to execute in this order: the user's ticket, the endpoint URL and the
        // form fields; getHistoryTask builds the same three.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/getBeforeMsgs.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        // salt is lastMsg's createTime in milliseconds: the current time for the first request and
        // the last received message's time afterwards. eventType is PAGE_UP for every request.
        paramsMap.put("salt", "" + lastMsg.getCreateTime().getTime());
        paramsMap.put("publicId", lastMsg.getPublicId());
        paramsMap.put("eventType", EventTypeEnum.PAGE_UP.getValue() + "");
        Params param3 = new Params(paramsMap);
        detailHistoryListTask.execute(param1, param2, param3);

        // Each pull from the list starts getHistoryTask, which pages from whatever lastMsg holds
        // at that moment.
        listView.setOnLoadListener(new AutoListView.OnLoadListener()
        {

            @Override
            public void onLoad()
            {
                getHistoryTask();
            }
        });
    }

    /**
     * Fetches the next page before lastMsg with the same endpoint and fields as the first request,
     * appends a non-empty result to subMsgDetailList and refreshes the adapter. onLoadComplete is
     * called for empty pages too.
     */
    private void getHistoryTask()
    {
        BaseHttpTask detailHistoryListTask = new BaseHttpTask(SubscriptionMsgHistoryListActivity.this, false);
        detailHistoryListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result)
            {
                List<SubMsgDetail> subMsgDetailList1 = (List<SubMsgDetail>) result.getObject();
                if (subMsgDetailList1.size() != 0)
                {
                    lastMsg = subMsgDetailList1.get(subMsgDetailList1.size() - 1);
                    subMsgDetailList.addAll(subMsgDetailList1);
                    msgListAdapter.notifyDataSetChanged();
                }
                listView.onLoadComplete();
                listView.setResultSize(subMsgDetailList1.size());
            }
        });
        detailHistoryListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException
            {
                return JsonEntityUtils.getBeforeHistory(jSONObject, getLoginedUser());
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/getBeforeMsgs.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("salt", "" + lastMsg.getCreateTime().getTime());
        paramsMap.put("publicId", lastMsg.getPublicId());
        paramsMap.put("eventType", EventTypeEnum.PAGE_UP.getValue() + "");
        Params param3 = new Params(paramsMap);
        detailHistoryListTask.execute(param1, param2, param3);
    }

    /**
     * The cast needs textView to hold a Spannable already. Each URLSpan is removed and a
     * URLSpanNoUnderline with the same URL is set over the same start and end with flags 0, so
     * links stay clickable but lose their underline.
     */
    private void stripUnderlines(TextView textView)
    {
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans)
        {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * super.updateDrawState applies the usual link color and underline, and turning the underline
     * off afterwards keeps the color and drops only the line.
     */
    private class URLSpanNoUnderline extends URLSpan
    {
        public URLSpanNoUnderline(String url)
        {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Shows a menu with the given entries and acts on the chosen text. Report opens
     * ReportReasonActivity with the GZH source and shareId and then dismisses the menu; copy puts
     * remark on the clipboard; add-to-documents passes remark to collectDocRequest with the PUBLIC
     * source. The branches match exact strings, so callers must pass the same literals.
     */
    private void ReportReason(final String shareId, final String remark, String[] messages)
    {
        MultiSelDialog multiSelDialog = new MultiSelDialog(this);
        multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener()
        {
            @Override
            public void onClick(MultiSelDialog dialog, int which, final String text)
            {
                if ("匿名举报".equals(text))
                {
                    Intent intent = new Intent(SubscriptionMsgHistoryListActivity.this, ReportReasonActivity.class);
                    intent.putExtra("report_source_type", ReportSourceEnum.GZH);
                    intent.putExtra("report_share_id", shareId);
                    startActivity(intent);
                    dialog.dismiss();
                }
                else if ("复制".equals(text))
                {
                    ClipboardUtils.copyText(SubscriptionMsgHistoryListActivity.this, remark);
                }
                else if ("添加到文档".equals(text))
                {
                    collectDocRequest("", remark, DocumentSourceEnum.PUBLIC);
                }

            }
        });
        multiSelDialog.show();
    }

    /**
     * 过滤<L>标签包裹的内容
     *
     * 1.不包含<L>标签，全文作为一行显示 2.包含<L>标签，处理成一个HtmlLine的列表
     * 2-1.<L>前面的处理成新的HtmlLine，是否换行为false
     * 2-2.<L>标签包裹的，使用filterRSpan方法，得到一个HtmlLine
     * 2-3.</L>后面的处理成新的HtmlLine，是否换行为false
     *
     * @param content
     */
    private static List<HtmlLine> filterLSpan(String content)
    {
        List<HtmlLine> results = null;

        // Empty content returns null; content lacking either tag takes the last else branch and
        // becomes one non-line HtmlLine.
        if (Validators.isEmpty(content))
        {
        }
        else
        { // 如果存在<L>和</L> 的标签 就去除，需要注意的是<L>的大小写
          // 一般只有一个左比如 <L>abc</L> 或 abc<L>bcd</L> 或 <L>abc</L>bcd 后面还可能有<L>abc</L>
            if (content.contains("<L>") && content.contains("</L>"))
            {
                results = new ArrayList<HtmlLine>();
                String regex = "<L>.*?</L>";
                Pattern p2 = Pattern.compile(regex);
                Matcher m = p2.matcher(content);
                // m2 only tests for at least one match while m does the walk. Both tags can be
                // present without a match, for example "</L>x<L>", and then the whole content
                // becomes one row.
                Matcher m2 = p2.matcher(content);
                if (m2.find())
                { // 有过滤的就去过滤
                    // offset marks where the previous match ended: text between offset and the
                    // next match becomes a non-line row, and the match itself goes through
                    // filterRSpan. For "ab<L>cd</L>ef" the rows are "ab" (no line), "cd" (line)
                    // and "ef" (no line).
                    int offset = 0;
                    while (m.find())
                    {
                        int start = m.start();
                        int end = m.end();
                        String text = content.substring(offset, start);
                        if (!Validators.isEmpty(text))
                        { // 如果结果不为空
                            HtmlLine m1 = new HtmlLine();
                            m1.setLine(false);
                            m1.setAllStr(text);
                            results.add(m1);
                        }
                        String string = m.group();
                        HtmlLine m3 = filterRSpan(string);
                        if (m3 != null)
                        {
                            results.add(m3);
                        }
                        offset = end;
                        // 如果是最后一个标签了
                        if (end == content.length() - 1)
                        {
                            break;
                        }
                    }
                    // 还有剩余的，也需要弄进去
                    String text = content.substring(offset);
                    // When the last tag ends the string, the remainder is empty and no row is
                    // added.
                    if (!Validators.isEmpty(text))
                    { // 如果结果不为空
                        HtmlLine m1 = new HtmlLine();
                        m1.setLine(false);
                        m1.setAllStr(text);
                        results.add(m1);
                    }
                }
                else
                { // 不需要进行过滤，直接全部显示
                    HtmlLine m4 = new HtmlLine();
                    m4.setLine(false);
                    m4.setAllStr(content);
                    results.add(m4);
                }
            }
            else
            { // 全部显示
                results = new ArrayList<HtmlLine>();
                HtmlLine m = new HtmlLine();
                m.setLine(false);
                m.setAllStr(content);
                results.add(m);
            }
        }
        return results;
    }

    /**
     * 过滤余下部分右结果
     *
     * 如果不存在<R> 和</R> 直接返回全部 如果存在就过滤返回
     *
     * @param content
     *            需要过滤的
     */
    private static HtmlLine filterRSpan(String content)
    {
        String regex = "";
        HtmlLine m1 = null;
        // 统一将L全部去掉 ,处理单列<L>标签的
        if (content.contains("<L>") && content.contains("</L>"))
        {
            // Drops three leading and four trailing characters, which assumes content starts with
            // "<L>" and ends with "</L>", as the matches passed from filterLSpan do.
            content = content.substring(3, content.length() - 4);
        }
        // An <R per="N">...</R> part splits the line: text before it goes to the left, text inside
        // it to the right, and N becomes the right-hand percentage.
        if (content.contains("<R per=") && content.contains("</R>"))
        {
            m1 = new HtmlLine();
            m1.setLine(true);
            regex = "<R per=\"(\\d*)\".*?</R>";
            Pattern p2 = Pattern.compile(regex);
            Matcher m = p2.matcher(content);
            // If the tag does not fit the regex, for example per without quotes, the else branch
            // keeps the whole content on the left.
            if (m.find())
            {
                int start = m.start(); // 开始的位置
                // Example: for <R per="30">abc</R> the first ">" is at index 11, and the right
                // text runs from index 12 up to length minus 4 (the "</R>"), giving "abc", an
                // empty left and 30. For <R per="30"></R> the right is empty, so the whole content
                // stays on the left with 0.
                if (start == 0)
                { // 代表是在开头的位置
                    String rightStr = ""; // 右边的字
                    int index = content.indexOf(">");
                    if (index != -1)
                    {
                        rightStr = content.substring(index + 1, content.length() - 4);
                    }
                    if ("".equals(rightStr))
                    { // 代表除了标签,右边就没有其他的了，整个当做左边就行
                        m1.setLeftStr(content);
                        m1.setRightStr("");
                        m1.setRightPer(0);
                    }
                    else
                    {
                        m1.setLeftStr("");
                        m1.setRightStr(rightStr);
                        m1.setRightPer(Integer.parseInt(m.group(1)));
                    }
                }
                else
                { // 在中间的位置
                    // Example: for Name<R per="40">Tom</R> the left is "Name". Removing it leaves
                    // <R per="40">Tom</R>, so the right is "Tom" and the percentage is 40.
                    String leftStr = content.substring(0, start);
                    String rightStr = ""; // 右边的字
                    String text = content.replace(leftStr, "");
                    int index = text.indexOf(">");
                    if (index != -1)
                    {
                        rightStr = text.substring(index + 1, text.length() - 4);
                    }
                    m1.setLeftStr(leftStr);
                    m1.setRightStr(rightStr);
                    m1.setRightPer(Integer.parseInt(m.group(1)));
                }
            }
            else
            {
                // 整个当做左边
                m1.setLeftStr(content);
                m1.setRightStr("");
                m1.setRightPer(0);
            }
        }
        else
        { // 如果不存在<R> 和</R> 直接返回全部
            // Without an R tag the content becomes one line with everything on the left and a
            // percentage of 0.
            m1 = new HtmlLine();
            m1.setLine(true);
            m1.setLeftStr(content);
            m1.setRightStr("");
            m1.setRightPer(0);
        }
        return m1;
    }
}
