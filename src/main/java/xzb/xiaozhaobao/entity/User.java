/*
 * Mutable profile of the logged-in user. The id, username and password are fixed by the
 * constructor, while the profile fields start as null and are filled through setters, as
 * ReviseInfActivity does after a save.
 */
package xzb.xiaozhaobao.entity;

/**
 * 登录用户的资料
 */
public class User {
    private int id;
    private String username;
    private String password;
    private String email;
    private String name;
    private String sex;
    private String native_place;
    private String academy;
    private String major;
    private String header_url;

    /**
     * Only id, username and password are set here. The other fields stay null until their setters
     * run, so getName on a freshly built user returns null.
     */
    public User(int id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    /**
     * This id is what the screens send to the server as userId or id.
     */
    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNative_place() {
        return native_place;
    }

    public void setNative_place(String native_place) {
        this.native_place = native_place;
    }

    public String getAcademy() {
        return academy;
    }

    public void setAcademy(String academy) {
        this.academy = academy;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getHeader_url() {
        return header_url;
    }

    public void setHeader_url(String header_url) {
        this.header_url = header_url;
    }
}
