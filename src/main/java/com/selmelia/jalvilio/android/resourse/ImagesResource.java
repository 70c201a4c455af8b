/*
 * Resolves the 154 emoji drawables named bq0 to bq153 to resource ids at class initialization and
 * keeps lookup maps in both directions. It also pre-splits the ids into pages of 20 for a picker,
 * each page ending with the del_face icon, and supplies the three chat-tool icons. Everything is
 * static and built once from the application's Resources. The class must therefore not be
 * initialized before AppApplication.getApplication() returns a usable application.
 */
package com.selmelia.jalvilio.android.resourse;

import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesResource {

    private static int pageSize = 20;
    public static List<Integer[]> pagedEmojiLists = new ArrayList<Integer[]>();

    /**
     * getIdentifier returns 0 when no drawable has that name. The same holds for each emoji id
     * resolved below.
     */
    private static final int delIcon = AppApplication.getApplication().getResources().getIdentifier("del_face", "drawable", AppApplication.getApplication().getPackageName());

    /**
     * Array order is the display order. From the eighth row on it differs from numeric order.
     */
    private static final String imageId[] = {
            "bq0", "bq1", "bq2", "bq3", "bq4", "bq5", "bq6", "bq7", "bq8", "bq9",
            "bq10", "bq11", "bq12", "bq13", "bq94", "bq95", "bq96", "bq97", "bq98", "bq99",
            "bq100", "bq101", "bq102", "bq103", "bq104", "bq105", "bq106", "bq107", "bq108", "bq109",
            "bq110", "bq111", "bq112", "bq113", "bq114", "bq115", "bq116", "bq117", "bq118", "bq119",
            "bq120", "bq121", "bq122", "bq123", "bq124", "bq125", "bq126", "bq127", "bq128", "bq129",
            "bq130", "bq131", "bq132", "bq133", "bq134", "bq135", "bq136", "bq137", "bq138", "bq139",
            "bq140", "bq141", "bq142", "bq143", "bq144", "bq145", "bq146", "bq147", "bq148", "bq149",
            "bq150", "bq14", "bq24", "bq25", "bq15", "bq16", "bq17", "bq18", "bq19", "bq20", "bq21", "bq22", "bq23", "bq151", "bq152", "bq153",
            "bq26", "bq27", "bq28", "bq29", "bq30", "bq31", "bq32", "bq33", "bq34",
            "bq35", "bq36", "bq37", "bq38", "bq39", "bq40", "bq41", "bq42", "bq43",
            "bq44", "bq45", "bq46", "bq47", "bq48", "bq49", "bq50", "bq51", "bq52",
            "bq53", "bq54", "bq55", "bq56", "bq57", "bq58", "bq59", "bq60", "bq61",
            "bq62", "bq63", "bq64", "bq65", "bq66", "bq67", "bq68", "bq69", "bq70",
            "bq71", "bq72", "bq73", "bq74", "bq75", "bq76", "bq77", "bq78", "bq79",
            "bq80", "bq81", "bq82", "bq83", "bq84", "bq85", "bq86", "bq87", "bq88",
            "bq89", "bq90", "bq91", "bq92", "bq93"
    };

    private static Integer ids[] = new Integer[imageId.length];
    private static HashMap<String, Integer> image2ResidMap = new HashMap<String, Integer>();

    private static HashMap<Integer, String> resNoMap = new HashMap<Integer, String>();

    static {

        for (int i = 0; i < imageId.length; i++) {
            int id = AppApplication.getApplication().getResources().getIdentifier(imageId[i], "drawable", AppApplication.getApplication().getPackageName());
            ids[i] = id;
            // The forward key is the number after "bq" passed through StringUtil.addStringLeft
            // with "0" and 2. The reverse map is keyed by resource id and gives back the full "bq"
            // name.
            String imagekey = StringUtil.addStringLeft(imageId[i].replace("bq", ""), "0", 2);
            image2ResidMap.put(imagekey, id);
            resNoMap.put(id, imageId[i]);
        }

        // The integer quotient is taken before adding 0.1, so the result is always quotient plus
        // one. For example, 154 / 20 = 7 and ceil(7.1) = 8 pages.
        int pageCount = (int) Math.ceil(ids.length / pageSize + 0.1);

        for (int i = 0; i < pageCount; i++) {
            pagedEmojiLists.add(getData(i));
        }
    }

    public static Integer[] getWeiXinToolImages() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(R.drawable.chat_tool_camera);
        list.add(R.drawable.chat_tool_photo);
        list.add(R.drawable.chat_tool_doc);
        return list.toArray(new Integer[list.size()]);
    }

    public static Integer[] getBgImages() {
        // Returns the internal array itself, so any change a caller makes is seen everywhere.
        return ids;
    }

    public static Map<String, Integer> getWeiXinToolImages2ResidMap() {
        return image2ResidMap;
    }

    public static Map<Integer, String> getResNoMap() {
        return resNoMap;
    }

    /**
     * 分页
     */
    private static Integer[] getData(int page) {
        // Worked example for page 7 of 154 ids: start is 140 and end is 160, capped to 154, giving
        // 14 emoji plus the delete icon, 15 entries in all.
        int startIndex = page * pageSize;
        int endIndex = startIndex + pageSize;

        if (endIndex > imageId.length) {
            endIndex = imageId.length;
        }

        List<Integer> list = new ArrayList<Integer>();
        // Arrays.asList wraps ids directly, and addAll copies the slice into the new list.
        List<Integer> emojisResIds = Arrays.asList(ids);
        list.addAll(emojisResIds.subList(startIndex, endIndex));
        list.add(delIcon);
        return list.toArray(new Integer[list.size()]);
    }

    public static List<Integer[]> getPagedEmojiLists() {
        return pagedEmojiLists;
    }
}
