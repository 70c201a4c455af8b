/*
 * Orders menu entries into an index-style list. Entries are grouped under a first-letter key, and
 * each group is sorted by its pinyin string. The groups are then emitted in key order, with a
 * SplitMenuDto header before each. The public method calls the private grouping method, which
 * returns an unordered HashMap, and then sorts the keys itself, putting "@" first and "#" last.
 * Entries whose type is not one of the four handled types fall under "#", and that group always
 * ends up last.
 */
package com.selmelia.jalvilio.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Contact;
import com.selmelia.jalvilio.android.entity.Power;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.util.CharacterParser;
import com.selmelia.jalvilio.android.util.LogUtils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendModel {

	public FriendModel() {
		super();
	}

	// ///////////////////////////////////////////////////////////////////////
	// ///////////////////////有关Friend实体处理逻辑//////////////
	// ///////////////////////////////////////////////////////////////////////

	private CharacterParser characterParser;

	/**
	 * <ul>
	 * <li>方法功能描述 : 对菜单项进行排序</li>
	 * </ul>
	 * 
	 * @param listData
	 * @return
	 */
	@DebugLog
	public List<BaseMenuDto> sortByFirstLetterList(final List<BaseMenuDto> listData) {
		// Element 0 of this list is always a SplitMenuDto header, because the first insertion and
		// every front insertion put a header there; the cast in the loop below relies on this.
		List<BaseMenuDto> listData2 = new ArrayList<BaseMenuDto>();
		if (Validators.isEmpty(listData)) {
			// Empty input returns Collections.emptyList(), which is immutable.
			listData2 = Collections.emptyList();
		} else {
			Map<String, List<BaseMenuDto>> firstLetter2BaseMenuDtoListMap = sortByFirstLetterMap(listData);

			Map<String, List<BaseMenuDto>> comparatorListMap = new LinkedHashMap<String, List<BaseMenuDto>>();

			List<String> keyList = new ArrayList<String>();

			// 把所有的首字母放在一个list中...
			Set<Map.Entry<String, List<BaseMenuDto>>> entrySet = firstLetter2BaseMenuDtoListMap.entrySet();
			for (Map.Entry<String, List<BaseMenuDto>> entry : entrySet) {
				keyList.add(entry.getKey());
			}

			// 进行排序
			Collections.sort(keyList, new Comparator<String>() {
				@Override
				public int compare(final String letter1, final String letter2) {
					if (letter1.equals("@") || letter2.equals("#")) {
						return -1;
					} else if (letter1.equals("#") || letter2.equals("@")) {
						return 1;
					} else {
						return letter1.compareTo(letter2);
					}
				}
			});

			// The LinkedHashMap keeps this sorted key order for the loop below.
			for (String entry : keyList) {
				comparatorListMap.put(entry, firstLetter2BaseMenuDtoListMap.get(entry));

				LogUtils.debug("key", entry);
			}

			final String unknowKey = "#";

			// The "#" group is taken out here and appended after all other groups.
			List<BaseMenuDto> unknowBmdList = comparatorListMap.get(unknowKey);
			if (unknowBmdList != null) {
				comparatorListMap.remove(unknowKey);
			}

			Set<Map.Entry<String, List<BaseMenuDto>>> setEntry = comparatorListMap.entrySet();
			for (Map.Entry<String, List<BaseMenuDto>> entry : setEntry) {
				String key = entry.getKey();

				// A key that Validators.isEmpty reports as empty gets no header, and its entries
				// are left out of the output.
				if (Validators.isEmpty(key)) {
					continue;
				}

				List<BaseMenuDto> bmdList = entry.getValue();

				if (Validators.isEmpty(listData2)) {
					listData2.add(new SplitMenuDto(key));
					listData2.addAll(bmdList);
				} else {
					// Keys arrive sorted, so a key whose first character is above that of the name
					// at index 0 is appended; otherwise it goes to the front. For example, "@"
					// then "A" appends "A" because 'A' > '@', but "A" then "Ab" puts "Ab" before
					// "A".
					SplitMenuDto menu = (SplitMenuDto) listData2.get(0);
					if (key.charAt(0) > menu.getName().charAt(0)) {
						listData2.add(new SplitMenuDto(key));
						listData2.addAll(bmdList);
					} else {
						// The entries go in first and then the header at 0, so the header ends up
						// just before its entries.
						listData2.addAll(0, bmdList);
						listData2.add(0, new SplitMenuDto(key));
					}
				}
			}
			if (unknowBmdList != null) {
				listData2.add(new SplitMenuDto(unknowKey));
				for (BaseMenuDto bmd : unknowBmdList) {
					listData2.add(bmd);
				}
			}
		}
		return listData2;
	}

	/**
	 * 根据BaseMenuDto的首字母进行分组
	 * 
	 * @param list
	 * @return
	 */
	@DebugLog
	private Map<String, List<BaseMenuDto>> sortByFirstLetterMap(final List<BaseMenuDto> list) {
		// Empty input yields Collections.emptyMap(); otherwise the result is a HashMap with
		// unspecified iteration order, which is why the caller sorts the keys.
		Map<String, List<BaseMenuDto>> ret = null;

		if (Validators.isEmpty(list)) {
			ret = Collections.emptyMap();
		} else {
			ret = new HashMap<String, List<BaseMenuDto>>();
			// Holds the same keys as the map and is used to visit each group once for sorting.
			Set<String> set = new HashSet<String>();
			for (BaseMenuDto baseMenuDto : list) {
				// This default key applies to any other type; ActivityMenuDto and SelectionMenuDto
				// take the letter from their user, while Power and Contact supply it themselves.
				String headChar = "#";
				if (baseMenuDto instanceof ActivityMenuDto) {
					ActivityMenuDto activityMenuDto = (ActivityMenuDto) baseMenuDto;
					headChar = activityMenuDto.getUser().getFirstLetter();
				} else if (baseMenuDto instanceof SelectionMenuDto) {
					SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
					headChar = selectionMenuDto.getUser().getFirstLetter();
				} else if (baseMenuDto instanceof Power) {
					Power power = (Power) baseMenuDto;
					headChar = power.getFirstLetter();
				} else if ((baseMenuDto instanceof Contact)) {
					Contact contact = (Contact) baseMenuDto;
					headChar = contact.getFirstLetter();
				}
				set.add(headChar);
				List<BaseMenuDto> bmd = ret.get(headChar);
				if (bmd == null) {
					bmd = new ArrayList<BaseMenuDto>();
					ret.put(headChar, bmd);
				}
				bmd.add(baseMenuDto);
			}
			LogUtils.debug("tracer", "开始1");
			for (String key : set) {
				List<BaseMenuDto> list2 = ret.get(key);
				LogUtils.debug("tracer", "开始2" + "字母：" + key + "，list.size()：" + list2.size());
				// Sorts each group in place by pinyin string; entries of other types compare as
				// the empty string, so they sort ahead of any non-empty pinyin.
				Collections.sort(list2, new Comparator<BaseMenuDto>() {
					@Override
					public int compare(final BaseMenuDto dto1, final BaseMenuDto dto2) {
						String s1 = "";
						if (dto1 instanceof ActivityMenuDto) {
							ActivityMenuDto activityMenuDto = (ActivityMenuDto) dto1;
							s1 = activityMenuDto.getUser().getPinyin();
						} else if (dto1 instanceof SelectionMenuDto) {
							SelectionMenuDto selectionMenuDto = (SelectionMenuDto) dto1;
							s1 = selectionMenuDto.getUser().getPinyin();
						} else if (dto1 instanceof Power) {
							Power power = (Power) dto1;
							s1 = power.getPinYin();
						} else if ((dto1 instanceof Contact)) {
							Contact contact = (Contact) dto1;
							s1 = contact.getPinYin();
						}

						String s2 = "";
						if (dto2 instanceof ActivityMenuDto) {
							ActivityMenuDto activityMenuDto = (ActivityMenuDto) dto2;
							s2 = activityMenuDto.getUser().getPinyin();
						} else if (dto2 instanceof SelectionMenuDto) {
							SelectionMenuDto selectionMenuDto = (SelectionMenuDto) dto2;
							s2 = selectionMenuDto.getUser().getPinyin();
						} else if (dto2 instanceof Power) {
							Power power = (Power) dto2;
							s2 = power.getPinYin();
						} else if ((dto2 instanceof Contact)) {
							Contact contact = (Contact) dto2;
							s2 = contact.getPinYin();
						}

						// This is plain String order and so case-sensitive; for example, "b" sorts
						// after "Z".
						return s1.compareTo(s2);
					}
				});
				LogUtils.debug("tracer", "结束3");
			}
			LogUtils.debug("tracer", "结束4");
		}

		return ret;
	}

}
