/*
 * Lists ranked scores: each row shows a rank badge, a name and a score for one ScoreRank. Every
 * getView call inflates a fresh row and ignores convertView.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.ScoreRank;

import java.util.List;

public class ScoreRankingAdapter extends BaseAdapter {
	private Activity context;
	private List<ScoreRank> scoreList;

	public ScoreRankingAdapter(Activity context, List<ScoreRank> scoreList) {
		this.context = context;
		this.scoreList = scoreList;
	}

	@Override
	public int getCount() {
		// scoreList must not be null; a null list throws here.
		return scoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.paiming_item,
				null);
		Button rank = (Button) view.findViewById(R.id.paiming_num);
		TextView name = (TextView) view.findViewById(R.id.paiming_name);
		TextView score = (TextView) view.findViewById(R.id.paiming_score);
		ScoreRank scoreRank = scoreList.get(position);
		// Ranks 1 to 3 get gold, silver and bronze medal backgrounds with no text. Any other rank,
		// such as 7, gets the placeholder background with "7" written on it.
		switch (scoreRank.getRank()) {
		case 1:
			rank.setBackgroundResource(R.drawable.icon_medal_gold);
			break;
		case 2:
			rank.setBackgroundResource(R.drawable.icon_medal_silver);
			break;
		case 3:
			rank.setBackgroundResource(R.drawable.icon_medal_copper);
			break;
		default:
			rank.setBackgroundResource(R.drawable.icon_medal_placeholder);
			rank.setText(scoreRank.getRank() + "");
			break;
		}
		name.setText(scoreRank.getName());
		score.setText(scoreRank.getScore()+ "");
		return view;
	}
}
