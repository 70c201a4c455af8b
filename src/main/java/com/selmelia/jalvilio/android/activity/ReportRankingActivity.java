/*
 * Shows a ranking list for one homework. It reads the title, user id, type, homework id and group
 * id from the intent, requests the ranking from one of two server URLs chosen by type, and binds
 * the returned rows to a ListView. The success callback receives the rows as a list of maps keyed
 * by "userId", "rank", "name", "score" and "finishedStatus". It swaps reportRankingMapList before
 * setting the adapter, which reads that field on every call. The viewer's own row is highlighted
 * in red, and ranks 1 to 3 show medal images instead of numbers.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.HomeworkTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportRankingActivity extends BaseActivity {

	/** 返回按钮 */
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	/** 标题 */
	@InjectView(R.id.title)
	private TextView title;

	/** 排行榜列表 */
	private List<HashMap<String, Object>> reportRankingMapList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Created in onCreate but attached to rankList only after the data arrives.
	 */
	private ReportRankingAdapter reportRankingAdapter;

	@InjectView(R.id.rankList)
	private ListView rankList;

	@InjectView(R.id.homeworkTitle)
	private TextView homeworkTitle;

	/**
	 * Compared with HomeworkTypeEnum.ONLINE to pick the endpoint; it is 0 when the extra is
	 * absent.
	 */
	private int type;

	/**
	 * The viewer's id, sent with the request and compared with each row's "userId" to highlight
	 * the viewer's own row.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_ranking);
		reportRankingAdapter = new ReportRankingAdapter(this);
		// The adapter must exist before initWidgits starts the request, because the success
		// callback attaches it.
		initWidgits();
	}

	/**
	 * Sets the header from the extras and starts the ranking request; the list stays empty until
	 * the success callback runs.
	 */
	public void initWidgits() {

		String name = getIntent().getStringExtra("homeworkTitle");
		userId = getIntent().getStringExtra("userId");
		type = getIntent().getIntExtra("type", 0);
		String homeworkId = getIntent().getStringExtra("homeworkId");
		String groupId = getIntent().getStringExtra("groupId");

		/** 返回按钮 */
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportRankingActivity.this.finish();
			}
		});
		title.setText("排行榜");
		homeworkTitle.setText(name);

		LoginedUser loginedUser = getLoginedUser();

		BaseHttpTask task = new BaseHttpTask(ReportRankingActivity.this, false);

		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results result) {
				// The field is replaced with the returned list, and the adapter picks it up
				// because it reads the field directly.
				List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();
				reportRankingMapList = mapList;
				// Setting the adapter makes the ListView query getCount and getView with the new
				// rows.
				rankList.setAdapter(reportRankingAdapter);
			}

		});

		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(ReportRankingActivity.this, "请求失败，请重试！");
			}

		});

		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getReportRanking(jsonObject);
			}
		});

		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl;
		/** 根据作业类型选择排行榜接口 */
		if (type == HomeworkTypeEnum.ONLINE.getValue()) {
			httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/ranking.htm";
		} else {
			httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/getRank.htm";
		}

		Params param2 = new Params(httpUrl);

		// Both endpoints receive the same four form fields.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("ticket", loginedUser.getTicket());
		paramsMap.put("homeworkId", homeworkId);
		paramsMap.put("groupId", groupId);
		paramsMap.put("userId", userId);

		Params param3 = new Params(paramsMap);

		task.execute(param1, param2, param3);
	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		RelativeLayout backgroundColor;
		Button rankNum;
		TextView realname;
		TextView score;
	}

	private class ReportRankingAdapter extends BaseAdapter {

		private final List<View> viewList = new ArrayList<View>();
		private final Context context;

		public ReportRankingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return reportRankingMapList != null ? reportRankingMapList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return reportRankingMapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = reportRankingMapList.get(position);
			final ViewHolder viewHolder;
			// A row layout is inflated only when the ListView offers no recycled view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.report_ranking_adapt, null);
				viewHolder.backgroundColor = (RelativeLayout) convertView.findViewById(R.id.backgroundColor);
				viewHolder.rankNum = (Button) convertView.findViewById(R.id.rankNum);
				viewHolder.realname = (TextView) convertView.findViewById(R.id.realname);
				viewHolder.score = (TextView) convertView.findViewById(R.id.score);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewList.size() == position) {
				viewList.add(convertView);
			} else {
				viewList.set(position, convertView);
			}

			/** 如果是自己，首先颜色标记 */
			String user = (String) map.get("userId");
			// Both branches set the colour because a recycled row may still carry the previous
			// row's background.
			if (userId.equals(user)) {
				viewHolder.backgroundColor.setBackgroundColor(getResources().getColor(R.color.color_red));
			} else {
				viewHolder.backgroundColor.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
			}

			/** 名次 */
			String rank = (String) map.get("rank");
			// Rank is compared as a string: "1", "2" and "3" blank the text and show the gold,
			// silver and copper medals, while a value such as "7" is shown as text on the
			// placeholder image.
			if ("1".equals(rank)) {
				viewHolder.rankNum.setText("");
				viewHolder.rankNum.setBackgroundResource(R.drawable.icon_medal_gold);
			} else if ("2".equals(rank)) {
				viewHolder.rankNum.setText("");
				viewHolder.rankNum.setBackgroundResource(R.drawable.icon_medal_silver);
			} else if ("3".equals(rank)) {
				viewHolder.rankNum.setText("");
				viewHolder.rankNum.setBackgroundResource(R.drawable.icon_medal_copper);
			} else {
				viewHolder.rankNum.setText(rank);
				viewHolder.rankNum.setBackgroundResource(R.drawable.icon_medal_placeholder);
			}
			viewHolder.realname.setText((String) map.get("name"));
			// A finishedStatus of "1" shows the unfinished label in place of the score.
			if ("1".equals(map.get("finishedStatus"))) {
				viewHolder.score.setText("未完成");
			} else {
				viewHolder.score.setText((String) map.get("score"));
			}

			return convertView;
		}

	}
}
