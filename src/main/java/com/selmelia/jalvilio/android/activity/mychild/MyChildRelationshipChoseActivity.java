/*
 * Shows the relationship choices and returns or saves the one tapped. onCreate reads the current
 * code, the modify_on_page flag and the child id from the intent. RelationAdapter draws each
 * ParentsType except UNKNOWN, with a tick on the current code, and a tap goes to chose. chose has
 * three outcomes: it closes for an unchanged value; it calls modifyRelationTask, which updates the
 * server and then the local child info before returning; or it returns the choice at once through
 * returnChoice. The result is written back onto the launching intent itself.
 */
package com.selmelia.jalvilio.android.activity.mychild;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyChildInfoDao;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ParentsType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择与孩子的关系。列出 ParentsType 的各项（未知除外），当前关系打勾。
 * modify_on_page 为 true 时，选中后先在服务器上修改这个孩子的关系，成功后才返回；否则直接返回所选。
 * 返回的 intent 带 type_val（关系代码）和 type_name（关系名称）。
 */
public class MyChildRelationshipChoseActivity extends BaseActivity {

    /**
     * Extra keys shared with callers; MyChildAccountFormActivity uses the same literal strings.
     */
    public static final String TYPE_VAL = "type_val";
    public static final String TYPE_NAME = "type_name";
    public static final String MODIFY_ON_PAGE = "modify_on_page";
    public static final String CHILDID = "child_id";

    /**
     * Static DAO, used only after a successful server update to store the new relation locally.
     */
    private static MyChildInfoDao myChildInfoDao = DBManager.getMyChildInfoDao();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.listView)
    private ListView listView;

    /**
     * Filled once in initView; the adapter reads its rows straight from this list by position.
     */
    private List<ParentsType> relations = new ArrayList<ParentsType>();
    // 当前的关系代码，可能为空（还没选过）
    private String typeVal;
    /**
     * Defaults to false when the extra is absent, so a caller that wants a server save must pass
     * true together with child_id.
     */
    private boolean modifyOnPage;
    /**
     * Used only on the modify path, both as the server parameter and as the key of the local
     * update.
     */
    private String childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_relationship_chose);

        typeVal = getIntent().getStringExtra(TYPE_VAL);
        modifyOnPage = getIntent().getBooleanExtra(MODIFY_ON_PAGE, false);
        childId = getIntent().getStringExtra(CHILDID);
        initView();
    }

    private void initView() {
        title.setText("与孩子的关系");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Rows follow ParentsType declaration order, since values() returns the constants in that
        // order. UNKNOWN is never offered.
        for (ParentsType type : ParentsType.values()) {
            if (type != ParentsType.UNKNOWN) {
                relations.add(type);
            }
        }
        listView.setAdapter(new RelationAdapter());
    }

    /**
     * 选中一项：与当前关系相同时直接结束；要在本页修改时先请求服务器，否则直接带回所选
     */
    private void chose(ParentsType type) {
        // Codes are compared as strings because the extra carries the code as a String. For
        // example, a type whose getValue() is 2 matches a typeVal of "2". A null typeVal never
        // matches.
        String val = String.valueOf(type.getValue());
        if (val.equals(typeVal)) {
            // Picking the relation already chosen finishes without setResult, so the caller sees a
            // cancel and keeps what it had.
            finish();
        } else if (modifyOnPage) {
            modifyRelationTask(type);
        } else {
            returnChoice(type);
        }
    }

    private void returnChoice(ParentsType type) {
        // The launching intent is reused as the result, so it still carries the incoming extras
        // such as modify_on_page and child_id, with type_val and type_name overwritten.
        getIntent().putExtra(TYPE_VAL, String.valueOf(type.getValue()));
        getIntent().putExtra(TYPE_NAME, type.getDescription());
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * 修改关系
     */
    private void modifyRelationTask(final ParentsType type) {
        BaseHttpTask modifyTask = new BaseHttpTask(this, true);
        modifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // 孩子基本信息页面的关系更改
                myChildInfoDao.updateChildRelation(String.valueOf(type.getValue()), getLoginedUser().getUserId(),
                        childId);
                // The local row is updated only after the server confirms the change; returnChoice
                // then closes the page with the new choice.
                ToastUtils.displayTextShort(MyChildRelationshipChoseActivity.this, "修改成功");
                returnChoice(type);
            }
        });
        modifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // On failure the page stays open so another relation can be picked; nothing is
                // shown when the message is empty.
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(MyChildRelationshipChoseActivity.this, result.getMessage());
                }
            }
        });
        modifyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.modifyClassName(jsonObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        // Uses the same three-Params order as the add-child forms: ticket, full URL, then fields.
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyChildRelation.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("childId", childId);
        paramsMap.put("relationship", String.valueOf(type.getValue()));
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("osVersion", Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        modifyTask.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");
    }

    private class RelationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return relations.size();
        }

        @Override
        public Object getItem(int position) {
            return relations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(MyChildRelationshipChoseActivity.this).inflate(
                        R.layout.listview_item_my_child_relation, null);
                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                holder.name = (TextView) convertView.findViewById(R.id.nameTv);
                holder.chosen = (TextView) convertView.findViewById(R.id.chosenTv);
                convertView.setTag(holder);
            }
            final ParentsType type = relations.get(position);
            holder.name.setText(type.getDescription());
            // Visibility is set both ways for every row, because a recycled row may still show the
            // tick from another position.
            holder.chosen.setVisibility(String.valueOf(type.getValue()).equals(typeVal) ? View.VISIBLE : View.GONE);
            // The listener is replaced on each bind, so a recycled row calls chose with the type
            // of its current position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    chose(type);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the three row views, found once per inflated row and kept in the row's tag.
     */
    private class ViewHolder {
        RelativeLayout itemLayout;
        TextView name;
        TextView chosen;
    }
}
