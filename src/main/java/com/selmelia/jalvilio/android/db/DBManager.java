/*
 * Holds one DAO object per local table or feature area in private static fields and hands each out
 * through a static getter, so every caller shares the same instance instead of building its own.
 * All instances are built eagerly, in field declaration order, when the class is first
 * initialized. The fields are assigned only at their declarations, so no getter ever returns a
 * replaced or null object. The class has no instance state and needs no setup call; callers reach
 * a DAO just by calling its getter.
 */
package com.selmelia.jalvilio.android.db;

import com.selmelia.jalvilio.android.db.chat.MsgDetailDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgDetailSubDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupAddedDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupAtDao;
import com.selmelia.jalvilio.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.jalvilio.android.db.sysandappnotice.NoticeCategoryDaoAdapter;
import com.selmelia.jalvilio.android.db.sysandappnotice.NoticeCategoryMsgDetailDaoAdapter;
import com.selmelia.jalvilio.android.db.sysandappnotice.NoticeCategoryTempleteDaoAdapter;

public class DBManager {
    
    
    /**
     * Because construction happens in the static initializer, an exception from any constructor
     * here makes the whole class fail to initialize, so every getter becomes unusable, not just
     * the matching one.
     */
    private static AppstoreConfigDaoAdapter configDaoAdapter = new AppstoreConfigDaoAdapter();

    private static HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = new HomePageMsgListDaoAdapter();

    private static EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();

    /**
     * Chat DAOs such as this one are imported from the chat subpackage; most of the others share
     * this package.
     */
    private static MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();

    private static MsgGroupAtDao msgGroupAtDao = new MsgGroupAtDao();

    private static MsgDetailSubDaoAdapter msgDetailSubDaoAdapter = new MsgDetailSubDaoAdapter();

    private static WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

    private static SubscriptionDaoAdapter subscriptionDaoAdapter = new SubscriptionDaoAdapter();

    private static SubMsgDetailDaoAdapter subMsgDetailDaoAdapter = new SubMsgDetailDaoAdapter();

    private static MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();

    private static AttendanceHistoryAdapter attendanceHistoryAdapter = new AttendanceHistoryAdapter();

    private static FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();

    private static FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter();

    private static LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter();

    private static MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();

    private static MsgGroupAddedDaoAdapter msgGroupAddedDaoAdapter = new MsgGroupAddedDaoAdapter();

    private static GroupMessageDaoAdapter groupMessageDaoAdapter = new GroupMessageDaoAdapter();
    
    private static GroupShareDaoAdapter groupShareDaoAdapter = new GroupShareDaoAdapter();
    
    private static NewFriendDao newFriendDao = new NewFriendDao();

    private static LearningCircleDao learningCircleDao = new LearningCircleDao();

    private static LearningMessageDao learningMessageDao = new LearningMessageDao();
    
    private static LearningUserCenterDao learningUserCenterDao = new LearningUserCenterDao();

    
    private static SchoolNoticeDaoAdapter schoolNoticeDaoAdapter = new SchoolNoticeDaoAdapter();
    private static SubMenuDaoAdapter subMenuDaoAdapter = new SubMenuDaoAdapter();
    private static StartDataDaoAdapter startDataDaoAdapter = new StartDataDaoAdapter();
    private static SchoolLaunchDao schoolLaunchDao = new SchoolLaunchDao();
    /**
     * The three notice category DAOs are imported from the sysandappnotice subpackage and are
     * built next to each other here.
     */
    private static NoticeCategoryDaoAdapter noticeCategoryDaoAdapter = new NoticeCategoryDaoAdapter();
    private static NoticeCategoryTempleteDaoAdapter noticeCategoryTempleteDaoAdapter = new NoticeCategoryTempleteDaoAdapter();
    private static NoticeCategoryMsgDetailDaoAdapter noticeCategoryMsgDetailDaoAdapter = new NoticeCategoryMsgDetailDaoAdapter();
    
