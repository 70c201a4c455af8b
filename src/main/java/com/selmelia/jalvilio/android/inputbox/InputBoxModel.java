/*
 * Builds a chat-style input bar on top of an existing layout by looking up its views once and then
 * wiring click, touch, focus and text-change handlers that switch it between text mode, voice
 * mode, an emoticon panel and an attachment grid. The constructor chosen fixes inputType, and
 * initButton uses it to pick one of five setups; circle input reuses the learning-circle setup.
 * View tags carry the toggle state between handlers: emoticonBtn's tag is true while the emoticon
 * panel is closed, and sendBtn's tag marks when the send/add swap is due. Host screens get events
 * back through the small listener interfaces at the end. The construction order matters: views are
 * found first, then the margin is computed, then the recorder is built, then the mode handlers are
 * installed.
 */
package com.selmelia.jalvilio.android.inputbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.chat.DocumentSelectActivity;
import com.selmelia.jalvilio.android.adapter.WeixinImageAdapter;
import com.selmelia.jalvilio.android.resourse.ImagesResource;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.RelativeLayout2;
import com.selmelia.jalvilio.android.voice.VoiceRecorderModel;
import com.selmelia.jalvilio.android.voice.VoiceRecorderModel.OnRecordFinishedListener;
import com.selmelia.jalvilio.android.voice.VoiceRecorderModel.OnRecordStartListener;

/**
 * Controller for one input bar; it holds no views of its own and only rearranges the children of
 * inputBoxLayout. The context must be an Activity because it is cast to Activity for the margin,
 * the soft keyboard and starting activities. Chat mode also needs a BaseActivity, since it is cast
 * to one to reach getNoticeDB.
 */
public class InputBoxModel
{
    /**
     * Request codes for startActivityForResult; the hosting activity receives them back in
     * onActivityResult and must tell the document, gallery and camera results apart by these
     * values.
     */
    public static final int REQUEST_LOAD_DOC = 4;
    public static final int REQUEST_LOAD_IMAGE = 1;
    public static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
    /**
     * Mode codes for inputType, matched one for one by the switch in initButton; any other value
     * leaves every view with no handler.
     */
    public static final int CHAT_TYPE = 0x01;
    public static final int CLASSCIRCLE_TYPE = 0x02;
    public static final int LEARNINGCIRCLE_TYPE = 0x03;
    public static final int CIRCLE_TYPE = 0x04;
    public static final int TEAM_TYPE = 0x05;
    /**
     * Set once in a constructor and read only by initButton, so changing it later has no effect.
     */
    private int inputType;
    private Button toTextBtn;
    private Button toVoiceBtn;
    private Button pressSpeakBtn;
    /**
     * Text field shared by all modes; its Editable drives the send/add swap in chat mode.
     */
    private EmotionEditText content;
    private Button emoticonBtn;
    private Button addBtn;
    private Button sendBtn;
    private Context context;
    private RelativeLayout rootLayout;
    /**
     * Parent that every view field is looked up from in initView; all ids must exist in it or the
     * fields stay null.
     */
    private InputFaceRelativeLayout inputBoxLayout;
    private RelativeLayout faceLayout;
    /**
     * Container for both the attachment grid and the emoticon panel; each panel is shown by making
     * this visible and then toggling the two children.
     */
    private View weixinTool;
    private GridView weixinToolGridView;
    private OnVoiceRecorderStartListener voiceRecorderStartListener;
    private OnVoiceRecorderSuccessListener voiceRecorderSuccessListener;
    /**
     * Only created by initVoiceRecorderModel, which the two longer constructors call; with the
     * shortest constructor it stays null.
     */
    private VoiceRecorderModel voiceRecorderModel;
    /**
     * Passed straight to VoiceRecorderModel.initVoiceButton; it is only assigned by the
     * constructors that also build the recorder.
     */
    private MediaPlayer mediaPlayer;
    private OnSendBtnClickListener onSendBtnClickListener;
    private OnTextChangedListener onTextChangedListener;
    private BeforeTextChangedListener beforeTextChangedListener;
    private AfterTextChangedListener afterTextChangedListener;
    private OnContentClickListener onContentClickListener;
    private OnLatestPhotoListener onLatestPhotoListener;
    private OnHideLatestPhotoListener onHideLatestPhotoListener;
    private OnHideAtBtnListener onHideAtBtnListener;
    /**
     * Left and right margin in pixels for every LayoutParams built here, taken from
     * DisplayUtils.getPxByDp with 2 as input; it must be set before initButton runs.
     */
    private int dp2;
    /**
     * Key removed from the notice DB when the chat text becomes empty; while it is null or empty
     * nothing is removed.
     */
    private String dbKey;
    /**
     * Holds the Uri returned by the last camera request so its value can be stored with
     * setPhotoUrl; it stays null until grid position 0 is used.
     */
    private Result<Uri> result;
    
    /**
     * Labels for the attachment grid, given to WeixinImageAdapter in this order; index 0, 1 and 2
     * must line up with the three cases in the grid's onItemClick.
     */
    private String[] names =
    { "拍照", "照片", "文档" };
    
