/*
 * Shows a tabbed navigation screen for a local PDF, with thumbnails, outline and bookmarks, and
 * returns the chosen page to the caller as the activity result code. onCreate validates the file
 * path, builds one page drawer that the pager adapter hands to the fragments, and registers the
 * activity as listener of the shared DrawingState. While drawing is unfinished, each way out (back
 * key, back button, page choice and the no-bookmarks broadcast) is refused with a notice. The
 * progress bar follows the drawing start and finish events.
 */
package com.evtania.app.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evtania.app.pdf.core.DrawingState;
import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.view.NavigationEventListener;
import com.evtania.app.pdf.view.bookmark.PDFNavigationBookmarksFragment;
import com.evtania.app.pdf.view.outline.PDFNavigationOutlineFragment;
import com.evtania.app.pdf.view.thumbnails.PDFNavigationThumbnailsFragment;

import java.io.File;

public class PDFNavigationActivity extends AppCompatActivity implements NavigationEventListener, DrawingState.EventListener {

    /**
     * The failure codes are negative, so they never clash with a page index, which is returned as
     * a non-negative result code.
     */
    public static final int INVALID_FILE_PATH = -2;
    public static final int NO_RESULT_ERROR = -1;
    public static final int PAGE_DRAWER_INSTANCE_ERROR = -3;
    protected SectionsPagerAdapter mSectionsPagerAdapter;
    protected ViewPager mViewPager;
    protected ProgressBar progressBar;

    protected PDFNavigationThumbnailsFragment thumbnailsFragment;
    protected PDFNavigationOutlineFragment outlineFragment;
    protected PDFNavigationBookmarksFragment bookmarksFragment;
    /**
     * Thumbnail width and height passed to the page drawer constructor in onCreate.
     */
    protected int defaultThumbnailWidth = 212;
    protected int defaultThumbnailHeight = 300;
    /**
     * Listens for the no-bookmarks broadcast and leaves the screen through goBack when it arrives.
     */
    private BroadcastReceiver evtNoBookmarksRetrievedReceiver;
    private String filePath;
    private String fileKey;
    private MuPDFPageDrawer pdfPageDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdv_activity_navigation);

        // Without extras, both FilePath and FileKey stay null, and the path check below then
        // fails.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filePath = bundle.getString("FilePath");
            fileKey = bundle.getString("FileKey");
        }
        // A null, blank or nonexistent path ends the activity at once with INVALID_FILE_PATH,
        // before any view, drawer or receiver is set up.
        if (filePath == null || filePath.trim().equals("") || !new File(filePath).exists()) {
            Log.e("软航文档组件", "invalid file path!");
            setResult(INVALID_FILE_PATH);
            finish();
        } else {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            // Registers this activity on the shared DrawingState so that the progress bar tracks
            // thumbnail drawing.
            DrawingState.getInstance().setEventListener(this);

            // Create the adapter that will return a fragment for each of the three
            // primary sections of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);

            ImageButton goBackBtn = (ImageButton) findViewById(R.id.go_back);
            // The back button is shown only on Android 5.0 and newer. On older versions it keeps
            // the visibility given in the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                goBackBtn.setVisibility(View.VISIBLE);
            }


            // If the drawer cannot be created, the caller receives PAGE_DRAWER_INSTANCE_ERROR and
            // the activity is finished.
            try {
                pdfPageDrawer = new MuPDFPageDrawer(this, filePath, defaultThumbnailWidth, defaultThumbnailHeight);
            } catch (Exception e) {
                setResult(PAGE_DRAWER_INSTANCE_ERROR);
                e.printStackTrace();
                finish();
            }

            evtNoBookmarksRetrievedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    goBack(null);
                }
            };

            // This receiver is unregistered in onDestroy.
            registerReceiver(evtNoBookmarksRetrievedReceiver, new IntentFilter("PDFKit2.Event.NoBookmarksRetrieved"));
        }
    }

    /**
     * Returns true while DrawingState reports drawing as unfinished, and shows a long Snackbar on
     * the pager in that case. Callers then leave the activity open.
     */
    private boolean blockGoingBack(){
        boolean block = false;
        if (!DrawingState.getInstance().finished()) {
            Snackbar.make(mViewPager, "正在整理文档数据，请等待片刻", Snackbar.LENGTH_LONG).show();
            // 如果正在拼内容缩略图，则返回键无效
            block = true;
        }

        return block;
    }

    /**
     * Serves both the back button and the no-bookmarks broadcast, which passes null because the
     * view is never used. It ends the activity with NO_RESULT_ERROR unless drawing is still
     * running.
     */
    public void goBack(View view) {
        if (!blockGoingBack()){
            setResult(NO_RESULT_ERROR);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!blockGoingBack()){
            // The result is set before super.onBackPressed, which finishes the activity and hands
            // the caller the result set by then.
            setResult(NO_RESULT_ERROR);
            super.onBackPressed();
            this.finish();
        }
    }

    /**
     * A non-negative index becomes the result code itself, so choosing page 5 gives result 5. A
     * negative index gives NO_RESULT_ERROR, and nothing is returned while drawing is still
     * running.
     */
    @Override
    public void navigateToPage(int pageIndex) {
        if (!blockGoingBack()){
            if (pageIndex < 0) {
                setResult(NO_RESULT_ERROR);
            } else {
                setResult(pageIndex);
            }
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both checks are needed because the invalid-path branch of onCreate finishes before
        // creating the drawer or registering the receiver, and creating the drawer can also fail.
        if (pdfPageDrawer != null) {
            pdfPageDrawer.onDestroy();
        }
        if (evtNoBookmarksRetrievedReceiver != null) {
            unregisterReceiver(evtNoBookmarksRetrievedReceiver);
        }
    }

    @Override
    public void onDrawingStart() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDrawingFinished() {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the tab fragments on demand and wires each one to this activity as its navigation
     * listener. The thumbnails and bookmarks tabs also get the shared page drawer.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The newest fragment of each kind is kept in a field. Position 0 is thumbnails, 1 is
            // the outline, and any other position is bookmarks.
            if (position == 0) {
                thumbnailsFragment = new PDFNavigationThumbnailsFragment();
                thumbnailsFragment.setPageDrawer(pdfPageDrawer);
                thumbnailsFragment.setNavigationEventListener(PDFNavigationActivity.this);
                return thumbnailsFragment;
            }
            if (position == 1) {
                outlineFragment = new PDFNavigationOutlineFragment();
                outlineFragment.setNavigationEventListener(PDFNavigationActivity.this);
                return outlineFragment;
            }
            bookmarksFragment = PDFNavigationBookmarksFragment.newInstance(filePath, fileKey);
            bookmarksFragment.setPageDrawer(pdfPageDrawer);
            bookmarksFragment.setNavigationEventListener(PDFNavigationActivity.this);
            return bookmarksFragment;
        }

        @Override
        public int getCount() {
            // There are three tabs when a file path is known and otherwise two, which leaves out
            // bookmarks at position 2.
            return filePath != null ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String result = null;
            // Positions beyond 2 get no title.
            switch (position) {
                case 0:
                    result = "缩略图";
                    break;
                case 1:
                    result = "文档大纲";
                    break;
                case 2:
                    result = "书签";
                    break;
            }
            return result;
        }
    }


}
