/*
 * Carries the server reply for a page of received comments. It holds the next paging cursor as
 * comment_id and modify_time, a refresh_time string and the comments list, with dm_error and
 * error_msg coming from BaseRes. Comment holds one comment with its reply flags and poster, and
 * UserIno holds the poster's nick, portrait, share_url and uid. The fields are public and also
 * have getters and setters, so either route reaches the same values.
 */
package com.wellara.duidui.getmessage;

import com.wellara.duidui.common.BaseRes;

import java.io.Serializable;
import java.util.List;

public class ReceiveResponse extends BaseRes {

    public String comment_id;
    public String refresh_time;
    /**
     * May be null or empty. The shield list treats both cases as the end of paging and stops
     * calling itself.
     */
    public List<Comment> comments;
    public long modify_time;


    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getDm_error() {
        return dm_error;
    }

    public void setDm_error(String dm_error) {
        this.dm_error = dm_error;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * Takes an int and widens it into the long field, so only values within int range can be set
     * through this setter.
     */
    public void setModify_time(int modify_time) {
        this.modify_time = modify_time;
    }

    public void setRefresh_time(String refresh_time) {
        this.refresh_time = refresh_time;
    }

    public long getModify_time() {
        return modify_time;
    }

    public String getRefresh_time() {
        return refresh_time;
    }


    /**
     * One received comment. The shield list copies content, create_time, modify_time, comment_id
     * and the poster's uid from it.
     */
    public static class Comment implements Serializable {
        public String create_time;
        public int has_reply;
        public long modify_time;
        public int reply_count;
        public String content;
        /**
         * May be null, so readers check it before taking the uid.
         */
        public UserIno user_info;
        public String comment_id;

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getHas_reply() {
            return has_reply;
        }

        public void setHas_reply(int has_reply) {
            this.has_reply = has_reply;
        }

        public long getModify_time() {
            return modify_time;
        }

        /**
         * Two overloads take an int or a long, and both store into the long field.
         */
        public void setModify_time(int modify_time) {
            this.modify_time = modify_time;
        }

        public void setModify_time(long modify_time) {
            this.modify_time = modify_time;
        }

        public int getReply_count() {
            return reply_count;
        }

        public void setReply_count(int reply_count) {
            this.reply_count = reply_count;
        }

        public UserIno getUser_info() {
            return user_info;
        }

        public void setUser_info(UserIno user_info) {
            this.user_info = user_info;
        }


    }

    public static class UserIno implements Serializable {
        public String nick;
        public String portrait;
        public String share_url;
        public String uid;

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

    }
}
