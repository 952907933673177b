/*
 * Models one employment posting, shown in a mixed list alongside the other Information kinds. The
 * constructor fills only the id, company name, publish time and position. The other details start
 * null (hit starts at 0) and are filled through setters. The Information methods return the
 * company name as the title and the publish time as the time, give a fixed category label, and
 * return a cleaned position as the intro.
 */
package xzb.xiaozhaobao.entity;

import android.text.TextUtils;

public class Demand extends Information {
    private int id;
    private String company_name;
    private String publishTime;
    private String deadLine;
    //整个公司
    private String introduce;
    //公司其中一个职位
    private String position;
    //待遇
    private String pay;
    private String work_place;
    private String others;
    private int hit;
    private String baike;
    private String jiuyewang;

    /**
     * Fields not set here stay null, so getPay, getWork_place and the other detail getters return
     * null until their setter runs.
     */
    public Demand(int id, String name, String publishTime, String position) {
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
        // Constant label, identical for every Demand whatever its fields hold; Internship returns
        // a different one.
        return "热门就业";
    }

    @Override
    public String getIntro() {
        // Returns "" when position is null, empty or the text "null", which org.json's getString
        // gives for a JSON null, so the intro never shows that word.
        return (TextUtils.isEmpty(position) || position.equals("null")) ? "" : position;
    }

    @Override
    public String toString() {
        // Joins the three fields with underscores: company A, position B and time C give "A_B_C".
        // A null field appears as "null".
        return company_name + "_" + position + "_" + publishTime;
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
}
