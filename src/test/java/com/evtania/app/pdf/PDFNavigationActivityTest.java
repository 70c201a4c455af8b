/*
 * Robolectric tests that open the PDF navigation screen on small PDFs written to temp files and
 * check its tabs. The first builds the screen directly with a file path and a saved bookmark
 * record, then checks the page thumbnails, the bookmark list and the page returned when a bookmark
 * is clicked. The second reaches the screen through the viewer's menu and checks that every entry
 * of a nested outline is listed. Rendering runs off the main thread, so both tests poll with drain
 * until DrawingState reports it finished.
 */
package com.evtania.app.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtania.app.pdf.core.DrawingState;
import com.evtania.app.pdf.view.bookmark.PDFNavigationBookmarksFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

/**
 * The navigation screen shows the pages the engine reads from a PDF and the bookmarks saved for
 * it, and returns the page the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFNavigationActivityTest {

    /**
     * Builds the smallest document the tests need: a catalog as object 1, a page tree as object 2
     * and one 595 by 842 page object per page numbered from 3, so writePdf(2) lists kids "3 0 R 4
     * 0 R " with /Count 2.
     */
    private static File writePdf(int pages) throws Exception {
        StringBuilder kids = new StringBuilder();
        StringBuilder objs = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            int n = 3 + i;
            kids.append(n).append(" 0 R ");
            objs.append(n).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n");
        }
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages + " >> endobj\n"
                + objs + "trailer << /Root 1 0 R >>\n%%EOF\n";
        File f = File.createTempFile("nav", ".pdf");
        FileOutputStream out = new FileOutputStream(f);
        // ISO_8859_1 writes one byte per character of the ASCII text.
        out.write(pdf.getBytes(StandardCharsets.ISO_8859_1));
        out.close();
        return f;
    }

    /**
     * Runs pending main-looper tasks and sleeps 20 ms between rounds for at most 100 rounds, about
     * 2 s; on timeout it returns quietly and the assertions that follow report the failure.
     */
    private static void drain() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (DrawingState.getInstance().finished()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void showsPagesAndSavedBookmarksAndReturnsChosenPage() throws Exception {
        File pdf = writePdf(4);
        // The record is written before the activity is built so the bookmarks fragment finds it
        // under the same key passed as FileKey.
        File record = PDFNavigationBookmarksFragment.getBookmarkStoreFile("doc-key");
        FileWriter w = new FileWriter(record);
        w.write("{\"pages\":[{\"page\":2,\"x\":0,\"y\":0}]}");
        w.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFNavigationActivity.class);
        intent.putExtra("FilePath", pdf.getAbsolutePath());
        intent.putExtra("FileKey", "doc-key");
        ActivityController<PDFNavigationActivity> controller =
                Robolectric.buildActivity(PDFNavigationActivity.class, intent).setup();
        PDFNavigationActivity activity = controller.get();
        drain();

        // Thumbnails tab: one item per page of the document.
        RecyclerView thumbnails = activity.thumbnailsFragment.getView().findViewById(R.id.pdv_thumbnail_list);
        assertEquals(4, thumbnails.getAdapter().getItemCount());

        // Bookmarks tab: the saved bookmark (page index 2) as the only item.
        activity.mViewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.bookmarksFragment);
        RecyclerView bookmarks = (RecyclerView) activity.bookmarksFragment.getView();
        assertEquals(1, bookmarks.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildAt(0) would return null.
        bookmarks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        bookmarks.layout(0, 0, 1080, 1920);
        drain();
        View item = bookmarks.getChildAt(0);
        assertNotNull(item);
        // The item's tag is the bookmarked page index, and clicking it finishes the screen with
        // that index, 2, as the result code.
        assertEquals(2, item.getTag());

        item.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    /**
     * Walks the view tree depth-first and appends each TextView's text after a '|', so a search
     * for "|Rooms" matches only a text that starts with it, not "Room list".
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void outlineWhoseFirstEntriesAreNestedIsShown() throws Exception {
        // The outline's entries are stored deepest first: "Room list" (level 2) under "Rooms"
        // (level 1) under "Exam" (level 0).
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R /Outlines 9 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
                + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
                + "5 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
                + "6 0 obj << /Title (Room list) /Parent 7 0 R /Dest [5 0 R /Fit] >> endobj\n"
                + "7 0 obj << /Title (Rooms) /Parent 8 0 R /First 6 0 R /Last 6 0 R /Dest [4 0 R /Fit] >> endobj\n"
                + "8 0 obj << /Title (Exam) /Parent 9 0 R /First 7 0 R /Last 7 0 R /Dest [3 0 R /Fit] >> endobj\n"
                + "9 0 obj << /Type /Outlines /First 8 0 R /Last 8 0 R /Count 3 >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n";
        File f = File.createTempFile("outline", ".pdf");
        FileOutputStream out = new FileOutputStream(f);
        out.write(pdf.getBytes(StandardCharsets.ISO_8859_1));
        out.close();

        // The viewer loads the outline; its 导航 menu item opens the navigation screen.
        Intent view = new Intent(RuntimeEnvironment.getApplication(), PDFViewerActivity.class);
        view.putExtra("OpenFile", f.getAbsolutePath());
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, view).setup().get();
        drain();
        // Menu item 1 is the one that starts the navigation screen; its intent is then used to
        // build that screen as the system would.
        assertTrue(shadowOf(viewer).clickMenuItem(1));
        Intent nav = shadowOf(viewer).getNextStartedActivity();
        PDFNavigationActivity activity = Robolectric.buildActivity(PDFNavigationActivity.class, nav).setup().get();
        drain();

        // Outline tab: every entry is listed.
        activity.mViewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.outlineFragment.getView(), texts);
        // The collected texts are the failure message, so a missing entry shows what was listed
        // instead.
        assertTrue(texts.toString(), texts.indexOf("|Room list") >= 0);
        assertTrue(texts.toString(), texts.indexOf("|Rooms") >= 0);
        assertTrue(texts.toString(), texts.indexOf("|Exam") >= 0);
    }
}
