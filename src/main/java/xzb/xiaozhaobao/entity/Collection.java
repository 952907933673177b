/*
 * Holds one saved item for display: the info record's id, title, main position and publish time,
 * the user's application status and applied department, and a tag naming its kind. Every value
 * comes in through the constructor. id, name, position, publishTime and tag have no setters, so
 * only the deadline, application status and applied department can change afterwards.
 */
package xzb.xiaozhaobao.entity;

public class Collection {

    /**
     * 信息类型，0为宣讲，1位就业信息，2位实习信息,3为个人宣讲
     */
    public static final int TAG_RECRUIT = 0;
    public static final int TAG_DEMAND = 1;
    public static final int TAG_INTERNSHIP = 2;
    public static final int TAG_PERSONAL = 3;

    /**
     * id 用于区分各不相同的信息
     * name 信息标题
     * position 招聘主要职位
     * deadline 申请截止日期
     */
    private int id;
    private String name;
    private String position;
    private String publishTime;

    /**
     * 申请的截止日
     */
    private String deadLine;

    /**
     * 投递简历的状态
     */
    private int apply_status;

    /**
     * 用户投递简历对应的部门名字
     */
    private String appyly_position;

    /**
     * Meant to hold one of the TAG_ constants, but neither the constructor nor getTag checks the
     * value, so any int passes through.
     */
    private int tag;


    /**
     * position comes before publishTime and both are Strings, so swapping those arguments still
     * compiles but stores the data in the wrong fields.
     */
    public Collection(int id, String name, String position, String publishTime, String deadLine,int apply_status,String appyly_position, int tag) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.publishTime = publishTime;
        this.deadLine = deadLine;
        this.apply_status=apply_status;
        this.appyly_position=appyly_position;
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getTag() {
        return tag;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }

    public String getAppyly_position() {
        return appyly_position;
    }

    public void setAppyly_position(String appyly_position) {
        this.appyly_position = appyly_position;
    }
}
