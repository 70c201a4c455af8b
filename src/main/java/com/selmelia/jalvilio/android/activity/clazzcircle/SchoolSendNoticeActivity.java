/*
 * Runs the screen for writing a school notice, where the user enters text, attaches photos and a
 * voice recording, picks receivers, and can mark the notice urgent, show the sender or schedule
 * it. Receiver choices arrive through a "school.select.user" broadcast: its receiver stores the
 * lists, and getReceiver turns them into removable labels and a list of ids each time the screen
 * resumes. Pressing send disables the send button and calls sendNotice, which validates the input.
 * An optional forbidden-word check then runs on a worker thread, and uploadNotice hands a
 * SchoolNotice to SchoolNoticeService. Success and failure broadcasts either finish the screen
 * with RESULT_OK or turn the send button back on.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookSchoolActivity;
import com.selmelia.jalvilio.android.activity.BaseTitle2Activity;
import com.selmelia.jalvilio.android.activity.album.TempAlbumResource;
import com.selmelia.jalvilio.android.activity.schoolNotice.ChooseReceiverActivity;
import com.selmelia.jalvilio.android.activity.schoolNotice.ClassActivity;
import com.selmelia.jalvilio.android.activity.schoolNotice.CommonActivity;
import com.selmelia.jalvilio.android.activity.schoolNotice.CustomActivity;
import com.selmelia.jalvilio.android.activity.viewimage.ViewImageActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.GraduatedClazz;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SchoolNotice;
import com.selmelia.jalvilio.android.entity.SerializableMap;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.service.clazzcircle.SchoolNoticeService;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.voice.VoiceRecorderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SchoolSendNoticeActivity extends BaseTitle2Activity {
	/**
	 * Request code used when opening ChooseReceiverActivity; onActivityResult has no branch for
	 * it, so receiver data is read only by the school.select.user receiver.
	 */
	public static final int REQUEST_CHOOSE_RECEIVER = 1026;

	@InjectView(R.id.sendNoticeRoot)
	private RelativeLayout sendNoticeRoot;
	@InjectView(R.id.content)
	private EmotionEditText content;
	@InjectView(R.id.albumDisplayView)
	private GridView albumDisplayView;

	@InjectView(R.id.voiceLayout)
	private RelativeLayout voiceLayout;
	@InjectView(R.id.voiceShowLayout)
	private LinearLayout voiceShowLayout;
	@InjectView(R.id.voiceShowImage)
	private ImageButton voiceShowImage;
	@InjectView(R.id.voiceShowText)
	private TextView voiceShowText;
	@InjectView(R.id.voiceShowDelete)
	private ImageButton voiceShowDelete;

	@InjectView(R.id.urgentNotice_checkbox)
	private CheckBox urgentCheckbox;
	@InjectView(R.id.urgent_notice_layout)
	private RelativeLayout urgentNoticeLayout;

	@InjectView(R.id.sender_checkbox)
	private CheckBox senderCheckbox;
	@InjectView(R.id.sender_layout)
	private RelativeLayout senderLayout;

	/**
	 * Mirrors urgentCheckbox as 1 when checked and 0 otherwise; uploadNotice passes the value
	 * unchanged to setIsUrgent, as isSenderClicked is passed to setIsShowSender.
	 */
	private int isClicked = 0;
	private int isSenderClicked = 0;

	@InjectView(R.id.chooseTimer)
	private TextView chooseTimer;
	@InjectView(R.id.timer_layout)
	private RelativeLayout timerLayout;

	@InjectView(R.id.className)
	private TextView className;
	@InjectView(R.id.classLayout)
	private RelativeLayout classLayout;
	@InjectView(R.id.plusClassLayout)
	private RelativeLayout plusClassLayout;
	@InjectView(R.id.class_line)
	private View classline;
	@InjectView(R.id.receiver_line)
	private View receiverline;

	@InjectView(R.id.receiverHscrollView)
	private HorizontalScrollView receiverHscrollView;
	@InjectView(R.id.receiverLayout)
	private LinearLayout receiverLayout;
	@InjectView(R.id.classNameTip)
	private TextView classNameTip;

	private AlbumAdapter albumAdapter;

	/**
	 * Local paths of the compressed image copies to attach, in the order they were added; kept
	 * across recreation by saveIfdestroy and joined with commas into the notice's picture field.
	 */
	private ArrayList<String> selectedImageUrlList = new ArrayList<String>();

	@InjectView(R.id.voiceBtnLayout)
	private RelativeLayout voiceBtnLayout;
	// 录音控件类
	private VoiceRecorderModel voiceRecorderModel;

	@InjectView(R.id.redNotice)
	private TextView redNotice;

	private String noticeObjectType;

	private MediaPlayerModel mediaPlayerModel;

	/**
	 * The success receiver finishes the screen, and the failure receiver turns the send button
	 * back on; both stay registered until onDestroy.
	 */
	private BroadcastReceiver sendSuccessReceiver;
	private BroadcastReceiver sendFailedReceiver;
	/**
	 * Re-created on each getReceiver call, which first unregisters the previous instance so only
	 * one is registered at a time.
	 */
	private BroadcastReceiver selectUserReceiver;
	private Dialog dialog;
	private Dialog timerDialog;
	/**
	 * Parts of the scheduled time chosen in pickDate; month, day, hour and minute are zero-padded
	 * to two digits so timeString always has the fixed yyyyMMddHHmm shape.
	 */
	private int year;
	private String month;
	private String day;
	private String hour;
	private String minute;
	/**
	 * Twelve-digit yyyyMMddHHmm form of the scheduled time, compared numerically against the
	 * current time in sendNotice.
	 */
	private String timeString;
	/**
	 * Epoch milliseconds of the same scheduled moment, used as the send time when the notice is
	 * not sent immediately.
	 */
	private long timeLong;
	/**
	 * Ids of the current receivers, taken from whichever selection list getReceiver finds
	 * non-empty first; an empty list blocks sending.
	 */
	private ArrayList<String> selectedReceverIds = new ArrayList<String>();
	private ArrayList<OfficeContact> officeContacts = new ArrayList<OfficeContact>();
	private ArrayList<EtohUser> etohUsers = new ArrayList<EtohUser>();
	private ArrayList<GraduatedClazz> graduatedClazzes = new ArrayList<GraduatedClazz>();
	/**
	 * Owner types reported with the last selection broadcast, forwarded to ClassActivity and
	 * stored on the notice.
	 */
	private String ownerTypes;

	/**
	 * Replaced in onCreate by the "param.auth.map" extra; a non-null but empty map stops the user
	 * from choosing receivers.
	 */
	private SerializableMap authMap = new SerializableMap();

	// timeLength 单位毫秒
	private int timeLength;

	// 相应控件的高度和宽度
	private int px30, px150, px160;

	/**
	 * Path of the current recording; it is deleted on back, on the delete button, and when a new
	 * recording replaces it.
	 */
	private String voiceUrl;

	/**
	 * Set from the read-external-storage check in onCreate and updated by onGranted and onDenied;
	 * the add-picture button refuses to open the picker while it is false.
	 */
	private boolean hasReadPermission = false;

	@Override
	protected TitleBarWraper initTitle() {
		// The left button discards the draft and the right button sends it.
		return new TitleBarWraper("写通知", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				// Removes the recording file so a discarded draft leaves no voice file behind.
				FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
			}
		}, "发送", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled to block a second send while one is in flight; each path that does not
				// reach uploadNotice re-enables it, either directly, through the handler, or
				// through the failure broadcast.
				rightBtn.setEnabled(false);
				setSoftInputStatus(content, false);
				sendNotice();
			}
		});
	}

	/**
	 * Restores the three values written by saveIfdestroy, so the key strings in both methods must
	 * stay the same; restored image paths are appended to the list, not used to replace it.
	 */
	private void loadIfdestroy(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// 录音时间
			timeLength = savedInstanceState.getInt("timeLength");
			// 录音路径
			voiceUrl = savedInstanceState.getString("voiceUrl");
			ArrayList<String> temp = savedInstanceState.getStringArrayList("selectedImageUrlList");
			if (!Validators.isEmpty(temp)) {
				this.selectedImageUrlList.addAll(temp);
			}
		}
	}

	/**
	 * Saves the recording length, the recording path and the image list so a recreated activity
	 * can show the same draft attachments.
	 */
	private void saveIfdestroy(Bundle outState) {
		outState.putInt("timeLength", this.timeLength);
		outState.putString("voiceUrl", this.voiceUrl);
		outState.putStringArrayList("selectedImageUrlList", this.selectedImageUrlList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveIfdestroy(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set so that voiceUrl and timeLength are already known when the
		// voice views' visibility is chosen below.
		loadIfdestroy(savedInstanceState);
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_send_notice, null);
		setContentView(view);
		mediaPlayerModel = new MediaPlayerModel(this);

		hasReadPermission = PermissionManager.readExternalPermission(this);

		authMap = (SerializableMap) getIntent().getSerializableExtra("param.auth.map");

		// A recording restored from saved state is shown with its formatted duration.
		if (!Validators.isEmpty(voiceUrl)) {
			voiceLayout.setVisibility(View.VISIBLE);
			voiceShowText.setText(getStringTimeLength(timeLength));
		} else {
			voiceLayout.setVisibility(View.GONE);
		}

		// 配置Grid的图片的缩小部分
		px30 = DisplayUtils.getRealPx(this, 30);
		px150 = DisplayUtils.getRealPx(this, 150);
		px160 = DisplayUtils.getRealPx(this, 160);

		// The intent action strings below must match the ones used by whoever broadcasts the send
		// result.
		sendSuccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Tells the caller a notice was sent before closing the screen.
				SchoolSendNoticeActivity.this.setResult(RESULT_OK);
				finish();
			}
		};
		registerReceiver(sendSuccessReceiver, new IntentFilter("school.write.notice.success"));

		sendFailedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				rightBtn.setEnabled(true);

			}
		};
		registerReceiver(sendFailedReceiver, new IntentFilter("school.write.notice.failed"));

		// initPopWindow builds voicePopupWindow and initPopupWindow builds timerDialog; both must
		// exist before initWidgits wires the buttons that show them.
		initPopWindow();
		initPopupWindow();
		initWidgits();
	}

	@Override
	public void onDenied(String permission) {
		super.onDenied(permission);
		// Later taps on the add-picture cell only show a toast instead of opening the picker.
		hasReadPermission = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the receiver labels from the lists stored by the last selection broadcast, for
		// example after returning from a chooser screen.
		getReceiver();
	}

	@Override
	public void onGranted() {
		super.onGranted();
		hasReadPermission = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayerModel != null) {
			// Stops voice playback when the screen leaves the foreground.
			mediaPlayerModel.pause();
		}
	}

	// 初始化话筒的布局
	private PopupWindow voicePopupWindow;

	/**
	 * Builds the bottom popup that holds the record button; VoiceRecorderModel drives recording
	 * and reports a finished clip through the listener below.
	 */
	private void initPopWindow() {
		RelativeLayout popupWindow = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.class_voice_popup, null);

		voicePopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 获得底部按钮对象，设置按钮监听器，为MediaRecorder对象设备文件名，获得时长
		Button voiceBtn = (Button) popupWindow.findViewById(R.id.voiceBtn);
		voiceRecorderModel = new VoiceRecorderModel(this, sendNoticeRoot, voiceBtn);
		// On a finished recording this swaps in the new file, shows the voice bar instead of the
		// record button, and closes the popup.
		voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnRecordFinishedListener() {
			@Override
			public void onSuccess(String voiceId, long voiceTimeLength, String voicePath) {
				// Deletes the previous recording first so only the latest clip remains on disk.
				FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
				// The stored path is derived from voiceId through the app's FileUtils, not taken
				// from the voicePath argument.
				voiceUrl = com.selmelia.jalvilio.android.util.FileUtils.getVoiceFileName(voiceId);
				// Length in milliseconds, narrowed to int; uploadNotice later converts it to whole
				// seconds.
				timeLength = (int) voiceTimeLength;
				voiceLayout.setVisibility(View.VISIBLE);
				voiceBtnLayout.setVisibility(View.GONE);
				voiceShowText.setText(getStringTimeLength(timeLength));
				setSoftInputStatus(content, false);
				voicePopupWindow.dismiss();
			}
		});

		voicePopupWindow.setOutsideTouchable(true);
		voicePopupWindow.setTouchable(true);
		// A transparent background drawable is set so that, together with outside-touchable, taps
		// outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		voicePopupWindow.setBackgroundDrawable(dw);
		voicePopupWindow.setAnimationStyle(R.style.anim_popupwindow);

		// Tapping anywhere on the popup's own root view also closes it.
		popupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voicePopupWindow.dismiss();
			}
		});
	}

	/**
	 * 初始化声音条， 设置图片， 对声音条，确认和关闭加监听器
	 */
	private void initWidgits() {
		title.setText("写通知");
		albumDisplayView.setVisibility(View.VISIBLE);
		voiceBtnLayout.setVisibility(Validators.isEmpty(voiceUrl) ? View.VISIBLE : View.GONE);
		voiceLayout.setVisibility(Validators.isEmpty(voiceUrl) ? View.GONE : View.VISIBLE);

		redNotice.setVisibility(View.VISIBLE);// 显示“*”

		// 紧急通知只有开通短信时才会显示
		if (getLoginedUser().getSmsEnable() == 1) {
			// The first-run tip keeps appearing on each visit until the user presses its neutral
			// button, which stores urgentIsFirst as true.
			boolean isFirst = getNoticeDB().getBooleanValue("urgentIsFirst");
			if (!isFirst) {
				CommonDialogUtils.show(this, "你可以打开紧急通知功能\n" + "1小时后自动给未读用户发送短信",
						null, null, null, null, null, "知道了",
						new CommonDialogUtils.NeutralOnclickListner() {

							@Override
							public void onClick(View view, DialogInterface dialog, int which) {
								dialog.dismiss();
								getNoticeDB().setBooleanValue("urgentIsFirst", true);
							}
						});
			}
			urgentNoticeLayout.setVisibility(View.VISIBLE);
		} else {
			urgentNoticeLayout.setVisibility(View.GONE);
		}
		urgentCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						if (isChecked) {
							isClicked = 1;
						}
						else {
							isClicked = 0;
						}
					}
				});
		senderLayout.setVisibility(View.VISIBLE);
		senderCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						if (isChecked) {
							isSenderClicked = 1;
						}else {
							isSenderClicked = 0;
						}
					}
				});
		timerLayout.setVisibility(View.VISIBLE);
		chooseTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards the case where initPopupWindow has not produced a dialog.
				if (null != timerDialog) {
					timerDialog.show();
				}
			}
		});
		// Switches the class row to receiver mode: the class name is hidden, and the horizontal
		// label strip plus the add button are shown.
		className.setVisibility(View.GONE);
		classLayout.setVisibility(View.VISIBLE);
		plusClassLayout.setVisibility(View.VISIBLE);
		classNameTip.setText("接收方");
		receiverHscrollView.setVisibility(View.VISIBLE);
		receiverline.setVisibility(View.VISIBLE);
		classline.setVisibility(View.GONE);
		receiverHscrollView.setSmoothScrollingEnabled(true);
		// Also runs in onResume, so on first launch it runs twice; the unregister step at its
		// start keeps this from leaving a second receiver registered.
		getReceiver();
		content.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				if (view.getId() == R.id.content) {
					// Stops parent views from taking over the gesture while the text box is
					// touched, so the box can scroll its own text; the parent is released on
					// ACTION_UP.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							view.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						default:
							break;
					}
				}
				// Returns false so the edit text still receives and handles the touch itself.
				return false;
			}
		});
		voiceBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setSoftInputStatus(content, false);
				// Hides the keyboard first so the record popup is not drawn over it.
				voicePopupWindow.showAtLocation(sendNoticeRoot, Gravity.BOTTOM, 0, 0);
			}
		});
		albumAdapter = new AlbumAdapter();
		albumDisplayView.setAdapter(albumAdapter);
		voiceShowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the recording at voiceUrl, using voiceShowImage as the playback indicator.
				mediaPlayerModel.playVoiceByUrl(SchoolSendNoticeActivity.this, voiceUrl, voiceShowImage);
			}

		});

		voiceShowDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the voice bar back to the record button, stops playback, deletes the file,
				// and resets the path to an empty string.
				voiceLayout.setVisibility(View.GONE);
				voiceBtnLayout.setVisibility(View.VISIBLE);
				if (mediaPlayerModel != null) {
					mediaPlayerModel.pause();
				}
				FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
				voiceUrl="";
			}

		});

	}

	/**
	 * Re-registers the selection receiver, derives selectedReceverIds from the stored lists, draws
	 * one label per receiver, and sets what the add button does, which depends on whether anything
	 * is selected and on noticeObjectType.
	 */
	private void getReceiver() {
		if (selectUserReceiver != null) {
			unregisterReceiver(selectUserReceiver);
		}
		selectUserReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast only clears the ids and stores the new lists and types; labels and
				// ids are rebuilt the next time getReceiver runs.
				selectedReceverIds.clear();
				officeContacts = (ArrayList<OfficeContact>) intent.getSerializableExtra("selectContactList");
				etohUsers = (ArrayList<EtohUser>) intent.getSerializableExtra("selectUserList");
				graduatedClazzes = (ArrayList<GraduatedClazz>) intent
						.getSerializableExtra("selectClassList");
				noticeObjectType = intent.getStringExtra("noticeObjectType");
				ownerTypes = intent.getStringExtra("ownerTypes");
				if (officeContacts != null && officeContacts.size() > 0) {
				}
			}
		};
		registerReceiver(selectUserReceiver, new IntentFilter("school.select.user"));
		receiverLayout.removeAllViews();
		// Ids come from the first non-empty list, checked in the order users, office contacts,
		// classes; the contains check drops duplicate ids.
		if (etohUsers != null && etohUsers.size() > 0) {
			for (EtohUser user : etohUsers) {
				if (!selectedReceverIds.contains(user.getUserId())) {
					selectedReceverIds.add(user.getUserId());
				}
			}
		}
		else if (officeContacts != null && officeContacts.size() > 0) {
			for (OfficeContact officeContact : officeContacts) {
				if (!selectedReceverIds.contains(officeContact.getId())) {
					selectedReceverIds.add(officeContact.getId());
				}
			}
		}
		else if (graduatedClazzes != null && graduatedClazzes.size() > 0) {
			for (GraduatedClazz graduatedClazz : graduatedClazzes) {
				if (!selectedReceverIds.contains(graduatedClazz.getId())) {
					selectedReceverIds.add(graduatedClazz.getId());
				}
			}
		}

		// Label sizes are given in dp and converted to pixels for the current screen.
		int width = (int) DisplayUtils.getPxByDp(this, 79);// 标签的宽度
		int marginLeft = (int) DisplayUtils.getPxByDp(this, 6);// 非首个标签的左外边距
		int paddingLeft = (int) DisplayUtils.getPxByDp(this, 6);// 文字左边距
		int paddingTop = (int) DisplayUtils.getPxByDp(this, 5);// 文字上边距
		TextView textView;
		// Labels are drawn from the first non-empty list in a different order: office contacts,
		// then users, then classes.
		if (!Validators.isEmpty(officeContacts)) {
			for (final OfficeContact officeContact : officeContacts) {
				// indexOf gives the first equal element's position, and only position 0 gets no
				// left margin.
				int index = officeContacts.indexOf(officeContact);
				String name = officeContact.getName();
				textView = addLabel(index, width, marginLeft, paddingLeft, paddingTop, paddingLeft,
						paddingTop, name);
				// Tapping a label removes its id, its list entry and the label view; the remaining
				// labels keep the margins they were given when drawn.
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						selectedReceverIds.remove(officeContact.getId());
						officeContacts.remove(officeContact);
						receiverLayout.removeView(view);
					}
				});
				receiverLayout.addView(textView);
			}
		}
		else if (!Validators.isEmpty(etohUsers)) {
			for (final EtohUser etohUser : etohUsers) {
				int index = etohUsers.indexOf(etohUser);
				String name = etohUser.getName();
				textView = addLabel(index, width, marginLeft, paddingLeft, paddingTop, paddingLeft,
						paddingTop, name);
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						selectedReceverIds.remove(etohUser.getUserId());
						etohUsers.remove(etohUser);
						receiverLayout.removeView(view);
					}
				});
				receiverLayout.addView(textView);
			}
		}
		else if (!Validators.isEmpty(graduatedClazzes)) {
			for (final GraduatedClazz clazz : graduatedClazzes) {
				int index = graduatedClazzes.indexOf(clazz);
				String name = clazz.getName();
                textView = addLabel(index, width, marginLeft, paddingLeft, paddingTop, paddingLeft,
                        paddingTop, name);
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        selectedReceverIds.remove(clazz.getId());
                        graduatedClazzes.remove(clazz);
                        receiverLayout.removeView(view);
                    }
                });
                receiverLayout.addView(textView);
			}
		}
		plusClassLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A map that is present but empty means the user has no rights, so only a toast is
				// shown; a null map falls through to the other branches.
				if (authMap.getMap() != null && authMap.getMap().size() == 0) {// 空权限
					ToastUtils.displayTextShort(SchoolSendNoticeActivity.this, "联系管理员开通权限");
				} else if (Validators.isEmpty(selectedReceverIds)){
					Intent intent = new Intent(SchoolSendNoticeActivity.this,
							ChooseReceiverActivity.class);
					intent.putExtra("map", authMap);
					startActivityForResult(intent, REQUEST_CHOOSE_RECEIVER);
				} else {
					// With receivers already chosen, the screen for the current noticeObjectType
					// opens so the selection can be edited; each branch sets its own target class.
					Intent intent = new Intent();
					if (noticeObjectType.equals(NoticeAuthEnum.COMMON.getValue())) {
						intent.setClass(SchoolSendNoticeActivity.this, CommonActivity.class);
					}
					else if(noticeObjectType.equals(NoticeAuthEnum.DEPT.getValue())) {
						// The department screen starts at the user's first school contact entry
						// and receives the current ids both as the selection and as the initial
						// set.
						SchoolContactElement sce = getLoginedUser().getSchoolContactList().get(0);
						intent.setClass(SchoolSendNoticeActivity.this, AddressBookSchoolActivity.class);
						intent.putExtra("deptName", sce.getViewName());
						intent.putExtra("schoolId", sce.getSchoolId());
						intent.putExtra("deptId", sce.getDeptId());
						intent.putExtra("isFirst", true);
						intent.putExtra("isDeptGo", true);
						intent.putExtra("isAdd", true);
						intent.putStringArrayListExtra("selectedIds", selectedReceverIds);
						intent.putStringArrayListExtra("initIds", selectedReceverIds);
						intent.putExtra("selectedUserList",etohUsers);
					}
					else if(noticeObjectType.equals(NoticeAuthEnum.CLASS.getValue())) {
						intent.setClass(SchoolSendNoticeActivity.this, ClassActivity.class);
						intent.putExtra("sendUserType",ownerTypes);
					}
					else if(noticeObjectType.equals(NoticeAuthEnum.DEFINE.getValue())) {
						intent.setClass(SchoolSendNoticeActivity.this, CustomActivity.class);
					}
					// Each branch receives the current ids under sendUserList before the screen
					// starts.
					intent.putStringArrayListExtra("sendUserList", selectedReceverIds);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Builds one fixed-width, single-line white label; the first label gets no left margin, and
	 * each later one gets marginLeft so the labels are spaced in the row.
	 */
	private TextView addLabel(int index, int width, int marginLeft, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom, String name) {
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (index == 0) {
			layoutParams.setMargins(0, 0, 0, 0);
		} else {
			layoutParams.setMargins(marginLeft, 0, 0, 0);
		}
		textView.setLayoutParams(layoutParams);
		textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		// Names longer than 8 by StringUtil.getRealLength are shortened with StringUtil.cutOut to
		// 12 with a trailing "..."; shorter names are shown whole.
		textView.setText((StringUtil.getRealLength(name) > 8) ? StringUtil.cutOut(name, 12, "...")
				: name);// 截取名字
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(Color.WHITE);
		// Department receivers get the yellow background and all other types get green.
		if (noticeObjectType.equals(NoticeAuthEnum.DEPT.getValue())) {
			textView.setBackgroundResource(R.drawable.receiver_yellow);
		} else {
			textView.setBackgroundResource(R.drawable.receiver_green);
		}
		return textView;
	}

	/**
	 * 发送通知
	 */
	private void sendNotice() {

		// Stops voice playback before the checks so a send does not run while audio is playing.
		if (mediaPlayerModel != null) {
			mediaPlayerModel.pause();
		}

		String words = content.getEditableText().toString().trim();

		// Checks run in order: some content (text, image or voice), text length, network, then
		// receivers. Each failure shows a toast and re-enables the send button.
		if (Validators.isEmpty(words) && Validators.isEmpty(selectedImageUrlList)
				&& Validators.isEmpty(voiceUrl)) {
			showToastShort("请填写通知内容");
			rightBtn.setEnabled(true);
		} else if (StringUtil.getRealLength(words) > 2000) {
			showToastShort("文字内容不能超过1000个汉字");
			rightBtn.setEnabled(true);
		} else if (!ContextUtils.hasNetwork(this)) {
			showToastShort("请先连接Wifi或蜂窝网络");
			rightBtn.setEnabled(true);
		} else if (Validators.isEmpty(selectedReceverIds)) {
			showToastShort("请先选择发送对象");
			rightBtn.setEnabled(true);
		} else {
			// The time check applies only when a schedule time was picked and the timer label is
			// not the immediate-send text.
			if (!Validators.isEmpty(timeString)
					&& !"立即发送".equals(chooseTimer.getText().toString().trim())) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String currentTimeString = formatter.format(curDate);
				// Both sides are fixed-width yyyyMMddHHmm digits, for example minute 5 written as
				// "05", so numeric order equals time order; a time equal to the current minute is
				// rejected as well.
				if (!(Double.parseDouble(timeString.trim()) > Double.parseDouble(currentTimeString
						.trim()))) {
					showToastShort("定时发送时间不能早于当前时间");
					rightBtn.setEnabled(true);
					return;
				}
			}
			// Text goes through the forbidden-word check first; a notice with only images or voice
			// is uploaded directly.
			if (!Validators.isEmpty(words)) {
				checkForbiddenWords(words);
			}
			else {
				uploadNotice();
			}
		}
	}

	/**
	 * 检查敏感词汇
	 * */
	private void checkForbiddenWords(final String words) {
		// Runs the forbidden-word HTTP query off the main thread.
		Thread thread = new Thread() {
			public void run() {
				Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(
						SchoolSendNoticeActivity.this, getLoginedUser(), words);
				if (results.isSuccess()) {
					// On success uploadNotice runs on this worker thread.
					uploadNotice();
				} else if (results.isForbidden()) {
					ToastUtils.displayTextShort2Ui(SchoolSendNoticeActivity.this, "文字中含有敏感词，不能发送");
					// Any message to the handler re-enables the send button after the toast.
					handler.sendEmptyMessage(0);
				} else {
					ToastUtils.displayTextShort2Ui(SchoolSendNoticeActivity.this,
							results.getMessage());
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.setName("classSendNotice");
		thread.start();
	}


	// 通知后台发送通知
	private void uploadNotice() {
		// Fills a new notice from the logged-in user, the flags, the timer choice, the receivers
		// and the attachments, then hands it with the user to SchoolNoticeService.
		SchoolNotice share = new SchoolNotice();
		share.setId(UUIDUtils.createId());
		share.setSchoolId(getLoginedUser().getSchoolId());
		share.setSchoolName(getLoginedUser().getSchoolName());
		share.setSender(getLoginedUser().getNickName());
		share.setUserId(getLoginedUser().getUserId());
		share.setOwnerUserId(getLoginedUser().getUserId());
		share.setIsUrgent(isClicked);
		share.setIsShowSender(isSenderClicked);
		// The immediate option sets the label with a trailing space, and trim makes it equal this
		// text; that case sends now with sendType 0 and type 2, while any picked time uses
		// sendType 1, type 1 and timeLong.
		if ("立即发送".equals(chooseTimer.getText().toString().trim())) {
			share.setSendType(0);
			share.setSendTime(new Date().getTime());
			share.setType(2);
		} else {
			share.setSendType(1);
			share.setSendTime(timeLong);
			share.setType(1);
		}
		// Ids are joined with commas, for example ids a and b give "a,b".
		share.setReceiverObjets(StringUtils.join(selectedReceverIds.iterator(), ","));
		share.setOwnerTypes(ownerTypes);
		// noticeObjectType is the string from the selection broadcast, parsed here as an Integer.
		share.setNoticeObjectType(Integer.valueOf(noticeObjectType));
		share.setContent(content.getEditableText().toString().trim());

		if (!Validators.isEmpty(selectedImageUrlList)) {
			share.setPicUrl(StringUtils.join(selectedImageUrlList.iterator(), ","));
			// The picture tip is derived from the first image only.
			share.setPicTip(ImageUtils.getImageTips(selectedImageUrlList.get(0)));
		}
		share.setSoundUrl(voiceUrl);
		share.setCreationTime(new Date().getTime());
		// Converts milliseconds to whole seconds with integer division, for example 4500 becomes
		// 4.
		share.setTimeLength(timeLength / 1000);

		Intent intent = new Intent(this, SchoolNoticeService.class);
		intent.putExtra("share", share);
		intent.putExtra("loginedUser", getLoginedUser());
		startService(intent);
	}

	/**
	 * Grid adapter for attachments: it shows one add-picture cell when the list is empty, and
	 * otherwise one cell with the first image, a viewer link and a delete button.
	 */
	private class AlbumAdapter extends MBaseAdapter {

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(SchoolSendNoticeActivity.this).inflate(
						R.layout.listview_share_item3, null);
				holder = new ViewHolder();
				holder.albumItemLayout = (RelativeLayout) view.findViewById(R.id.album_item_Layout);
				holder.image = (ImageView) view.findViewById(R.id.album_item_photo);
				holder.deleteLayout = (RelativeLayout) view
						.findViewById(R.id.album_item_delete_layout);
				holder.delete = (ImageButton) view.findViewById(R.id.album_item_delete);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Sizes are applied on every bind because recycled views carry whatever layout params
			// they had before.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px160, px160);
			holder.albumItemLayout.setLayoutParams(params);

			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			imageParams.width = px150;
			imageParams.height = px150;
			holder.image.setLayoutParams(imageParams);

			RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) holder.delete.getLayoutParams();
			deleteParams.width = px30;
			deleteParams.height = px30;
			holder.delete.setLayoutParams(deleteParams);

			int selectedImageSize = selectedImageUrlList.size();
			// True only when the list is empty and this is position 0, which makes this the
			// add-picture cell.
			if (selectedImageSize < 1 && position == selectedImageSize) {
				if (selectedImageSize == 0) {
					albumDisplayView.setNumColumns(1);
					holder.deleteLayout.setVisibility(View.GONE);
					holder.image.setImageDrawable(null);
					holder.image.setBackgroundResource(R.drawable.btn_add_picture);
					holder.image.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) v.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
							}

							// Without read permission the picker is not opened and only a toast is
							// shown.
							if (!hasReadPermission) {
								ToastUtils.displayTextShort(SchoolSendNoticeActivity.this,
										"没有文件读取权限，无法正常使用相册");
							} else {
								dialog = initPicSelectPopupWindow(StringUtils.EMPTY,
										new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// Request code 2 matches the camera branch in
												// onActivityResult.
												ImageContextUtils.getImageFromCamera(
														SchoolSendNoticeActivity.this, 2);
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// Request code 1 matches the album branch in
												// onActivityResult.
												ImageContextUtils.getMediaStoreImageForMulti(
														SchoolSendNoticeActivity.this, 1, 1);
											}
										});
								dialog.show();
							}

						}
					});
				}
			} else {
				// Shows the image at this position, opens the viewer at the same index on tap, and
				// shows the delete button.
				albumDisplayView.setNumColumns(1);

				String imagePath = selectedImageUrlList.get(position);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(SchoolSendNoticeActivity.this, ViewImageActivity.class);
						intent.putExtra("image_urls", selectedImageUrlList
								.toArray(new String[selectedImageUrlList.size()]));
						intent.putExtra("image_index", position);
						intent.putExtra("param.loadtype", 1);
						startActivity(intent);
					}
				});

				LocalImageLoaderFace.display80ForDegree(SchoolSendNoticeActivity.this, holder.image, imagePath, imagePath);
				holder.deleteLayout.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the value captured at bind time; after removal
						// notifyDataSetChanged rebinds the grid so the cells match the list again.
						selectedImageUrlList.remove(position);
						notifyDataSetChanged();
					}
				});
			}

			return view;
		}

		@Override
		public int getCount() {
			// Returns 1 in every case: for 0 images it is 0 + 1 for the add cell, and for 1 or
			// more images it is 1, so only the first image has a cell.
			int selectedImageSize = selectedImageUrlList.size();
			return selectedImageSize < 1 ? (selectedImageSize + 1) : 1;
		}

		class ViewHolder {
			RelativeLayout albumItemLayout;
			ImageView image;
			ImageButton delete;
			RelativeLayout deleteLayout;
		}
	}

	/**
	 * Builds the send-time chooser; the names array and the click list are matched by order, so
	 * the first option is immediate and the second is scheduled.
	 */
	private void initPopupWindow() {
		String[] names = { "立即发送", "定时发送" };
		List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();

		clicks.add(new PopupWindowUtils.OnPopupItemClick() {
			@Override
			public void onClick() {
				// The trailing space is removed by the trim calls in sendNotice and uploadNotice,
				// so this label still counts as immediate.
				chooseTimer.setText("立即发送 ");
				timerDialog.dismiss();
			}
		});

		clicks.add(new PopupWindowUtils.OnPopupItemClick() {
			@Override
			public void onClick() {
				// The chooser stays open while the date and time dialogs run.
				pickDate();
			}
		});

		timerDialog = PopupWindowUtils.show(SchoolSendNoticeActivity.this, names, clicks, "", null,
				true);

	}

	/**
	 * Opens a date dialog limited to today through two months ahead; confirming it stores the date
	 * parts and opens a 24-hour time dialog, whose result sets timeString, the label and timeLong.
	 */
	public void pickDate() {
		final Calendar cal = Calendar.getInstance();
		final DatePickerDialog mDialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT,
				null,// 不设置日期选择回调
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		Calendar date = Calendar.getInstance();// 设置时间范围，（当前时间+两个月）
		date.setTime(new Date());// 获取当前时间
		date.add(Calendar.MONTH, 2);// 加两个月
		mDialog.getDatePicker().setMaxDate(DateUtils.dateToLong(date.getTime()));// 设置DatePickerDialog的最大时间
		// The lower bound is the moment cal was created, so past days cannot be picked; a past
		// time on today is caught later by sendNotice.
		mDialog.getDatePicker().setMinDate(cal.getTimeInMillis());

		// The date is read from the picker on the positive button because no date-set callback was
		// passed to the dialog.
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {// 设置完成事件
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DatePicker datePicker = mDialog.getDatePicker();
							year = datePicker.getYear();
							// DatePicker months are zero-based, so 1 is added before padding; for
							// example month index 2 becomes "03".
							if ((datePicker.getMonth() + 1) < 10) {
								month = "0" + (datePicker.getMonth() + 1);
							} else {
								month = "" + (datePicker.getMonth() + 1);
							}
							if (datePicker.getDayOfMonth() < 10) {
								day = "0" + datePicker.getDayOfMonth();
							} else {
								day = "" + datePicker.getDayOfMonth();
							}
							// The time dialog starts at the hour and minute from when pickDate was
							// opened and uses 24-hour mode.
							TimePickerDialog timePickerDialog = new TimePickerDialog(
									SchoolSendNoticeActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

										@Override
										public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
											if (hourOfDay < 10) {
												hour = "0" + hourOfDay;
											} else {
												hour = "" + hourOfDay;
											}
											if (minuteOfHour < 10) {
												minute = "0" + minuteOfHour;
											} else {
												minute = "" + minuteOfHour;
											}
											// Joins the padded parts with no separators into the
											// twelve-digit yyyyMMddHHmm value.
											timeString = year + "" + month + "" + day + "" + hour + ""
													+ minute;
											LogUtils.debug("zhangsan", "timeString:" + timeString);
											chooseTimer.setText(year + "-" + month + "-" + day + " " + hour
													+ ":" + minute);
											// The same moment is parsed into epoch milliseconds
											// with the pattern yyyy-MM-dd HH:mm.
											timeLong = DateUtils.stringToLong(year + "-" + month + "-"
													+ day + " " + hour + ":" + minute, "yyyy-MM-dd HH:mm");
											LogUtils.debug(
													"zhangsan",
													DateUtils.longToString(timeLong,
															"yyyy-MM-dd HH:mm"));
										}
									}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
							timePickerDialog.show();
						}
					});
		mDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (2 == requestCode) {
				// The camera result carries no path, so the photo path is read from the
				// take.pic.temp.url preference.
				String imagePath = getPreferenceModel().getString("take.pic.temp.url",
						null);
				if (Validators.isEmpty(imagePath)) {
					LogUtils.error("error.out", "拍照返回的结果result是null");
				} else {
					try {
						String newImagePath = com.selmelia.jalvilio.android.util.FileUtils
								.getImageFileName(UUIDUtils.createId());
						// Compresses the photo into a new file named by a fresh id, and the
						// compressed copy's path is the one attached.
						ImageUtils.compressImage(this, imagePath, newImagePath);

						selectedImageUrlList.add(newImagePath);

						albumAdapter.notifyDataSetChanged();
					} catch (Throwable e) {
						LogUtils.error("error.out", e.getMessage(), e);
					}
				}
			} else if (1 == requestCode) {
				// Album images are compressed on a worker thread while a progress dialog is shown.
				final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
				newProgressDialog.show();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Fetches the chosen items from TempAlbumResource and clears it there.
							List<ImageItem> entityList = TempAlbumResource
									.getAllImageItemAndSortAndClear();

							for (Iterator<ImageItem> iter = entityList.iterator(); iter.hasNext(); ) {
								ImageItem item = iter.next();
								String newImagePath = com.selmelia.jalvilio.android.util.FileUtils.getImageFileName(UUIDUtils
										.createId());
								Bitmap temp = ImageUtils.compressImage(SchoolSendNoticeActivity.this,item.imagePath, newImagePath);
								if (temp != null) {
									// List changes and adapter refreshes are posted to the main
									// thread so the adapter is only touched there.
									handler.post(new Runnable() {
										@Override
										public void run() {
											selectedImageUrlList.add(newImagePath);
										}
									});
								} else {
									// An image whose compression returns null is dropped from the
									// batch, and the user gets a toast with its path.
									iter.remove();
									ToastUtils.displayTextShort2Ui(SchoolSendNoticeActivity.this, "图片地址["
											+ item.imagePath + "]选择失败");
								}

								handler.post(new Runnable() {
									@Override
									public void run() {
										albumAdapter.notifyDataSetChanged();
									}
								});
							}
						} catch (Throwable e) {
							LogUtils.error("error.out", e.getMessage(), e);
							ToastUtils.displayTextShort2Ui(SchoolSendNoticeActivity.this, "图片处理失败，请重新尝试");
							return;
						} finally {
							// Runs on success, on error and on the early return, so the progress
							// dialog is always dismissed.
							handler.post(new Runnable() {
								@Override
								public void run() {
									newProgressDialog.dismiss();
								}
							});
						}
					}
				});

				thread.setName("classSendPic");
				thread.start();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and unregisters every receiver this screen registered.
		if (mediaPlayerModel != null) {
			mediaPlayerModel.release();
		}
		if (null != sendSuccessReceiver) {
			unregisterReceiver(sendSuccessReceiver);
		}
		if (null != sendFailedReceiver) {
			unregisterReceiver(sendFailedReceiver);
		}
		if (null != selectUserReceiver) {
			unregisterReceiver(selectUserReceiver);
		}
	}

	/**
	 * Created on the main thread; it re-enables the send button for any message and also carries
	 * the Runnables posted from worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			rightBtn.setEnabled(true);
		}
	};
}
