/*
 * Static helpers for the address book screens. The two search methods walk the logged-in user's
 * schools or classes, query locally stored contacts for the search words only where a per-school
 * or per-class loaded flag in NoticeDB is set, and append a header row plus one row per match to
 * the caller's result list. Entries whose data is not loaded go to a separate list so the caller
 * can prompt for loading. The convert methods turn stored contacts into selectable rows in
 * multi-choice mode or into rows that open UserInfoActivity. The last two methods map departments
 * and users into ContactSchoolMember records owned by a given user.
 */
package com.selmelia.jalvilio.android.util;

import android.os.Bundle;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.activity.AddressBookClassActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.ActivityClazzMenuDto;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.ContactClassMember;
import com.selmelia.jalvilio.android.entity.ContactSchoolMember;
import com.selmelia.jalvilio.android.entity.Department;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressBookUtils {

	/**
	 * 是否没有数据
	 */
	public static Boolean isNoData(SchoolContactElement sce) {
		// A null element or null department list counts as no data; otherwise departments and
		// users are summed, so 0 departments plus 3 users gives 3 and returns false.
		if (sce == null || sce.getDeptList() == null) {
			return true;
		}
		int size = sce.getDeptList().size() + sce.getUserList().size();
		// 集合为空
		if (size <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void doSchoolSearch(List<BaseMenuDto> resultList, List<BaseMenuDto> noDataList, String words, boolean isMulChoose, NoticeDB db,
			LoginedUser loginedUser) {
		// 在联系人表中搜索,需要拿到所有的学校下面的联系人信息，然后进行搜素
		List<SchoolContactElement> schools = loginedUser.getSchoolContactList();
		if (!Validators.isEmpty(schools)) {
			for (SchoolContactElement school : schools) {
				// The flag key is derived from each school id, so every school's local data is
				// checked independently.
				String key = PreferenceConstants.getSchoolLocalDataLoaded(school.getSchoolId());
				if (db.getBooleanValue(key)) {
					// 本地在联系人信息
					List<ContactSchoolMember> members = DBManager.getContactSchoolMemberDaoAdapter().findSchoolMemberByKey(
							loginedUser.getUserId(), school.getSchoolId(), words);
					// Schools with no matches add nothing, not even their header row.
					if (members.size() > 0) {
						List<BaseMenuDto> oneResult = convertSchoolItem(members, isMulChoose);
						// A SplitMenuDto header carrying the school's view name precedes that
						// school's matches, so results stay grouped by school in list order.
						resultList.add(new SplitMenuDto(school.getViewName()));
						resultList.addAll(oneResult);
					}
				} else {
					// 未加载本地数据,需要提示
					noDataList.add(school);
				}
			}
		}
	}
	
	public static void doClassSearch(List<BaseMenuDto> resultList, List<BaseMenuDto> noDataList, String words, boolean isMulChoose, NoticeDB db,
			LoginedUser loginedUser) {
		// 班级搜索
		List<Clazz> classs = loginedUser.getClassList();
		if (!Validators.isEmpty(classs)) {
			for (Clazz clazz : classs) {
				String key = PreferenceConstants.getClassLocalDataLoaded(clazz.getId());
				if (db.getBooleanValue(key)) {
					// 获取到此班级的联系人列表,获取符合要求的联系人
					List<ContactClassMember> members = DBManager.getContactClassMemberDaoAdapter().findClassMemberByKey(
							loginedUser.getUserId(), clazz.getId(), words);
					if (members.size() > 0) {
						List<BaseMenuDto> oneResult = convertClassItem(members, isMulChoose);
						resultList.add(new SplitMenuDto(clazz.getName()));
						resultList.addAll(oneResult);
					}
				} else {
					// Unloaded classes become rows that open AddressBookClassActivity with the
					// class under "txl.clazz", whereas unloaded schools are added to the list as
					// they are.
					Bundle bundle = new Bundle();
					bundle.putSerializable("txl.clazz", clazz);
					noDataList.add(new ActivityClazzMenuDto(clazz, AddressBookClassActivity.class, bundle));
				}
			}

		}
	}

	public static List<BaseMenuDto> convertSchoolItem(List<ContactSchoolMember> members, boolean isMulChoose) {
		List<BaseMenuDto> menuDtos = new ArrayList<BaseMenuDto>();
		for (ContactSchoolMember member : members) {
			// Multi-choice mode yields selection rows; otherwise each row carries the user under
			// "userinfo" so tapping it opens UserInfoActivity.
			if (isMulChoose) {
				menuDtos.add(new SelectionMenuDto(member.toEtohUser()));
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("userinfo", member.toEtohUser());
				menuDtos.add(new ActivityMenuDto(member.toEtohUser(), UserInfoActivity.class, bundle));
			}
		}
		return menuDtos;
	}

	public static List<BaseMenuDto> convertClassItem(List<ContactClassMember> classMembers, boolean isMulChoose) {
		List<BaseMenuDto> menuDtos = new ArrayList<BaseMenuDto>();
		for (ContactClassMember classMember : classMembers) {
			Bundle bundle = new Bundle();
			// Converted once and shared by the row and its bundle.
			EtohUser etohUser = classMember.toEtohUser();
			if (isMulChoose) {
				menuDtos.add(new SelectionMenuDto(etohUser));
			} else {
				// 不能选择人的时候，点击访问个人空间信息
				bundle.putSerializable("userinfo", etohUser);
				menuDtos.add(new ActivityMenuDto(etohUser, UserInfoActivity.class, bundle));
			}
		}
		return menuDtos;
	}
	
	/**
	 * Each department becomes a child-bearing entry whose deptId is the parent deptID passed in
	 * and whose itemId is the department's own id, so the list describes the contents of that
	 * parent.
	 */
	public static List<ContactSchoolMember> departmentToContactSchoolMemberList(List<Department> deptList, String deptID, String userId, String schoolId) {
		List<ContactSchoolMember> schoolMemberList = new ArrayList<ContactSchoolMember>();
		for (int j = 0; j < deptList.size(); j++) {
			Department dept = deptList.get(j);
			ContactSchoolMember schoolMember = new ContactSchoolMember();
			schoolMember.setOwnerUserId(userId);
			schoolMember.setSchoolId(schoolId);
			schoolMember.setDeptId(deptID);
			schoolMember.setItemId(dept.getDeptId());
			schoolMember.setItemName(dept.getDeptName());
			schoolMember.setHasChild(true);
			schoolMemberList.add(schoolMember);
		}
		return schoolMemberList;
	}
	
	public static List<ContactSchoolMember> etohUserListToContactSchoolMemberList(List<EtohUser> etohUserList, String deptID, String userId, String schoolId) {
		List<ContactSchoolMember> schoolMemberList = new ArrayList<ContactSchoolMember>();
		for (int j = 0; j < etohUserList.size(); j++) {
			EtohUser etohUser = etohUserList.get(j);
			ContactSchoolMember schoolMember = new ContactSchoolMember();
			schoolMember.setOwnerUserId(userId);
			schoolMember.setSchoolId(schoolId);
			schoolMember.setDeptId(deptID);
			schoolMember.setItemId(etohUser.getUserId());
			schoolMember.setItemName(etohUser.getName());
			schoolMember.setHeadUrl(etohUser.getHeadIconUrl());
			// Users are leaf entries, unlike departments, and also carry their head icon URL and a
			// display name.
			schoolMember.setHasChild(false);
			// A remark name the owner set for this contact wins; a null or empty result falls back
			// to the real name, so a contact without a remark shows its own name.
			String nickName = RemarkNameUtil.getShowName(userId, etohUser.getUserId(), etohUser.getName());
			if (nickName == null || nickName.equals("")) {
				nickName = etohUser.getName();
			}
			schoolMember.setShowName(nickName);
			schoolMemberList.add(schoolMember);
		}
		return schoolMemberList;
	}
}
