/*
 * Holds the results of one homework for one class: who was fastest and slowest, who scored highest
 * and lowest, how many took part and finished, running totals, and score-band rates and counts.
 * Almost every member is a plain field with a getter and setter. The three getters ending in
 * Scoretr build display strings instead, using DecimalFormat with at most two decimals. The
 * average is not stored; it is computed on each call from totalScore and finishedNum, so both must
 * be set before getAvgScoretr is read.
 */
package com.selmelia.jalvilio.android.entity;

import java.text.DecimalFormat;

/**
 * 单个作业-班级的统计信息
 * 
 */
public class HomeworkGroupRef{

    /**
     * The four user name fields start as empty strings, so their getters return "" rather than
     * null unless a setter passes null.
     */
    private String fastestUserName = "";

    /** 最快用时 */
    private String fastestUsedSecond;

    private String slowestUserName = "";

    /** 最慢用时 */
    private String slowestUsedSecond;
    
    private String highestUserName = "";

    private String lowestUserName = "";
    
    /** 参加答题人数 */
    private int checkedNum;

    /** 完成答题人数 */
    private int finishedNum;

    /** 平均用时 */
    private String avgUsedSecond;
    /**总共用时*/
    private long totalUsedSecond;
    /** 总分 */
    private double totalScore;
    

    /**
     * highestScore and lowestScore start at 0.0, which the Scoretr getters show as "0" without
     * formatting.
     */
    private double highestScore;
    private double lowestScore;

    private int totalNum;
    
    /**
     * The four rate fields are ready-made strings; nothing here computes them or checks them
     * against the counts.
     */
    private String fullMarkRate;
    private String middleMarkRate;
    private String bottomMarkRate;
    private String lowMarkRate;
    
    /**
     * These counts are set from outside; nothing here derives them from the scores or keeps them
     * consistent with totalNum.
     */
    private int moreSixtyScoreNum;
    private int moreEightyScoreNum;
    private int moreNintyScoreNum;
    
    
    public String getFullMarkRate() {
        return fullMarkRate;
    }

    public void setFullMarkRate(String fullMarkRate) {
        this.fullMarkRate = fullMarkRate;
    }

    public String getMiddleMarkRate() {
        return middleMarkRate;
    }

    public void setMiddleMarkRate(String middleMarkRate) {
        this.middleMarkRate = middleMarkRate;
    }

    public String getBottomMarkRate() {
        return bottomMarkRate;
    }

    public void setBottomMarkRate(String bottomMarkRate) {
        this.bottomMarkRate = bottomMarkRate;
    }

    public String getLowMarkRate() {
        return lowMarkRate;
    }

    public void setLowMarkRate(String lowMarkRate) {
        this.lowMarkRate = lowMarkRate;
    }

    /**
     * Divides totalScore by finishedNum, so totalScore must cover the same finished attempts. For
     * example, 256 over 3 gives 85.333… and prints "85.33", while 255 over 3 prints "85" because #
     * drops trailing zeros.
     */
    public String getAvgScoretr() {
     
    	// With no finishers the double division would yield NaN or Infinity, so a plain "0" is
    	// returned instead.
    	if(finishedNum==0){
    		return "0";
    	}else{
    	 // A new formatter is made on each call; the pattern keeps up to two fraction digits and
    	 // rounds with DecimalFormat's default half-even mode.
    	 DecimalFormat df = new DecimalFormat("#.##");
    	 String	str =df.format( totalScore/finishedNum);
        return str;  }   
    }

    public String getAvgUsedSecond() {
        return avgUsedSecond;
    }

    public void setAvgUsedSecond(String avgUsedSecond) {
        this.avgUsedSecond = avgUsedSecond;
    }

    public String getHighestScoretr() {
    	
    	// Only an exact 0.0 takes this branch; a score such as 0.001 goes to the formatter and
    	// rounds to "0" there.
    	if(0.0==(getHighestScore())){
    		return "0";
    	}else{
    	 DecimalFormat df = new DecimalFormat("#.##");
      
        // For example, 92.456 gives "92.46" and 90.0 gives "90".
        return df.format(getHighestScore());
    	}}

    public double getHighestScore() {
        return highestScore;
    }

    public String getLowestScoretr() {
    	
    	// Same rule as the highest score: an exact 0.0 returns "0" at once, which is also what an
    	// unset lowest score shows.
    	if(0.0==(getLowestScore())){
    		return "0";
    	}else{
    	DecimalFormat df = new DecimalFormat("#.##");
    	 
         return df.format(getLowestScore());
					}}

	public double getLowestScore() {
        return lowestScore;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * The total time is a long, while the average, fastest and slowest times are strings that this
     * class never derives from it.
     */
    public long getTotalUsedSecond() {
        return totalUsedSecond;
    }

    public void setTotalUsedSecond(long totalUsedSecond) {
        this.totalUsedSecond = totalUsedSecond;
    }

    public int getCheckedNum() {
        return checkedNum;
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
    }

    public int getFinishedNum() {
        return finishedNum;
    }

    /**
     * Setting finishedNum to 0 switches getAvgScoretr to its "0" result whatever totalScore holds.
     */
    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    public String getFastestUserName() {
        return fastestUserName;
    }

    public void setFastestUserName(String fastestUserName) {
        this.fastestUserName = fastestUserName;
    }

    public String getFastestUsedSecond() {
        return fastestUsedSecond;
    }

    public void setFastestUsedSecond(String fastestUsedSecond) {
        this.fastestUsedSecond = fastestUsedSecond;
    }

    public String getSlowestUserName() {
        return slowestUserName;
    }

    public void setSlowestUserName(String slowestUserName) {
        this.slowestUserName = slowestUserName;
    }

    public String getSlowestUsedSecond() {
        return slowestUsedSecond;
    }

    public void setSlowestUsedSecond(String slowestUsedSecond) {
        this.slowestUsedSecond = slowestUsedSecond;
    }

    public String getHighestUserName() {
        return highestUserName;
    }

    public void setHighestUserName(String highestUserName) {
        this.highestUserName = highestUserName;
    }

    public String getLowestUserName() {
        return lowestUserName;
    }

    public void setLowestUserName(String lowestUserName) {
        this.lowestUserName = lowestUserName;
    }

    public void setHighestScore(double highestScore) {
        this.highestScore = highestScore;
    }

    public void setLowestScore(double lowestScore) {
        this.lowestScore = lowestScore;
    }

    public int getMoreSixtyScoreNum() {
        return moreSixtyScoreNum;
    }

    public void setMoreSixtyScoreNum(int moreSixtyScoreNum) {
        this.moreSixtyScoreNum = moreSixtyScoreNum;
    }

    public int getMoreEightyScoreNum() {
        return moreEightyScoreNum;
    }

    public void setMoreEightyScoreNum(int moreEightyScoreNum) {
        this.moreEightyScoreNum = moreEightyScoreNum;
    }

    public int getMoreNintyScoreNum() {
        return moreNintyScoreNum;
    }

    public void setMoreNintyScoreNum(int moreNintyScoreNum) {
        this.moreNintyScoreNum = moreNintyScoreNum;
    }

  

    
}
