/*
 * Models one node of an exam paper. Gson fills the annotated fields from snake_case JSON, and the
 * child list nests further TestPaperEntity nodes, so a whole paper arrives as a tree whose nodes
 * may also carry the PagerEntity and the preload URL lists. The unannotated fields hold links to
 * other nodes of the same tree and display flags; Gson would fill them only from keys matching
 * their exact names. Between Android components the node travels as a Parcelable: the Parcel
 * constructor and writeToParcel walk one fixed field sequence and recurse into child and the other
 * nested nodes.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Only fields in the parcel sequence cross a parcel boundary. categoryFlag, addViewFlag and the
 * bigQuestion, 171, 173, 174, 106 and 161 links, among others, come back as 0, false or null after
 * unparcelling.
 */
public class TestPaperEntity implements Parcelable {
    @SerializedName("id") public String id;
    @SerializedName("created") public String created;
    @SerializedName("supid") public int supid;
    @SerializedName("level") public int level;
    @SerializedName("pid") public String pid;
    @SerializedName("pager_id") public String pagerId;
    @SerializedName("category") public int category;
    /** sub-kind of the category (e.g. 1607691, 171020, 174769); "category_flag" */
    @SerializedName("category_flag") public int categoryFlag;
    @SerializedName("module_id") public int moduleId;
    @SerializedName("area_type") public int areaType;
    @SerializedName("is_pager") public int isPager;
    /** 0=不可播放 */
    @SerializedName("page_flag") public int pageFlag;
    /** 1=小结标题可播放 */
    @SerializedName("flag") public String flag;
    /** 单选小题 */
    @SerializedName("astring") public String astring = "";
    @SerializedName("sense") public String sense;
    @SerializedName("sound_eng_pieces") public String soundEngPieces;
    @SerializedName("sound_eng") public String soundEng;
    @SerializedName("pic") public String pic;
    /**
     * This raw answer string is the only field Gson fills from the answer key. The answers and
     * answero fields share that key but are transient, and Gson skips transient fields by default.
     * Parcel ignores the transient modifier, though, so both lists are still parcelled.
     */
    @SerializedName("answer") public String answer;
    /** 单选答案选项 */
    @SerializedName("answer") public transient List<String> answers;
    /** 字典答案选项 */
    @SerializedName("answer") public transient List<AnswersEntity> answero;
    /**
     * Score is kept as text here, unlike the int in FinalTPEntity. Code that adds scores must
     * parse it and cope with null.
     */
    @SerializedName("score") public String score;
    @SerializedName("explained") public String explained;
    /** 设置标题(1-单选,2-大题标题) */
    @SerializedName("stitle_type") public int stitleType;
    /**
     * Follows the same pattern as answer: Gson fills this string from skey_point and skips the
     * transient skeyPoints list that shares the key, but the list is still parcelled.
     */
    @SerializedName("skey_point") public String skeyPoint;
    /** 字典Keypoint选项 */
    @SerializedName("skey_point") public transient List<AnswersEntity> skeyPoints;
    /**
     * The timing values are doubles, so fractional values from the JSON are kept. They are
     * parcelled with writeDouble at matching positions.
     */
    @SerializedName("wait_time") public double waitTime;
    @SerializedName("answer_time") public double answerTime;
    @SerializedName("speriod_time") public String speriodTime;
    @SerializedName("playnumber") public int playnumber;
    @SerializedName("playtime") public double playtime;
    /** 是否显示(1-显示,2-不显示) */
    @SerializedName("display") public int display;

    /** 16文件表中的url */
    @SerializedName("eng_url") public String engUrl;
    /** 16文件表中的url */
    @SerializedName("sound_eng_url") public String soundEngUrl;
    /** 16文件表中的url */
    @SerializedName("eng_pieces_url") public String engPiecesUrl;
    /** 16文件表中的url */
    @SerializedName("pic_url") public String picUrl;

    @SerializedName("engine_text") public String engineText;
    /** 别名 */
    @SerializedName("answerStr") public String answerStr;

