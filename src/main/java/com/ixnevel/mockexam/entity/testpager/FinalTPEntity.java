/*
 * Plain data holder that mirrors most of TestPaperEntity's question fields, with different types:
 * int for score and the timing values, and a string list for answers. It has no Parcelable support
 * and no Gson key annotations, so Gson would match JSON keys to these exact field names. The child
 * list nests further FinalTPEntity instances, making each object one node of a question tree.
 */
package com.ixnevel.mockexam.entity.testpager;

import java.util.List;

public class FinalTPEntity {
    public String id;
    public int supid;
    public int level;
    public String pid;
    public String pagerId;
    public int category;
    public int moduleId;
    public int areaType;
    public int isPager;
    public String flag;
    public String astring;
    public String skeyPoint;
    public String sense;
    public String soundEngPieces;
    public String soundEng;
    public String pic;
    /**
     * Answer options as plain strings. TestPaperEntity instead keeps a raw answer string next to
     * its transient list forms.
     */
    public List<String> answers;
    public int score;
    public String explained;
    public int stitleType;
    public int waitTime;
    public int answerTime;
    public String speriodTime;
    public int playnumber;
    public int playtime;
    public int display;
    public String engUrl;
    public String soundEngUrl;
    public String engPiecesUrl;
    public String picUrl;
    public String answerStr;
    /**
     * Nested sub-questions; a null or empty list marks a leaf. The list's toString calls each
     * child's toString in turn, so printing a node prints its entire subtree.
     */
    public List<FinalTPEntity> child;
    public PrepareLoadListEntity prepareLoadList;
    public PagerEntity pager;


    /**
     * Covers every field, including child, prepareLoadList and pager, which makes it suited to
     * logging a full node but long on deep trees.
     */
    @Override public String toString() {
        return "TestPaperEntity{" +
            "id='" + id + '\'' +
            ", supid=" + supid +
            ", level=" + level +
            ", pid='" + pid + '\'' +
            ", pagerId='" + pagerId + '\'' +
            ", category=" + category +
            ", moduleId=" + moduleId +
            ", areaType=" + areaType +
            ", isPager=" + isPager +
            ", flag='" + flag + '\'' +
             ", astring='" + astring + '\'' +
            ", sense='" + sense + '\'' +
            ", soundEngPieces='" + soundEngPieces + '\'' +
            ", soundEng='" + soundEng + '\'' +
            ", pic='" + pic + '\'' +
            ", answers=" + answers +
            ", score=" + score +
            ", explained='" + explained + '\'' +
            ", stitleType=" + stitleType +
            ", skeyPoint='" + skeyPoint + '\'' +
            ", waitTime=" + waitTime +
            ", answerTime=" + answerTime +
            ", speriodTime='" + speriodTime + '\'' +
            ", playnumber=" + playnumber +
            ", playtime=" + playtime +
            ", display=" + display +
            ", engUrl='" + engUrl + '\'' +
            ", soundEngUrl='" + soundEngUrl + '\'' +
            ", engPiecesUrl='" + engPiecesUrl + '\'' +
            ", picUrl='" + picUrl + '\'' +
            ", answerStr='" + answerStr + '\'' +
            ", child=" + child +
            ", prepareLoadList=" + prepareLoadList +
            ", pager=" + pager +
            '}';
    }
}
