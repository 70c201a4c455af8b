/*
 * Shows one circle's details and offers actions that depend on membership and role. onCreate reads
 * circleId, hasJoined and type, and wires the buttons. It then draws the locally cached CircleInfo
 * at once and starts loadInfo to refresh it from the server. circleInfo is the shared state:
 * showInfo derives every button's visibility from it, joinCircle, modify and showMembers read or
 * change it, and onActivityResult writes edits from child screens back into it before redrawing.
 * Successful loads and joins are also stored through CircleInfoDao and announced to other screens
 * by broadcast.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.CircleInfoDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CircleInfo;
import com.selmelia.jalvilio.android.entity.MyCircle;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.HashMap;

/**
 * 圈子资料：圈名、圈号、圈主、人数、简介。已加入时可进入圈子、打开圈子设置（圈主可改名称与简介）、点人数看圈子成员（圈主可移除成员）；
 * 从搜索或扫码进来且未加入时可申请加入。
 * <p>
 * 打开方：MyCircleListActivity、MyCircleActivity（type 10121，从圈子里来，进入圈子即返回）、SearchCircleActivity 与扫码
 * （isFromCircleSearch）。
 */
public class CircleInfoActivity extends BaseActivity {

    /** 从圈子页面打开 */
    public static final int TYPE_FROM_CIRCLE = 10121;
    /**
     * Request codes that tell onActivityResult which child screen returned.
     */
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_BRIEF = 2;
    private static final int REQUEST_MEMBER = 3;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.circleInfoName)
    private TextView nameText;
    @InjectView(R.id.circleInfoSequence)
    private TextView sequenceText;
    @InjectView(R.id.circleInfoAdmin)
    private TextView adminText;
    @InjectView(R.id.circleInfoMemberNum)
    private TextView memberNumText;
    @InjectView(R.id.circleInfoBrief)
    private TextView briefText;
    @InjectView(R.id.circleInfoEnter)
    private Button enterBtn;
    @InjectView(R.id.circleInfoSetting)
    private Button settingBtn;
    @InjectView(R.id.circleInfoJoin)
    private Button joinBtn;

    private String circleId;
    /**
     * Used only while circleInfo is null; once a cached or loaded circle exists, its in field
     * decides membership.
     */
    private boolean hasJoined;
    /**
     * Is 0 when the extra is absent. Only TYPE_FROM_CIRCLE changes behaviour, in enterCircle.
     */
    private int type;
    /**
     * Null until the cache or the server yields a circle. Each method that dereferences it either
     * checks for null or is reached only through a button that showInfo shows when it is non-null.
     */
    private CircleInfo circleInfo;
    private CircleInfoDao circleInfoDao = DBManager.getCircleInfoDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_info);
        circleId = getIntent().getStringExtra("circleId");
        hasJoined = getIntent().getBooleanExtra("hasJoined", false);
        type = getIntent().getIntExtra("type", 0);

        title.setText("圈子资料");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCircle();
            }
        });
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleInfoActivity.this, CircleSettingActivity.class);
                intent.putExtra("circleId", circleId);
                intent.putExtra("adminId", circleInfo.getAdminId());
                intent.putExtra("auditEnable", circleInfo.getAuditEnable());
                startActivity(intent);
            }
        });
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinCircle();
            }
        });
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify(true);
            }
        });
        briefText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify(false);
            }
        });
        memberNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMembers();
            }
        });

        // The cached copy is keyed by circle and logged-in user. It is drawn at once so the page
        // has content while loadInfo runs.
        circleInfo = circleInfoDao.findCircleDetailById(circleId, getLoginedUser().getUserId());
        showInfo();
        loadInfo();
    }

    /**
     * The admin is matched by user id. This is false while no circle is loaded, which blocks name
     * and brief editing.
     */
    private boolean isAdmin() {
        return circleInfo != null && getLoginedUser().getUserId().equals(circleInfo.getAdminId());
    }

    private void showInfo() {
        // The cached membership flag wins; the intent's hasJoined applies only when nothing is
        // known yet. For example, with no cache and hasJoined true, only the enter button shows,
        // and settings and join stay hidden until the load returns.
        boolean joined = circleInfo != null ? circleInfo.getIn() == 1 : hasJoined;
        enterBtn.setVisibility(joined ? View.VISIBLE : View.GONE);
        // Settings need circleInfo because the click handler passes its adminId and auditEnable.
        settingBtn.setVisibility(joined && circleInfo != null ? View.VISIBLE : View.GONE);
        // Join stays hidden without circle data, since joinCircle updates circleInfo on success.
        joinBtn.setVisibility(joined || circleInfo == null ? View.GONE : View.VISIBLE);
        // With no data, the text fields keep their layout defaults.
        if (circleInfo == null) {
            return;
        }
        nameText.setText(circleInfo.getName());
        sequenceText.setText("圈号：" + circleInfo.getSequence());
        // A null admin name or brief is shown as an empty string.
        adminText.setText("圈主：" + (circleInfo.getAdminName() == null ? "" : circleInfo.getAdminName()));
        memberNumText.setText(circleInfo.getMemberNum() + "人");
        briefText.setText(circleInfo.getBrief() == null ? "" : circleInfo.getBrief());
    }

    /** /circle/info.json：圈子资料 circle（id、name、headIcon、sequence、adminId、adminName、auditEnable、memberNum、brief、in、allowTopic） */
    private void loadInfo() {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                CircleInfo info = (CircleInfo) result.getObject();
                // A response without a circle object leaves the current view and cache untouched.
                if (info != null) {
                    circleInfo = info;
                    // The fresh copy is stored before the redraw, so the next opening starts from
                    // server data.
                    circleInfoDao.addCircleInfo(info);
                    // 我的圈子's row of the circle and the open feed and write screens follow the admin's topic limit
                    DBManager.getCircleListDao().updateAllowSendTopic(circleId, getLoginedUser().getUserId(),
                            info.getAllowTopic());
                    // Sent after the circle list row is updated with the new allowTopic value.
                    sendBroadcast(new Intent("circle.allowsendtopic.update"));
                    showInfo();
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure the server message is toasted and any cached data stays shown.
                ToastUtils.displayTextShort(CircleInfoActivity.this, result.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                // fastjson returns null for a missing key, and that null passes through as the
                // result.
                JSONObject obj = json.getJSONObject("circle");
                if (obj == null) {
                    return null;
                }
                CircleInfo info = obj.toJavaObject(CircleInfo.class);
                // Tags the row with the logged-in user, matching the user key that
                // findCircleDetailById is queried with.
                info.setOwnerId(getLoginedUser().getUserId());
                return info;
            }
        });
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("circleId", circleId);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/info.json"), new Params(map));
    }

    /** /circle/join.json：加入（status 1）或等圈主审核（status 0） */
    private void joinCircle() {
        // Disabled during the request; both callbacks re-enable it.
        joinBtn.setEnabled(false);
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                joinBtn.setEnabled(true);
                ToastUtils.displayTextShort(CircleInfoActivity.this, result.getMessage());
                // The equals check also covers a null result. Status 0 (waiting for review) only
                // toasts the message and leaves the page unchanged.
                if (Integer.valueOf(1).equals(result.getObject())) {
                    circleInfo.setIn(1);
                    // The member count is bumped locally instead of reloaded; for example, 23
                    // becomes 24.
                    circleInfo.setMemberNum(circleInfo.getMemberNum() + 1);
                    circleInfoDao.addCircleInfo(circleInfo);
                    // A MyCircle built from these details, with an empty summary and the current
                    // time as its update stamp, is broadcast so the circle list can add it without
                    // reloading.
                    MyCircle circle = new MyCircle();
                    circle.setId(circleInfo.getId());
                    circle.setName(circleInfo.getName());
                    circle.setHeadIcon(circleInfo.getHeadIcon());
                    circle.setSummary("");
                    circle.setOwner_id(getLoginedUser().getUserId());
                    circle.setUpdatestamp(System.currentTimeMillis());
                    Intent intent = new Intent("add.circle.broadcast");
                    intent.putExtra("circle", circle);
                    sendBroadcast(intent);
                    // The redraw swaps the join button for the enter and settings buttons.
                    showInfo();
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                joinBtn.setEnabled(true);
                ToastUtils.displayTextShort(CircleInfoActivity.this, result.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                // getIntValue yields 0 when status is missing, which is handled like a pending
                // review.
                return json.getIntValue("status");
            }
        });
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("circleId", circleId);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/join.json"), new Params(map));
    }

    private void enterCircle() {
        // When opened from the circle itself, entering just returns to it instead of opening a
        // second copy.
        if (type == TYPE_FROM_CIRCLE) {
            finish();
            return;
        }
        Intent intent = new Intent(this, MyCircleActivity.class);
        intent.putExtra(MyCircleActivity.PARAM_CIRCLEID, circleId);
        intent.putExtra(MyCircleActivity.PARAM_CIRCLENAME, circleInfo == null ? "" : circleInfo.getName());
        // Without loaded data, topics default to allowed (1).
        intent.putExtra("allowTopic", circleInfo == null ? 1 : circleInfo.getAllowTopic());
        startActivity(intent);
    }

    /** 圈主改名称或简介（ModifyCircleInfo 成功后返回 newName / newBrief） */
    private void modify(boolean isName) {
        // A tap on the name or brief by a non-admin does nothing.
        if (!isAdmin()) {
            return;
        }
        Intent intent = new Intent(this, ModifyCircleInfo.class);
        intent.putExtra("isFromName", isName);
        intent.putExtra("circleId", circleId);
        intent.putExtra("oldName", circleInfo.getName());
        intent.putExtra("oldBrief", circleInfo.getBrief());
        // Separate request codes tell onActivityResult which field the returned text belongs to.
        startActivityForResult(intent, isName ? REQUEST_NAME : REQUEST_BRIEF);
    }

    /** 圈子成员（ChooseCircleMemberActivity 列表模式，圈主可移除成员，返回 memberNum） */
    private void showMembers() {
        // Members can be listed only by a member whose circle details are loaded.
        if (circleInfo == null || circleInfo.getIn() != 1) {
            return;
        }
        Intent intent = new Intent(this, ChooseCircleMemberActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("adminId", circleInfo.getAdminId());
        startActivityForResult(intent, REQUEST_MEMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored when cancelled, empty, or when no circle data exists to update.
        if (resultCode != RESULT_OK || data == null || circleInfo == null) {
            return;
        }
        if (requestCode == REQUEST_NAME && data.hasExtra("newName")) {
            circleInfo.setName(data.getStringExtra("newName"));
        } else if (requestCode == REQUEST_BRIEF && data.hasExtra("newBrief")) {
            circleInfo.setBrief(data.getStringExtra("newBrief"));
        } else if (requestCode == REQUEST_MEMBER && data.getIntExtra("memberNum", -1) >= 0) {
            circleInfo.setMemberNum(data.getIntExtra("memberNum", -1));
        }
        // Redraws after any accepted result so the edited name, brief or count shows at once.
        showInfo();
    }
}