    /**
     * Starts false, so grid positions 0 and 1 only show a toast and return until the host calls
     * setHasReadPermission(true); position 2 does not check it.
     */
    private boolean hasReadPermission = false;
    
    public boolean isHasReadPermission()
    {
        return hasReadPermission;
    }
    
    public void setHasReadPermission(boolean hasReadPermission)
    {
        this.hasReadPermission = hasReadPermission;
    }
    
    /**
     * Sets the key cleared from the notice DB when chat text is emptied; set it before the user
     * can clear the field, because the watcher reads it at that moment.
     */
    public void setDbKey(String key)
    {
        dbKey = key;
    }
    
    /**
     * Generic constructor for any mode code, with no voice recorder. initView must run before
     * initButton because every handler is attached to those fields. dp2 must also be set first
     * because the chat and circle setups build margins from it. setInterruptRecord must not be
     * used with an instance built this way.
     */
    public InputBoxModel(final Context context, final int inputType, final RelativeLayout rootLayout,
            final InputFaceRelativeLayout inputBoxLayout, final OnSendBtnClickListener onSendBtnClickListener)
    {
        this.inputType = inputType;
        this.context = context;
        this.rootLayout = rootLayout;
        this.inputBoxLayout = inputBoxLayout;
        this.initView();
        this.onSendBtnClickListener = onSendBtnClickListener;
        this.dp2 = (int) DisplayUtils.getPxByDp((Activity) context, 2);
        this.initButton();
    }
    
    /**
     * Class-circle constructor. mediaPlayer is stored before initVoiceRecorderModel so the
     * recorder receives it, and the two recorder listeners are stored before any recording can
     * start. Text-change and content-click listeners are left unset.
     */
    public InputBoxModel(final Context context, final MediaPlayer mediaPlayer, final RelativeLayout rootLayout,
            final InputFaceRelativeLayout inputBoxLayout, final OnSendBtnClickListener onSendBtnClickListener,
            final OnVoiceRecorderSuccessListener voiceRecorderSuccessListener, final OnVoiceRecorderStartListener voiceRecorderStartListener)
    {
        this.inputType = InputBoxModel.CLASSCIRCLE_TYPE;
        this.context = context;
        this.rootLayout = rootLayout;
        this.mediaPlayer = mediaPlayer;
        this.inputBoxLayout = inputBoxLayout;
        this.initView();
        this.onSendBtnClickListener = onSendBtnClickListener;
        this.voiceRecorderSuccessListener = voiceRecorderSuccessListener;
        this.voiceRecorderStartListener = voiceRecorderStartListener;
        this.dp2 = (int) DisplayUtils.getPxByDp((Activity) context, 2);
        this.initVoiceRecorderModel();
        this.initButton();
    }
    
    /**
     * Chat constructor with every callback. All listeners are stored before initButton so that the
     * chat handlers find them, although those handlers read the fields at event time, so the
     * setters below can still replace them later.
     */
    public InputBoxModel(final Context context, final MediaPlayer mediaPlayer, final RelativeLayout2 rootLayout,
            final InputFaceRelativeLayout inputBoxLayout, final OnContentClickListener onContentClickListener, 
            final OnSendBtnClickListener onSendBtnClickListener, 
            final OnVoiceRecorderSuccessListener voiceRecorderSuccessListener,
            final OnVoiceRecorderStartListener voiceRecorderStartListener,
            final OnLatestPhotoListener onLatestPhotoListener, final OnHideLatestPhotoListener onHideLatestPhotoListener,
            final OnHideAtBtnListener onHideAtBtnListener)
    {
        this.inputType = InputBoxModel.CHAT_TYPE;
        this.context = context;
        this.rootLayout = rootLayout;
        this.inputBoxLayout = inputBoxLayout;
        this.mediaPlayer = mediaPlayer;
        this.initView();
        this.onContentClickListener = onContentClickListener;
        this.onSendBtnClickListener = onSendBtnClickListener;
        this.voiceRecorderSuccessListener = voiceRecorderSuccessListener;
        this.voiceRecorderStartListener = voiceRecorderStartListener;
        this.onLatestPhotoListener = onLatestPhotoListener;
        this.onHideLatestPhotoListener = onHideLatestPhotoListener;
        this.onHideAtBtnListener = onHideAtBtnListener;
        this.dp2 = (int) DisplayUtils.getPxByDp((Activity) context, 2);
        this.initVoiceRecorderModel();
        this.initButton();
    }
    
    /**
     * Resolves every view field from inputBoxLayout with findViewById. It is only called from the
     * constructors and must precede anything that touches the buttons; a missing id leaves the
     * matching field null.
     */
    private void initView()
    {
        this.toTextBtn = (Button) inputBoxLayout.findViewById(R.id.toTextBtn);
        this.toVoiceBtn = (Button) inputBoxLayout.findViewById(R.id.toVoiceBtn);
        this.pressSpeakBtn = (Button) inputBoxLayout.findViewById(R.id.pressSpeakBtn);
        this.content = (EmotionEditText) inputBoxLayout.findViewById(R.id.content);
        this.emoticonBtn = (Button) inputBoxLayout.findViewById(R.id.emoticonBtn);
        this.addBtn = (Button) inputBoxLayout.findViewById(R.id.addBtn);
        this.sendBtn = (Button) inputBoxLayout.findViewById(R.id.sendBtn);
        this.weixinTool = inputBoxLayout.findViewById(R.id.weixinTool);
        this.weixinToolGridView = (GridView) inputBoxLayout.findViewById(R.id.weixinToolGridView);
        this.faceLayout = (RelativeLayout) inputBoxLayout.findViewById(R.id.faceLayout);
    }
    
