/*
 * Information subtype for one recruitment talk. The generic accessors map title to the company
 * name, time to the talk time and intro to its place, and the tag is a fixed string.
 */
package xzb.xiaozhaobao.entity;

/**
 * 一场宣讲会。标题是公司名,时间是宣讲时间,简介是宣讲地点
 */
public class Recruit extends Information {
    private int id;
    private String company_name;
    private String recruitTime;
    private String recruitPlace;

    public Recruit(int id, String name, String recruitTime, String recruitPlace) {
        this.id = id;
        this.company_name = name;
        this.recruitTime = recruitTime;
        this.recruitPlace = recruitPlace;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return company_name;
    }

    @Override
    public String getTime() {
        return recruitTime;
    }

    @Override
    public String getTag() {
        // The same tag for every instance; it does not match ZPListAdapter's demand check.
        return "热门宣讲";
    }

    @Override
    public String getIntro() {
        return recruitPlace;
    }

    @Override
    public String toString() {
        // Joins name, place and time with underscores, e.g. "A_Hall 1_10:00".
        return company_name + "_" + recruitPlace + "_" + recruitTime;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getRecruitTime() {
        return recruitTime;
    }

    public String getRecruitPlace() {
        return recruitPlace;
    }
}
