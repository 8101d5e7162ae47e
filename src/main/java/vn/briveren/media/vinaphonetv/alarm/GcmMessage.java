/*
 * Plain holder of seven fields with getters and setters and no logic. Each value is whatever its
 * setter last received: the strings are null and group is 0 until set. Nothing here checks or
 * converts the values, so readers must handle null strings themselves.
 */
package vn.briveren.media.vinaphonetv.alarm;

/**
 * The fields of a push message or an alarm, handed on to the notification.
 */
public class GcmMessage {
    private String message;
    private String type;
    private String url;
    private String content;
    private String ctype;
    private String title;
    /**
     * The only numeric field, so it defaults to 0, not null.
     */
    private int group;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
