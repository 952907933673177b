/*
 * Describes one internship posting. It is shaped like the employment class but answers with its
 * own category label. Only the id, company name, publish time and position are set at
 * construction. introduce, pay, work_place, others, baike and jiuyewang stay null, and hit stays
 * 0, until their setters are called. In the shared list the title, time and intro come from the
 * company name, publish time and position.
 */
package xzb.xiaozhaobao.entity;

import android.text.TextUtils;

public class Internship extends Information {
    private int id;
    private String company_name;
    private String publishTime;
    private String deadLine;
    private String introduce;
    /**
     * 实习公司其中一个职位
     */
    private String position;
    private String pay;
    private String work_place;
    /**
     * 实习公司其他信息
     */
    private String others;
    private int hit;
    private String baike;
    private String jiuyewang;

    /**
     * The name argument becomes company_name, which is what getTitle returns.
     */
    public Internship(int id, String name, String publishTime, String position) {
        this.id = id;
        this.company_name = name;
        this.publishTime = publishTime;
        this.position = position;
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
        return publishTime;
    }

    @Override
    public String getTag() {
        // The same text for every Internship, whatever its fields hold.
        return "热门实习";
    }

    @Override
    public String getIntro() {
        // Maps a null, empty or literal "null" position to "", so a JSON null read with getString
        // shows as a blank intro rather than the word.
        return (TextUtils.isEmpty(position)|| position.equals("null")) ? "" : position;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getWork_place() {
        return work_place;
    }

    public void setWork_place(String work_place) {
        this.work_place = work_place;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    public String getBaike() {
        return baike;
    }

    public void setBaike(String baike) {
        this.baike = baike;
    }

    public String getJiuyewang() {
        return jiuyewang;
    }

    public void setJiuyewang(String jiuyewang) {
        this.jiuyewang = jiuyewang;
    }

    @Override
    public String toString() {
        // Company X, position Y and time Z give "X_Y_Z". Any unset field is printed as "null".
        return company_name + "_" + position + "_" + publishTime;
    }
}
