/*
 * Work tab page: a fixed list with two document rows, opened as local apps by their codes, and an
 * attendance row that opens the punch-in page. No row depends on the user; MainActivity shows this
 * tab only to teachers who have an OA domain.
 */
package com.selmelia.jalvilio.android.tabfragment;

import com.selmelia.jalvilio.android.attendancefragment.AttendanceMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作（开通办公的老师）：收文（督办、阅办、签收、转发、传阅）、发文、考勤打卡。
 */
public class Fragment5 extends TabListFragment {

    /** 公文应用编码：W05 收文，W04 发文 */
    private static final String RECEIVE_APP_CODE = "W05";
    private static final String SEND_APP_CODE = "W04";

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_WORK;
    }

    @Override
    protected List<TabEntryAdapter.Entry> buildEntries() {
        List<TabEntryAdapter.Entry> entries = new ArrayList<TabEntryAdapter.Entry>();
        entries.add(TabEntryAdapter.Entry.section("公文"));
        entries.add(localApp("收文", RECEIVE_APP_CODE));
        entries.add(localApp("发文", SEND_APP_CODE));
        entries.add(TabEntryAdapter.Entry.section("考勤"));
        entries.add(open("考勤打卡", AttendanceMainActivity.class));
        return entries;
    }
}