    /**
     * Creates the recorder around pressSpeakBtn and forwards its start and finish events to the
     * host listeners, skipping either one that is null at event time. It needs pressSpeakBtn from
     * initView and should run once, since a second call builds a fresh VoiceRecorderModel on the
     * same button.
     */
    public void initVoiceRecorderModel()
    {
        // Button caption is fixed here, overriding any text from the layout.
        this.pressSpeakBtn.setText("按住    说话");
        this.voiceRecorderModel = new VoiceRecorderModel(context, rootLayout, pressSpeakBtn);
        this.voiceRecorderModel.initVoiceButton(this.mediaPlayer, new OnRecordFinishedListener()
        {
            @Override
            public void onSuccess(String voiceId, long voiceTimeLength, String voicePath)
            {
                if (!isListenerNull(voiceRecorderSuccessListener))
                {
                    voiceRecorderSuccessListener.onVoiceRecorderSuccess(voiceId, voiceTimeLength, voicePath);
                }
            }
        });
        this.voiceRecorderModel.setOnRecordStartListener(new OnRecordStartListener()
        {
            @Override
            public void onStart()
            {
                if (!isListenerNull(voiceRecorderStartListener))
                {
                    voiceRecorderStartListener.OnVoiceRecorderStart();
                }
            }
        });
        
    }
    
    /**
     * Dispatches on inputType to the setup for that mode; an unknown code leaves the bar with only
     * what the layout XML provides.
     */
    private void initButton()
    {
        
        switch (this.inputType)
        {
        case CHAT_TYPE:
            this.initChatInput();
            break;
        case CLASSCIRCLE_TYPE:
            this.initClsssCircleInput();
            break;
        case LEARNINGCIRCLE_TYPE:
            this.initLearningCircleInput();
            break;
        case CIRCLE_TYPE:
            this.initCircleInput();
            break;
        case TEAM_TYPE:
            this.initTeamInput();
            break;
        default:
            break;
        }
        
    }
    
