/*
 * Shows a document's bookmarks as a grid of page thumbnails and lets the user jump to a page or
 * delete a bookmark. Bookmarks live in a per-document record.json, which holds a Gson-serialized
 * Bookmarks container, in a folder named after the file key. onCreateView loads the list and picks
 * either an empty-state layout or the thumbnail layout. updateView wires up the adapter and the
 * click handlers. Deleting a bookmark rewrites the file, reloads it, and then either refreshes the
 * adapter or sends a broadcast when none remain.
 */
package com.evtania.app.pdf.view.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.evtania.app.pdf.R;
import com.evtania.app.pdf.view.thumbnails.ItemClickSupport;
import com.evtania.app.pdf.view.thumbnails.PDFNavigationThumbnailsFragment;
import com.evtania.app.pdf.view.thumbnails.ThumbnailsRecyclerViewAdapter;
import com.evtania.app.utils.SystemHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;

public class PDFNavigationBookmarksFragment extends PDFNavigationThumbnailsFragment {
    private static final String ARG_FILEKEY = "FileKey";
    private String fileKey;
    /**
     * In-memory list shared by the handlers. Each reload replaces it, and a deletion changes it in
     * place.
     */
    private List<BookmarkEntry> bookmarks;
    /**
     * updateView casts this to RecyclerView, so it must hold a RecyclerView root whenever
     * updateView runs.
     */
    private View view;

    public PDFNavigationBookmarksFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param fileKey
     * @return A new instance of fragment PDFNavigationBookmarksFragment.
     */
    public static PDFNavigationBookmarksFragment newInstance(String filePath, String fileKey) {
        PDFNavigationBookmarksFragment fragment = new PDFNavigationBookmarksFragment();
        Bundle args = new Bundle();
        // The key is kept in the arguments so it is restored when the system recreates the
        // fragment.
        args.putString(ARG_FILEKEY, fileKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fileKey is set only when arguments were supplied, as newInstance does.
        if (getArguments() != null) {
            fileKey = getArguments().getString(ARG_FILEKEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list is reloaded on every view creation, so the layout always reflects the file's
        // current contents.
        bookmarks = retrieveBookmarks(fileKey);
        if (bookmarks == null || bookmarks.isEmpty()) {
            view = inflater.inflate(R.layout.pdv_navigation_bookmarks, container, false);
        } else {
            view = inflater.inflate(R.layout.pdv_thumbnail_bookmark_view, container, false);
            // updateView is called only for the thumbnail layout, because it casts the root view
            // to RecyclerView.
            updateView();
        }

        return view;
    }

    /**
     * Resolves <bookmarks folder>/<fileKey>/record.json and creates both folders if they are
     * missing. The file itself is not created, so readers must check exists(). For example, key
     * "abc" resolves to bookmarks/abc/record.json.
     */
    public static File getBookmarkStoreFile(String fileKey) {

        String bookmarkStoreFolderName = SystemHelper.getFolder("bookmarks");
        File bookmarkStoreFolder = new File(bookmarkStoreFolderName);
        if (!bookmarkStoreFolder.exists()) {
            bookmarkStoreFolder.mkdirs();
        }

        File bookmarkFolder = new File(bookmarkStoreFolder, fileKey);
        if (!bookmarkFolder.exists()) {
            bookmarkFolder.mkdirs();
        }

        return new File(bookmarkFolder, "record.json");
    }

    /**
     * Always returns a non-null list. The list is empty when the file is missing, empty or
     * unreadable, or holds no entries; otherwise it holds the deserialized pages.
     */
    public static List<BookmarkEntry> retrieveBookmarks(String fileKey) {
        File record = getBookmarkStoreFile(fileKey);
        List<BookmarkEntry> bookmarks;
        if (record == null || !record.exists() || record.length() < 1) {
            bookmarks = new ArrayList<BookmarkEntry>();
        } else {
            try {
                // The buffer is sized from the byte length. A single read may fill fewer chars,
                // which is logged, and only the chars actually read are parsed.
                long dataLength = record.length();
                FileReader reader = new FileReader(record);
                char[] data = new char[(int) dataLength];
                int readChars = reader.read(data);
                if (readChars != dataLength) {
                    Log.e("DocKit", "Incomplete read of bookmark file. Read chars " + readChars + " of " + dataLength);
                }

                String dataStr = new String(data, 0, readChars);
                Gson gson = new Gson();
                Bookmarks bookmarksContainer = gson.fromJson(dataStr, Bookmarks.class);
                // A null container, a null list and an empty list all map to a fresh empty list.
                if (bookmarksContainer != null && bookmarksContainer.getPages() != null && !bookmarksContainer.getPages().isEmpty()) {
                    bookmarks = bookmarksContainer.getPages();
                } else {
                    bookmarks = new ArrayList<BookmarkEntry>();
                }
            } catch (IOException e) {
                bookmarks = new ArrayList<BookmarkEntry>();
                Log.e("DocKit", "read bookmark file failed", e);
            }

        }

        return bookmarks;
    }

    @Override
    public void updateView() {
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Column count uses integer division, so a device width of 1080 gives 1080 / 300 = 3
        // columns.
        recyclerView.setLayoutManager(new GridLayoutManager(context, deviceWidth() / 300));

        // The adapter gets one page index per bookmark, in list order; x and y are dropped.
        viewAdapter = new ThumbnailsRecyclerViewAdapter(pageDrawer, toIntArray(bookmarks));
        recyclerView.setAdapter(viewAdapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The tag must be an Integer page index. Any other tag yields -1, and the click is
                // ignored.
                int pageIndex = getPageFromTag(v.getTag());
                if (navigationEventListener != null && pageIndex != -1) {
                    navigationEventListener.navigateToPage(pageIndex);
                }
            }
        }).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                // Returns true only when a deletion prompt was shown.
                boolean success = false;
                final int pageIndex = getPageFromTag(v.getTag());
                if (pageIndex != -1) {
                    Snackbar bar = Snackbar.make(view, "删除选择的书签？", Snackbar.LENGTH_SHORT)
                            .setAction("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removes only the first entry on that page, even if several
                                    // share it. Breaking right after the removal keeps the loop
                                    // from iterating over the modified list.
                                    for (BookmarkEntry e : bookmarks) {
                                        System.out.println("检索和比对 = " + e.getPage() + " ---- " + pageIndex);
                                        if (e.getPage() == pageIndex) {
                                            bookmarks.remove(e);
                                            updateBookmarkFile();
                                            break;
                                        }
                                    }
                                }
                            });
                    bar.show();
                    success = true;
                }
                return success;
            }
        });
    }

    /**
     * Writes the whole list, wrapped in Bookmarks, over record.json. On failure it shows an error
     * and leaves the list and the adapter as they were.
     */
    private void updateBookmarkFile() {
        File f = getBookmarkStoreFile(fileKey);
        try {

            Bookmarks bm = new Bookmarks();
            bm.setPages(bookmarks);

            Gson gson = new Gson();
            String str = gson.toJson(bm, Bookmarks.class);
            FileWriter writer = new FileWriter(f);
            writer.write(str);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            Snackbar.make(view, "写入书签信息错误！", Snackbar.LENGTH_SHORT).show();
            return;
        }

        Snackbar.make(view, "书签保存成功！", Snackbar.LENGTH_SHORT).show();
        // Re-reads the file so the in-memory list matches what was written.
        bookmarks = retrieveBookmarks(fileKey);
        // Once the last bookmark is gone, a broadcast is sent instead of updating the adapter.
        if (bookmarks.isEmpty()) {
            getContext().sendBroadcast(new Intent("PDFKit2.Event.NoBookmarksRetrieved"));

        } else {
            viewAdapter.setPages(toIntArray(bookmarks));
            viewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unboxes an Integer tag. A null or non-Integer tag gives -1, which callers treat as no page.
     */
    @Contract(pure = true)
    private int getPageFromTag(Object o) {
        int pageIndex = -1;
        if (o != null) {
            try {
                pageIndex = (int) o;
            } catch (Exception ex) {

            }
        }
        return pageIndex;
    }

    /**
     * Maps entries to their page indices in order. A null or empty input gives an empty list.
     */
    private List<Integer> toIntArray(List<BookmarkEntry> bookmarks) {
        List<Integer> retval = new ArrayList<Integer>();
        if (bookmarks != null && !bookmarks.isEmpty()) {
            for (BookmarkEntry e : bookmarks) {
                retval.add(e.getPage());
            }
        }
        return retval;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