    /** 子类 */
    @SerializedName("child") public List<TestPaperEntity> child;
    /** 预加载列表 */
    @SerializedName("prepare_load_list") public PrepareLoadListEntity prepareLoadList;
    /** 试卷 */
    @SerializedName("pager") public PagerEntity pager;

    /** 是否添加了View 内部小标题使用 */
    public boolean addViewFlag;
    /** 内部小标题 */
    public TestPaperEntity sectionStr;

    /** 大题描述 */
    public TestPaperEntity description;

    /** 图形描述小题 */
    public TestPaperEntity bigQuestion;


    /** 121大题描述 */
    public TestPaperEntity bigQuestionDes;
    /** 142,161大题描述 */
    public TestPaperEntity bigQuestionDes2;
    /** 北京141大题描述 */
    public TestPaperEntity bigQuestionDesBeijin;
    /** 症状描述小题 */
    public TestPaperEntity questionFor174;
    /** 提示语 */
    public TestPaperEntity promptFor174;
    /** 答案句小题 */
    public TestPaperEntity originalFor174;
    /** 对话句小题 */
    public TestPaperEntity dialogueFor171;
    /** 列表第一个大题，不单独显示， 与dialogueFor171合并 */
    public List<TestPaperEntity> questionFor171;
    /** 列表小题（1.2.3） */
    public List<TestPaperEntity> questionFor173;
    /** 详情指令 */
    public TestPaperEntity promptFor173;
    /** 描述 */
    public String describeTitle = "";
    /** 161描述 子级 */
    public List<TestPaperEntity> describeChilds;
    /** 173提示语 子级 */
    public List<TestPaperEntity> promptChilds;
    /** 是否走161106复述逻辑 */
    public TestPaperEntity audioQuestionDesFor106;
    /** 是否走161106复述逻辑 */
    public List<TestPaperEntity> questionDesFor161;
    /** 是否可播放 是否第一次播放 */
    public boolean isPlayer;

