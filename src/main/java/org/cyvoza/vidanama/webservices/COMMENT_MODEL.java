package org.cyvoza.vidanama.webservices;

/**
 * One comment with its writer and the owner's answer. type is "content" or "channel"; answer_date
 * "0" means not answered yet. contents is the video commented on (only its title is read).
 */
public class COMMENT_MODEL {

    private String id;
    private String type;
    private String body;
    private String date;
    private String answer;
    private String answer_date;
    private USERS Users;
    private VIDEOS contents;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer_date() {
        return answer_date;
    }

    public void setAnswer_date(String answer_date) {
        this.answer_date = answer_date;
    }

    public USERS getUsers() {
        return Users;
    }

    public void setUsers(USERS Users) {
        this.Users = Users;
    }

    public VIDEOS getContents() {
        return contents;
    }

    public void setContents(VIDEOS contents) {
        this.contents = contents;
    }
}