    private static StudyBaoFastDao studyBaoFastDao = new StudyBaoFastDao();
    private static AppCategoryDao appCategoryDao = new AppCategoryDao();
    private static ClazzDaoAdapter clazzDaoAdapter = new ClazzDaoAdapter();
    /**
     * The field name ends in Adapter while its type is ContactClassMemberDao; the matching getter
     * keeps the field's naming.
     */
    private static ContactClassMemberDao contactClassMemberDaoAdapter = new ContactClassMemberDao();
    private static ContactSchoolMemberDao contactSchoolMemberDaoAdapter = new ContactSchoolMemberDao();
    private static GraduatedClazzDao graduatedClazzDaoAdapter = new GraduatedClazzDao();
    private static CircleListDao circleListDao = new CircleListDao();
    private static CircleShareDao circleShareDao = new CircleShareDao();
    private static CircleInfoDao circleInfoDao = new CircleInfoDao();
    private static CircleMemberDao circleMemberDao = new CircleMemberDao();
    /**
     * The circle DAOs are created together here and are handed out by their own getters at the end
     * of the class.
     */
    private static CircleMessageDao circleMessageDao = new CircleMessageDao();
    
    private static MyClazzInfoDao myClazzInfoDao = new MyClazzInfoDao();
    
    private static MyClazzListDao myClazzListDao = new MyClazzListDao();
    
    private static MyClazzListVersionDao myClazzListVersionDao = new MyClazzListVersionDao();
    
    private static MyChildListDao myChildListDao = new MyChildListDao();
    
    private static MyChildInClassDao myChildInClassDao = new MyChildInClassDao();
    
    private static MyChildInfoDao myChildInfoDao = new MyChildInfoDao();
    
    private static CollectShareDao collectShareDao = new CollectShareDao();
    
    private static UserInfoDao userInfoDao = new UserInfoDao();
    
    private static NameRemarkDao nameRemarkDao = new NameRemarkDao();

    /**
     * Returns the instance created when the class was initialized; repeated calls return the same
     * object.
     */
    public static NameRemarkDao getNameRemarkDao() {
        return nameRemarkDao;
    }

    /**
     * Nothing in this class resets or rebuilds the DAO, so it lives as long as the loaded class.
     */
    public static UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public static CollectShareDao getCollectShareDao() {
        return collectShareDao;
    }
    
    public static MyClazzListVersionDao getMyClazzListVersionDao() {
        return myClazzListVersionDao;
    }
    
    public static MyChildInClassDao getMyChildInClassDao() {
            return myChildInClassDao;
        }

    public static MyChildInfoDao getMyChildInfoDao() {
        return myChildInfoDao;
    }

    public static MyChildListDao getMyChildListDao() {
        return myChildListDao;
    }

    public static MyClazzListDao getMyClazzListDao() {
        return myClazzListDao;
    }

    public static MyClazzInfoDao getMyClazzInfoDao() {
        return myClazzInfoDao;
    }

    public static GraduatedClazzDao getGraduatedClazzDaoAdapter() {
        return graduatedClazzDaoAdapter;
    }

    /**
     * The getter name drops the Appstore prefix of its type; it returns the
     * AppstoreConfigDaoAdapter held in configDaoAdapter.
     */
    public static AppstoreConfigDaoAdapter getConfigDaoAdapter() {
        return configDaoAdapter;
    }

    public static HomePageMsgListDaoAdapter getHomePageMsgListDaoAdapter() {
        return homePageMsgListDaoAdapter;
    }

    public static EtohUserDaoAdapter getEtohUserDaoAdapter() {
        return etohUserDaoAdapter;
    }

    public static MsgDetailDaoAdapter getMsgDetailDaoAdapter() {
        return msgDetailDaoAdapter;
    }

    public static MsgDetailSubDaoAdapter getMsgDetailSubDaoAdapter() {
        return msgDetailSubDaoAdapter;
    }

    /**
     * Returns the MsgGroupAtDao from the chat subpackage, the only type imported from there
     * without the Adapter suffix.
     */
    public static MsgGroupAtDao getMsgGroupAtDao() {
        return msgGroupAtDao;
    }

    public static WebsiteConfigDaoAdapter getWebsiteConfigDaoAdapter() {
        return websiteConfigDaoAdapter;
    }

    public static SubscriptionDaoAdapter getSubscriptionDaoAdapter() {
        return subscriptionDaoAdapter;
    }

