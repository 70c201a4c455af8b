/*
 * Opens one saved dubbing record. The caller parcels the record into the intent, and onCreate
 * reads it back to fill the toolbar title, the average score line and the list of subtitle lines.
 * It then hands the record's saved clip, image and composed dubbing paths to the parent's
 * initPlayback.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnevel.corelib.entity.dub.VideoDubbingInfoEntity;
import com.ixnevel.dubbing.adapter.ExerciseRecordAdapter;
import com.ixnevel.mod_dub.R;

/**
 * A saved dubbing from the history (route /dubbing/activity_exercise_record): the downloaded clip
 * plays muted with the downloaded dubbing, over the lines with their scores and the average.
 */
@Route(path = "/dubbing/activity_exercise_record")
public class ExerciseRecordActivity extends DubbingPlaybackActivity {

    /**
     * Intent key that both startActivity and onCreate use; if the two differed, the record would
     * not arrive.
     */
    private static final String EXTRA_ENTITY = "videoDubbingInfoEntity";

    public static void startActivity(Activity activity, VideoDubbingInfoEntity entity) {
        Intent intent = new Intent(activity, ExerciseRecordActivity.class);
        intent.putExtra(EXTRA_ENTITY, entity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_record);
        // The record must be present: every later line reads its fields without a null check.
        VideoDubbingInfoEntity entity = getIntent().getParcelableExtra(EXTRA_ENTITY);
        getToolbar(true, entity.title);
        ((TextView) findViewById(R.id.average_score)).setText("平均分：" + (entity.average == null ? "0" : entity.average));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is given the record's dubbingSubtitleList as it stands; it is never fetched
        // again.
        recyclerView.setAdapter(new ExerciseRecordAdapter(this, entity.dubbingSubtitleList));
        // Playback is set up last, once the layout and list exist. The arguments are, in order,
        // the original clip, its image and the composed dubbing.
        initPlayback(entity.saveOrgPath, entity.imgpath, entity.saveComposePath);
    }
}