    /**
     * Chat setup. The bar shows either addBtn or sendBtn in the same slot, decided by whether the
     * field holds text, and emoticonBtn is re-anchored to the left of whichever one is visible. It
     * also installs the text watcher that keeps this in sync, the mode switches, the emoticon
     * toggle, the attachment grid and its item actions.
     */
    private void initChatInput()
    {
        // Initial state follows any text already in the field: empty shows addBtn with emoticonBtn
        // to its left, and non-empty shows sendBtn with emoticonBtn to its left.
        if (Validators.isEmpty(this.content.getEditableText().toString()))
        {
            this.addBtn.setVisibility(View.VISIBLE);
            this.sendBtn.setVisibility(View.INVISIBLE);
            final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.leftMargin = dp2;
            p.rightMargin = dp2;
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.addRule(RelativeLayout.LEFT_OF, R.id.addBtn);
            emoticonBtn.setLayoutParams(p);
        }
        else
        {
            this.addBtn.setVisibility(View.INVISIBLE);
            this.sendBtn.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.leftMargin = dp2;
            p.rightMargin = dp2;
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
            emoticonBtn.setLayoutParams(p);
        }
        // Keeps the add/send swap in step with typing, and first forwards each callback to the
        // optional host listeners.
        this.content.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (onTextChangedListener != null)
                {
                    onTextChangedListener.onTextChanged(s, start, before, count);
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if (beforeTextChangedListener != null)
                {
                    beforeTextChangedListener.beforeTextChanged(s, start, count, after);
                }
                // A count of 0 means nothing existing is being replaced, so this is a pure
                // insertion; the flag tells afterTextChanged to run the swap to sendBtn. Deleting
                // one character from "ab" has count 1, so the flag keeps its old value.
                if (count == 0)
                {
                    sendBtn.setTag(true);
                }
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                if (afterTextChangedListener != null)
                {
                    afterTextChangedListener.afterTextChanged(s);
                }
                // Emptying the field restores addBtn, hides sendBtn, re-anchors emoticonBtn to
                // addBtn and arms the flag again so the next character swaps back.
                if (s.length() == 0)
                {
                    if (!TextUtils.isEmpty(dbKey))
                    {
                        ((BaseActivity) context).getNoticeDB().removeKey(dbKey);
                    }
                    sendBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setTag(true);
                    addBtn.setVisibility(View.VISIBLE);
                    final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.leftMargin = dp2;
                    p.rightMargin = dp2;
                    p.addRule(RelativeLayout.CENTER_VERTICAL);
                    p.addRule(RelativeLayout.LEFT_OF, R.id.addBtn);
                    emoticonBtn.setLayoutParams(p);
                }
                else
                {
                    // The swap only runs while the flag is true and then sets it to false. Typing
                    // "a" into an empty field gives before count 0, so the flag is true and the
                    // swap happens. Deleting "b" from "ab" gives count 1, so the flag stays false
                    // and the layout is left alone. A missing tag skips the swap entirely.
                    if (sendBtn.getTag() != null)
                    {
                        if ((Boolean) sendBtn.getTag())
                        {
                            addBtn.setVisibility(View.INVISIBLE);
                            sendBtn.setVisibility(View.VISIBLE);
                            sendBtn.setTag(false);
                            final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            p.leftMargin = dp2;
                            p.rightMargin = dp2;
                            p.addRule(RelativeLayout.CENTER_VERTICAL);
                            p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
                            emoticonBtn.setLayoutParams(p);
                        }
                    }
                }
                
            }
        });
        // Tapping the field only notifies the host; the emoticon button's close branch also ends
        // up here through content.performClick.
        this.content.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (!isListenerNull(onContentClickListener))
                {
                    onContentClickListener.OnContentClick();
                }
                if (!isListenerNull(onHideAtBtnListener))
                {
                    onHideAtBtnListener.onHideAtBtn();
                }
            }
        });
        // Returns to text mode: the field replaces the hold-to-talk button, emoticonBtn is reset
        // to its closed icon and tag, the tool container is hidden and the keyboard is requested.
        this.toTextBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onHideLatestPhotoListener != null)
                {
                    onHideLatestPhotoListener.onHideLatestPhoto();
                }
                toTextBtn.setVisibility(View.INVISIBLE);
                toVoiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                // 有文字时恢复发送按钮并把光标移到末尾
                final String str = content.getEditableText().toString();
                // An empty field keeps whatever add/send state it already had; only non-empty text
                // forces sendBtn back.
                if (str.length() > 0)
                {
                    addBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setVisibility(View.VISIBLE);
                    final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.leftMargin = dp2;
                    p.rightMargin = dp2;
                    p.addRule(RelativeLayout.CENTER_VERTICAL);
                    p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
                    emoticonBtn.setLayoutParams(p);
                    content.setSelection(str.length());
                }
                pressSpeakBtn.setVisibility(View.INVISIBLE);
                emoticonBtn.setVisibility(View.VISIBLE);
                emoticonBtn.setTag(true);
                emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                hidenWeixinTool();
                content.requestFocus();
                showSoftInput(true);
            }
        });
        
        // Enters voice mode. pressSpeakBtn is stretched between toTextBtn and emoticonBtn, the
        // field is hidden, sendBtn becomes GONE and addBtn comes back. emoticonBtn moves left of
        // addBtn and its toggle is reset so that the next press opens the panel.
        this.toVoiceBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onHideLatestPhotoListener != null)
                {
                    onHideLatestPhotoListener.onHideLatestPhoto();
                }
                toVoiceBtn.setVisibility(View.INVISIBLE);
                toTextBtn.setVisibility(View.VISIBLE);
                /*----修改布局参数，调整录音按钮的宽度----*/
                final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.leftMargin = dp2;
                p.rightMargin = dp2;
                p.addRule(RelativeLayout.CENTER_VERTICAL);
                p.addRule(RelativeLayout.LEFT_OF, R.id.emoticonBtn);
                p.addRule(RelativeLayout.RIGHT_OF, R.id.toTextBtn);
                pressSpeakBtn.setLayoutParams(p);
                pressSpeakBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
                // GONE instead of INVISIBLE, so sendBtn takes no space while voice mode is shown.
                sendBtn.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
                /*----修改布局参数，调整表情移动到 加号左边去----*/
                final RelativeLayout.LayoutParams ep = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ep.leftMargin = dp2;
                ep.rightMargin = dp2;
                ep.addRule(RelativeLayout.CENTER_VERTICAL);
                ep.addRule(RelativeLayout.LEFT_OF, R.id.addBtn);
                emoticonBtn.setLayoutParams(ep);
                /*----重置tag(图片表情的点击状态)----*/
                emoticonBtn.setTag(true);
                emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                emoticonBtn.setVisibility(View.VISIBLE);
                hidenWeixinTool();
                showSoftInput(false);
            }
        });
        // Sending is left entirely to the host; nothing here reads or clears the field.
        this.sendBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (!isListenerNull(onSendBtnClickListener))
                {
                    onSendBtnClickListener.OnSendBtnClick();
                }
            }
        });
        // Seeds the toggle before the click handler exists, since that handler unboxes the tag and
        // needs a Boolean there.
        this.emoticonBtn.setTag(true);
        // Toggles the emoticon panel. The keyboard is always asked to hide first. When closed (tag
        // true) it opens faceLayout inside weixinTool, hides the grid and forces text mode. When
        // open it closes the panel and simulates a tap on the field, which only runs the host
        // callbacks above.
        this.emoticonBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (onHideLatestPhotoListener != null)
                {
                    onHideLatestPhotoListener.onHideLatestPhoto();
                }
                showSoftInput(false);
                Boolean b = (Boolean) emoticonBtn.getTag();
                if (b)
                {
                    // The open steps run 100 ms after the hide request on a Handler tied to the
                    // calling thread, so they always follow it in time. The tag flips only inside
                    // the Runnable, so a second tap within those 100 ms still sees true.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            emoticonBtn.setTag(false);
                            emoticonBtn.setBackgroundResource(R.drawable.btn_chat_text);
                            showWeixinTool();
                            weixinToolGridView.setVisibility(View.GONE);
                            faceLayout.setVisibility(View.VISIBLE);
                            weixinTool.setBackgroundColor(Color.WHITE);
                            toTextBtn.setVisibility(View.INVISIBLE);
                            toVoiceBtn.setVisibility(View.VISIBLE);
                            content.setVisibility(View.VISIBLE);
                            pressSpeakBtn.setVisibility(View.INVISIBLE);
                            content.requestFocus();
                        }
                    }, 100);
                }
                else
                {
                    // Closing does not hide weixinTool itself, only the emoticon panel inside it.
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                    content.performClick();
                }
            }
        });
        // Opens the attachment area: weixinTool is shown and the emoticon panel hidden before any
        // check. With no network or no SD card only a toast follows; otherwise the grid visibility
        // is flipped, so a second tap hides the grid again.
        this.addBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Focus moves to the field while the keyboard is being hidden, so the cursor stays
                // there when the grid opens.
                content.requestFocus();
                showSoftInput(false);
                showWeixinTool();
                if (onLatestPhotoListener != null)
                {
                    onLatestPhotoListener.onLatestPhotoListener();
                }
                faceLayout.setVisibility(View.GONE);
                if (!ContextUtils.hasNetwork(context))
                {
                    ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                }
                else if (!ContextUtils.hasSdCard())
                {
                    ToastUtils.displayTextShort(context, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                }
                else
                {
                    if (weixinToolGridView.getVisibility() == View.GONE)
                    {
                        weixinToolGridView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        weixinToolGridView.setVisibility(View.GONE);
                    }
                    // Opening the grid closes the emoticon state, so the next emoticon press opens
                    // the panel again.
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                }
            }
        });
        // The adapter pairs the images from ImagesResource with names, so both must list the same
        // items in the same order as the switch below.
        this.weixinToolGridView.setAdapter(new WeixinImageAdapter(context, ImagesResource
                .getWeiXinToolImages(), names));
        // Runs the attachment action for the tapped cell; only positions 0 to 2 do anything.
        // Results arrive in the host activity's onActivityResult under the request codes above.
        this.weixinToolGridView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id)
            {
                switch (postion)
                {
                // Camera capture, gated on hasReadPermission; the tool area is hidden before the
                // external screen starts.
                case 0:
                    if (!hasReadPermission)
                    {
                        ToastUtils.displayTextShort(context, "没有文件读取权限，无法正常使用相册");
                        return;
                    }
                    weixinTool.setVisibility(View.GONE);
                    // The returned Result must carry a non-null Uri, because its string form is
                    // saved at once with setPhotoUrl for later lookup when the camera returns.
                    result = ImageContextUtils.getImageFromCamera((Activity) context,
                            REQUEST_LOAD_IMAGE_CAMERA);
                    ((BaseActivity) context).getNoticeDB().setPhotoUrl(result.getValue().toString());
                    break;
                case 1:
                    if (!hasReadPermission)
                    {
                        ToastUtils.displayTextShort(context, "没有文件读取权限，无法正常使用相册");
                        return;
                    }
                    weixinTool.setVisibility(View.GONE);
                    // Multi-image pick under REQUEST_LOAD_IMAGE; the last argument, 9, is passed
                    // as given.
                    ImageContextUtils.getMediaStoreImageForMulti((Activity) context, REQUEST_LOAD_IMAGE, 9);
                    break;
                case 2:
                    weixinTool.setVisibility(View.GONE);
                    // Opens the document picker for a result under REQUEST_LOAD_DOC, then replaces
                    // the default transition with a slide-in from the bottom and a fade-out.
                    Intent intent = new Intent(context, DocumentSelectActivity.class);
                    ((Activity) context).startActivityForResult(intent, REQUEST_LOAD_DOC);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.fade_out);
                    break;
                }
            }
        });
        // Any touch on the grid notifies the host. Returning false leaves the event unconsumed, so
        // the grid still scrolls and item clicks still fire.
        this.weixinToolGridView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (onHideLatestPhotoListener != null)
                {
                    onHideLatestPhotoListener.onHideLatestPhoto();
                }
                return false;
            }
        });
    }
    
    /**
     * Class-circle setup: addBtn is GONE and sendBtn always shows in text mode. Voice mode hides
     * sendBtn and pins emoticonBtn to the right edge, and the emoticon toggle also leaves voice
     * mode. Unlike chat, there is no text watcher and no attachment grid.
     */
    private void initClsssCircleInput()
    {
        this.emoticonBtn.setVisibility(View.VISIBLE);
        this.addBtn.setVisibility(View.GONE);
        this.sendBtn.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.leftMargin = dp2;
        p.rightMargin = dp2;
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        this.emoticonBtn.setLayoutParams(p);
        // Leaves voice mode and re-anchors emoticonBtn left of sendBtn, since sendBtn becomes
        // visible again.
        this.toTextBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toTextBtn.setVisibility(View.INVISIBLE);
                /*----修改布局参数，调整表情移动到 发送左边去----*/
                final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.leftMargin = dp2;
                p.rightMargin = dp2;
                p.addRule(RelativeLayout.CENTER_VERTICAL);
                p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
                emoticonBtn.setLayoutParams(p);
                emoticonBtn.setVisibility(View.VISIBLE);
                pressSpeakBtn.setVisibility(View.INVISIBLE);
                toVoiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                // 切换后显示键盘
                content.requestFocus();
                showSoftInput(true);
            }
        });
        // Enters voice mode. faceLayout is closed if open, but weixinTool itself is left as is.
        this.toVoiceBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                toVoiceBtn.setVisibility(View.INVISIBLE);
                content.setVisibility(View.INVISIBLE);
                if (faceLayout.getVisibility() == View.VISIBLE)
                {
                    faceLayout.setVisibility(View.GONE);
                }
                // sendBtn is GONE here, so emoticonBtn is anchored to the parent's right edge
                // instead of to sendBtn.
                sendBtn.setVisibility(View.GONE);
                toTextBtn.setVisibility(View.VISIBLE);
                /*----修改布局参数，调整录音按钮的宽度----*/
                final RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pp.leftMargin = dp2;
                pp.rightMargin = dp2;
                pp.addRule(RelativeLayout.CENTER_VERTICAL);
                pp.addRule(RelativeLayout.LEFT_OF, R.id.emoticonBtn);
                pp.addRule(RelativeLayout.RIGHT_OF, R.id.toTextBtn);
                pressSpeakBtn.setLayoutParams(pp);
                pressSpeakBtn.setVisibility(View.VISIBLE);
                /*----修改布局参数，调整表情移动到最右边----*/
                final RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cp.leftMargin = dp2;
                cp.rightMargin = dp2;
                cp.addRule(RelativeLayout.CENTER_VERTICAL);
                cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                emoticonBtn.setLayoutParams(cp);
                /*----重置tag(图片表情的点击状态)----*/
                emoticonBtn.setTag(true);
                emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                emoticonBtn.setVisibility(View.VISIBLE);
                // 隐藏键盘
                showSoftInput(false);
            }
        });
        // Tapping the field while the emoticon panel is open closes it and resets the toggle
        // before asking for the keyboard.
        this.content.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (faceLayout.getVisibility() == View.VISIBLE)
                {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                }
                showSoftInput(true);
            }
        });
        // 初始化tag(图片表情的点击状态)
        this.emoticonBtn.setTag(true);
        // Opening from voice mode first restores the text-mode layout, because the panel needs the
        // field visible. Closing hands focus back to the field; in this mode the content click
        // listener then shows the keyboard.
        this.emoticonBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /*----取出保存状态的tag----*/
                Boolean b = (Boolean) emoticonBtn.getTag();
                if (b)
                {
                    /*----录音按钮可见时，还原为文本输入状态----*/
                    if (pressSpeakBtn.getVisibility() == View.VISIBLE)
                    {
                        toTextBtn.setVisibility(View.INVISIBLE);
                        /*----修改布局参数，调整表情移动到 发送左边去----*/
                        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.leftMargin = dp2;
                        p.rightMargin = dp2;
                        p.addRule(RelativeLayout.CENTER_VERTICAL);
                        p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
                        emoticonBtn.setLayoutParams(p);
                        emoticonBtn.setVisibility(View.VISIBLE);
                        pressSpeakBtn.setVisibility(View.INVISIBLE);
                        toVoiceBtn.setVisibility(View.VISIBLE);
                        sendBtn.setVisibility(View.VISIBLE);
                    }
                    /*----关闭键盘----*/
                    showSoftInput(false);
                    // The tag becomes false and the icon switches, so the next press takes the
                    // close branch.
                    emoticonBtn.setTag(false);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_text);
                    showWeixinTool();
                    weixinToolGridView.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                    weixinTool.setBackgroundColor(Color.WHITE);
                    content.setVisibility(View.VISIBLE);
                    content.requestFocus();
                }
                else
                {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                    // performClick runs the content listener above, which hides faceLayout again
                    // and shows the keyboard.
                    content.performClick();
                    content.requestFocus();
                }
            }
        });
        this.sendBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (!isListenerNull(onSendBtnClickListener))
                {
                    onSendBtnClickListener.OnSendBtnClick();
                }
                
            }
        });
    }
    
    /**
     * Learning-circle setup, also used for circle mode: a text-only bar with no voice switch or
     * add button. toTextBtn is shrunk to zero width, so the field can take the left side, and
     * emoticonBtn sits left of sendBtn.
     */
    private void initLearningCircleInput()
    {
        this.toTextBtn.setVisibility(View.INVISIBLE);
        this.toVoiceBtn.setVisibility(View.GONE);
        this.emoticonBtn.setVisibility(View.VISIBLE);
        this.addBtn.setVisibility(View.INVISIBLE);
        this.sendBtn.setVisibility(View.VISIBLE);
        // A width of 0 with no rules, so toTextBtn takes no horizontal room even though it is only
        // INVISIBLE.
        final RelativeLayout.LayoutParams q = new RelativeLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.toTextBtn.setLayoutParams(q);
        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.leftMargin = dp2;
        p.rightMargin = dp2;
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        this.content.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (faceLayout.getVisibility() == View.VISIBLE)
                {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                }
                showSoftInput(true);
            }
        });
        // Applied after the content listener is set; the order has no effect, since p is already
        // complete.
        this.emoticonBtn.setLayoutParams(p);
        // 初始化tag(图片表情的点击状态)
        this.emoticonBtn.setTag(true);
        // Same toggle as class circle, minus the voice-mode restore: open shows faceLayout in
        // weixinTool and hides the grid, and close hides faceLayout and hands focus back to the
        // field through its click listener.
        this.emoticonBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 隐藏键盘
                showSoftInput(false);
                /*----取出保存状态的tag----*/
                Boolean b = (Boolean) emoticonBtn.getTag();
                if (b)
                {
                    emoticonBtn.setTag(false);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_text);
                    showWeixinTool();
                    weixinToolGridView.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                    weixinTool.setBackgroundColor(Color.WHITE);
                    content.setVisibility(View.VISIBLE);
                    content.requestFocus();
                }
                else
                {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                    content.performClick();
                    content.requestFocus();
                }
            }
        });
        this.sendBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (!isListenerNull(onSendBtnClickListener))
                {
                    onSendBtnClickListener.OnSendBtnClick();
                }
                
            }
        });
    }
    
    /**
     * Team setup: the same text-only layout as learning circle, plus a focus listener on the
     * field. Closing the emoticon panel also hides weixinTool and asks for the keyboard directly.
     */
    private void initTeamInput()
    {
        this.toTextBtn.setVisibility(View.INVISIBLE);
        this.toVoiceBtn.setVisibility(View.GONE);
        this.emoticonBtn.setVisibility(View.VISIBLE);
        this.addBtn.setVisibility(View.INVISIBLE);
        this.sendBtn.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams q = new RelativeLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.toTextBtn.setLayoutParams(q);
        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.leftMargin = dp2;
        p.rightMargin = dp2;
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        this.emoticonBtn.setLayoutParams(p);
        // 初始化tag(图片表情的点击状态)
        this.emoticonBtn.setTag(true);
        // Runs on both gaining and losing focus; either way it closes an open emoticon panel and
        // requests the keyboard.
        this.content.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (faceLayout.getVisibility() == View.VISIBLE)
                {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                }
                showSoftInput(true);
            }
        });
        this.content.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (faceLayout.getVisibility() == View.VISIBLE)
                {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                }
                showSoftInput(true);
            }
        });
        // Toggle as in the learning-circle setup; the tag is unboxed to a primitive, so it must
        // hold a Boolean, which the setTag(true) above provides.
        this.emoticonBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSoftInput(false);
                boolean b = (Boolean) emoticonBtn.getTag();
                if (b)
                {
                    emoticonBtn.setTag(false);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_text);
                    showWeixinTool();
                    weixinToolGridView.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                    weixinTool.setBackgroundColor(Color.WHITE);
                    content.setVisibility(View.VISIBLE);
                    content.requestFocus();
                    
                }
                else
                {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                    // Unlike the other modes, closing also hides the whole tool container and
                    // explicitly shows the keyboard after the simulated tap.
                    hidenWeixinTool();
                    content.performClick();
                    content.requestFocus();
                    showSoftInput(true);
                }
                
            }
        });
        this.sendBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (!isListenerNull(onSendBtnClickListener))
                {
                    onSendBtnClickListener.OnSendBtnClick();
                }
                
            }
        });
    }
    
    /**
     * Circle mode has no setup of its own and shares every handler with learning circle.
     */
    private void initCircleInput()
    {
        initLearningCircleInput();
    }
    
    /**
     * Shows or hides the soft keyboard for the content field through InputMethodManager.
     */
    private void showSoftInput(boolean isShow)
    {
        InputMethodManager imm = ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        // SHOW_IMPLICIT is a soft request, and the keyboard may stay hidden if the field is not
        // focused, which is why callers request focus first.
        if (isShow)
        {
            imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
        }
        else
        {
            // HIDE_NOT_ALWAYS does not close a keyboard that was shown with SHOW_FORCED; the
            // window token comes from the field, so the field must be attached to a window.
            imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Hides the container holding both the grid and the emoticon panel, without touching either
     * child's own visibility.
     */
    private void hidenWeixinTool()
    {
        weixinTool.setVisibility(View.GONE);
    }
    
    private void showWeixinTool()
    {
        weixinTool.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns true only for null; used before each host callback so that missing listeners are
     * simply skipped.
     */
    private boolean isListenerNull(Object listener)
    {
        if (listener == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Optional; the chat text watcher reads it at each change, so it can be set after
     * construction.
     */
    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener)
    {
        this.onTextChangedListener = onTextChangedListener;
    }
    
    public void setBeforeTextChangedListener(BeforeTextChangedListener beforeTextChangedListener)
    {
        this.beforeTextChangedListener = beforeTextChangedListener;
    }
    
    public void setAfterTextChangedListener(AfterTextChangedListener afterTextChangedListener)
    {
        this.afterTextChangedListener = afterTextChangedListener;
    }
    
    /**
     * Forwards the interrupt flag to the recorder, so it needs one of the constructors that built
     * voiceRecorderModel.
     */
    public void setInterruptRecord(boolean isInterrupt)
    {
        voiceRecorderModel.setInterrupt(isInterrupt);
    }
    
    public OnLatestPhotoListener getOnLatestPhotoListener()
    {
        return onLatestPhotoListener;
    }
    
    public void setOnLatestPhotoListener(OnLatestPhotoListener onLatestPhotoListener)
    {
        this.onLatestPhotoListener = onLatestPhotoListener;
    }
    
    public OnHideLatestPhotoListener getOnHideLatestPhotoListener()
    {
        return onHideLatestPhotoListener;
    }
    
    public void setOnHideLatestPhotoListener(OnHideLatestPhotoListener onHideLatestPhotoListener)
    {
        this.onHideLatestPhotoListener = onHideLatestPhotoListener;
    }
    
    public OnHideAtBtnListener getOnHideAtBtnListener()
    {
        return onHideAtBtnListener;
    }
    
    public void setOnHideAtBtnListener(OnHideAtBtnListener onHideAtBtnListener)
    {
        this.onHideAtBtnListener = onHideAtBtnListener;
    }
    
    /**
     * Puts a class-circle bar back into plain text mode with every panel closed: field and
     * toVoiceBtn visible, sendBtn visible, emoticonBtn left of sendBtn with its toggle reset. It
     * changes visibility and layout only and leaves the text and the keyboard alone.
     */
    public void initClassCircle()
    {
        this.emoticonBtn.setVisibility(View.VISIBLE);
        this.addBtn.setVisibility(View.GONE);
        this.sendBtn.setVisibility(View.VISIBLE);
        this.pressSpeakBtn.setVisibility(View.INVISIBLE);
        this.toVoiceBtn.setVisibility(View.VISIBLE);
        this.toTextBtn.setVisibility(View.INVISIBLE);
        this.content.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.leftMargin = dp2;
        p.rightMargin = dp2;
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        this.emoticonBtn.setLayoutParams(p);
        /*----重置tag(图片表情的点击状态)----*/
        emoticonBtn.setTag(true);
        emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
        /*----隐藏表情和工具栏----*/
        weixinTool.setVisibility(View.GONE);
        // Both children are hidden as well, so the next open starts from a known state whichever
        // panel was shown.
        weixinToolGridView.setVisibility(View.GONE);
        faceLayout.setVisibility(View.GONE);
    }
    
    /**
     * Called when the send button is tapped; the host reads and clears the field itself.
     */
    public interface OnSendBtnClickListener
    {
        public void OnSendBtnClick();
    }
    
    /**
     * Called on every tap of the chat text field, including the simulated tap when the emoticon
     * panel closes.
     */
    public interface OnContentClickListener
    {
        public void OnContentClick();
    }
    
    /**
     * Mirrors TextWatcher.onTextChanged for the chat field, called before the bar's own handling.
     */
    public interface OnTextChangedListener
    {
        public void onTextChanged(CharSequence s, int start, int before, int count);
    }
    
    /**
     * Mirrors TextWatcher.beforeTextChanged, called before the pure-insertion check.
     */
    public interface BeforeTextChangedListener
    {
        public void beforeTextChanged(CharSequence s, int start, int count, int after);
    }
    
    /**
     * Mirrors TextWatcher.afterTextChanged, called before the add/send swap and the dbKey removal.
     */
    public interface AfterTextChangedListener
    {
        public void afterTextChanged(Editable s);
    }
    
    /**
     * Relayed from the recorder's start event when recording begins.
     */
    public interface OnVoiceRecorderStartListener
    {
        public void OnVoiceRecorderStart();
    }
    
    /**
     * Relayed from the recorder's success callback with the voice id, its length and the file path
     * unchanged.
     */
    public interface OnVoiceRecorderSuccessListener
    {
        public void onVoiceRecorderSuccess(String voiceId, long voiceTimeLength, String voicePath);
    }
    
    /**
     * Called each time the add button is tapped, before the network and SD card checks.
     */
    public interface OnLatestPhotoListener
    {
        public void onLatestPhotoListener();
    }
    
    /**
     * Called from the mode switches, the emoticon button and any touch on the attachment grid in
     * chat mode.
     */
    public interface OnHideLatestPhotoListener
    {
        public void onHideLatestPhoto();
    }
    
    /**
     * Called on each tap of the chat text field, after the content click listener.
     */
    public interface OnHideAtBtnListener
    {
        public void onHideAtBtn();
    }
}