    /**
     * Reads 46 values in the order writeToParcel writes them. A change on one side must be
     * mirrored at the same position on the other, or every later field is misread.
     */
    protected TestPaperEntity(Parcel in) {
        this.id = in.readString();
        this.created = in.readString();
        this.supid = in.readInt();
        this.level = in.readInt();
        this.pid = in.readString();
        this.pagerId = in.readString();
        this.category = in.readInt();
        this.moduleId = in.readInt();
        this.areaType = in.readInt();
        this.isPager = in.readInt();
        this.pageFlag = in.readInt();
        this.flag = in.readString();
        // Replaces the empty-string default of astring, so a null written by the sender arrives as
        // null here.
        this.astring = in.readString();
        this.sense = in.readString();
        this.soundEngPieces = in.readString();
        this.soundEng = in.readString();
        this.pic = in.readString();
        this.answer = in.readString();
        // The list factories used for answers, answero and skeyPoints return null when a null list
        // was written, so null and empty stay distinct.
        this.answers = in.createStringArrayList();
        this.answero = in.createTypedArrayList(AnswersEntity.CREATOR);
        this.score = in.readString();
        this.explained = in.readString();
        this.stitleType = in.readInt();
        this.skeyPoint = in.readString();
        this.skeyPoints = in.createTypedArrayList(AnswersEntity.CREATOR);
        this.waitTime = in.readDouble();
        this.answerTime = in.readDouble();
        this.speriodTime = in.readString();
        this.playnumber = in.readInt();
        this.playtime = in.readDouble();
        this.display = in.readInt();
        this.engUrl = in.readString();
        this.soundEngUrl = in.readString();
        this.engPiecesUrl = in.readString();
        this.picUrl = in.readString();
        this.engineText = in.readString();
        this.answerStr = in.readString();
        // Calls CREATOR for each child, which rebuilds the whole subtree below this node. Large
        // trees produce large parcels, and Binder transactions have a size limit.
        this.child = in.createTypedArrayList(TestPaperEntity.CREATOR);
        this.prepareLoadList = in.readParcelable(PrepareLoadListEntity.class.getClassLoader());
        this.pager = in.readParcelable(PagerEntity.class.getClassLoader());
        // sectionStr and description are full TestPaperEntity nodes read back through
        // writeParcelable's class-name scheme. These links must not lead back to an ancestor, or
        // writing would recurse without end.
        this.sectionStr = in.readParcelable(TestPaperEntity.class.getClassLoader());
        this.description = in.readParcelable(TestPaperEntity.class.getClassLoader());
        // Replaces the empty-string default of describeTitle, so a null written by the sender
        // arrives as null here.
        this.describeTitle = in.readString();
        this.describeChilds = in.createTypedArrayList(TestPaperEntity.CREATOR);
        this.promptChilds = in.createTypedArrayList(TestPaperEntity.CREATOR);
        // The flag is read back from one byte; any nonzero value means true.
        this.isPlayer = in.readByte() != 0;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Follows declaration order for the JSON fields (without categoryFlag), then appends
     * sectionStr, description, describeTitle, describeChilds, promptChilds and isPlayer after
     * pager.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.created);
        dest.writeInt(this.supid);
        dest.writeInt(this.level);
        dest.writeString(this.pid);
        dest.writeString(this.pagerId);
        dest.writeInt(this.category);
        dest.writeInt(this.moduleId);
        dest.writeInt(this.areaType);
        dest.writeInt(this.isPager);
        dest.writeInt(this.pageFlag);
        dest.writeString(this.flag);
        dest.writeString(this.astring);
        dest.writeString(this.sense);
        dest.writeString(this.soundEngPieces);
        dest.writeString(this.soundEng);
        dest.writeString(this.pic);
        dest.writeString(this.answer);
        dest.writeStringList(this.answers);
        dest.writeTypedList(this.answero);
        dest.writeString(this.score);
        dest.writeString(this.explained);
        dest.writeInt(this.stitleType);
        dest.writeString(this.skeyPoint);
        dest.writeTypedList(this.skeyPoints);
        dest.writeDouble(this.waitTime);
        dest.writeDouble(this.answerTime);
        dest.writeString(this.speriodTime);
        dest.writeInt(this.playnumber);
        dest.writeDouble(this.playtime);
        dest.writeInt(this.display);
        dest.writeString(this.engUrl);
        dest.writeString(this.soundEngUrl);
        dest.writeString(this.engPiecesUrl);
        dest.writeString(this.picUrl);
        dest.writeString(this.engineText);
        dest.writeString(this.answerStr);
        // writeTypedList calls each child's own writeToParcel, so this single call serialises the
        // entire subtree.
        dest.writeTypedList(this.child);
        // Nested objects go through writeParcelable, which stores the class name first and writes
        // a null marker when the field is null.
        dest.writeParcelable(this.prepareLoadList, flags);
        dest.writeParcelable(this.pager, flags);
        dest.writeParcelable(this.sectionStr, flags);
        dest.writeParcelable(this.description, flags);
        dest.writeString(this.describeTitle);
        dest.writeTypedList(this.describeChilds);
        dest.writeTypedList(this.promptChilds);
        dest.writeByte(this.isPlayer ? (byte) 1 : (byte) 0);
    }

    /**
     * Gson can build the object through this constructor, so astring and describeTitle default to
     * empty strings when their keys are absent from the JSON.
     */
    public TestPaperEntity() {
    }

    /**
     * The constructor also uses CREATOR for child, describeChilds and promptChilds, which is how
     * nested lists of this same type are rebuilt.
     */
    public static final Parcelable.Creator<TestPaperEntity> CREATOR = new Parcelable.Creator<TestPaperEntity>() {
        @Override public TestPaperEntity createFromParcel(Parcel source) {
            return new TestPaperEntity(source);
        }

        @Override public TestPaperEntity[] newArray(int size) {
            return new TestPaperEntity[size];
        }
    };

    /**
     * Prints only the id, so logging a node does not dump its whole subtree.
     */
    @Override public String toString() {
        return "TestPaperEntity{" +
            "id='" + id + '\'' +
            '}';
    }
}