    public static SubMsgDetailDaoAdapter getSubMsgDetailDaoAdapter() {
        return subMsgDetailDaoAdapter;
    }

    public static MsgGroupMemberDaoAdapter getMsgGroupMemberDaoAdapter() {
        return msgGroupMemberDaoAdapter;
    }

    public static AttendanceHistoryAdapter getAttendanceHistoryAdapter() {
        return attendanceHistoryAdapter;
    }

    public static FriendDaoAdapter getFriendDaoAdapter() {
        return friendDaoAdapter;
    }

    public static FriendRequestDaoAdapter getFriendRequestDaoAdapter() {
        return friendRequestDaoAdapter;
    }

    public static LoginUserDaoAdapter getLoginUserDaoAdapter() {
        return loginUserDaoAdapter;
    }

    public static MsgGroupDaoAdapter getMsgGroupDaoAdapter() {
        return msgGroupDaoAdapter;
    }

    public static MsgGroupAddedDaoAdapter getMsgGroupAddedDaoAdapter() {
        return msgGroupAddedDaoAdapter;
    }

    public static GroupMessageDaoAdapter getGroupMessageDaoAdapter() {
        return groupMessageDaoAdapter;
    }
    
    public static GroupShareDaoAdapter getGroupShareDaoAdapter() {
        return groupShareDaoAdapter;
    }

    public static NewFriendDao getNewFriendDao() {
        return newFriendDao;
    }

    public static LearningCircleDao getLearningCircleDao() {
        return learningCircleDao;
    }

    public static LearningMessageDao getLearningMessageDao() {
        return learningMessageDao;
    }
    
    public static LearningUserCenterDao getLearningUserCenterDao() {
        return learningUserCenterDao;
    }

    /**
     * Like every getter here, this returns the field directly, with no lazy creation or null
     * check.
     */
    public static SchoolNoticeDaoAdapter getSchoolNoticeDaoAdapter() {
        return schoolNoticeDaoAdapter;
    }

    public static SubMenuDaoAdapter getSubMenuDaoAdapter() {
        return subMenuDaoAdapter;
    }

    public static StartDataDaoAdapter getStartDataDaoAdapter() {
        return startDataDaoAdapter;
    }
    
    public static SchoolLaunchDao getSchoolLaunchDao() {
        return schoolLaunchDao;
    }

    public static NoticeCategoryDaoAdapter getNoticeCategoryDaoAdapter() {
        return noticeCategoryDaoAdapter;
    }

    public static NoticeCategoryTempleteDaoAdapter getNoticeCategoryTempleteDaoAdapter() {
        return noticeCategoryTempleteDaoAdapter;
    }

    public static NoticeCategoryMsgDetailDaoAdapter getNoticeCategoryMsgDetailDaoAdapter() {
        return noticeCategoryMsgDetailDaoAdapter;
    }

    public static StudyBaoFastDao getStudyBaoFastDao() {
        return studyBaoFastDao;
    }
  
    public static AppCategoryDao getAppCategoryDao() {
        return appCategoryDao;
    }
    
    public static ClazzDaoAdapter getClazzDaoAdapter() {
        return clazzDaoAdapter;
    }

    public static ContactClassMemberDao getContactClassMemberDaoAdapter() {
        return contactClassMemberDaoAdapter;
    }

    /**
     * Returns the shared ContactSchoolMemberDao from this package; despite the Adapter suffix in
     * the getter name, the returned type is that DAO class.
     */
    public static ContactSchoolMemberDao getContactSchoolMemberDaoAdapter() {
        return contactSchoolMemberDaoAdapter;
    }

    public static CircleListDao getCircleListDao() {
        return circleListDao;
    }

    public static CircleShareDao getCircleShareDao() {
        return circleShareDao;
    }

    public static CircleInfoDao getCircleInfoDao() {
        return circleInfoDao;
    }

    public static CircleMemberDao getCircleMemberDao() {
        return circleMemberDao;
    }

    /**
     * Last getter; a new DAO needs both a static field above and a getter here, since nothing else
     * in this class creates or registers instances.
     */
    public static CircleMessageDao getCircleMessageDao() {
        return circleMessageDao;
    }

}
