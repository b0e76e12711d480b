/*
 * Body of the sent-list response: the next paging cursor and one page of comments, each carrying
 * nested author details. The fragment reads the public fields and some getters directly. The
 * cursor pair replaces its own, and the comments are merged by comment_id into its list. The error
 * setters and getters act on fields inherited from BaseRes.
 */
package com.wellara.duidui.sendmessage;

import com.wellara.duidui.common.BaseRes;

import java.io.Serializable;
import java.util.List;

public class SendRespone extends BaseRes {

    /**
     * The next cursor; the fragment copies comment_id and modify_time into its own cursor on each
     * successful page.
     */
    public String comment_id;
    public String refresh_time;
    /**
     * A null or empty list ends the fragment's paging run and triggers its save.
     */
    public List<Comment> comments;
    public long modify_time;

    public void setRefresh_time(String refresh_time) {
        this.refresh_time = refresh_time;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setDm_error(String dm_error) {
        this.dm_error = dm_error;
    }

    public void setModify_time(long modify_time) {
        this.modify_time = modify_time;
    }

    public long getModify_time() {
        return modify_time;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getRefresh_time() {
        return refresh_time;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getDm_error() {
        return dm_error;
    }

    /**
     * Author details of a comment. nick becomes the shown name, portrait the avatar URL loaded by
     * Picasso, and phone_number the name shown for phone entries.
     */
    public static class UserIno implements Serializable {

        public String phone_number;
        public String nick;
        public String portrait;
        public String share_url;
        public String uid;

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNick() {
            return nick;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getUid() {
            return uid;
        }

    }

    /**
     * One sent message as the server returns it. It is matched to stored rows by comment_id. For a
     * known entry, reply_count, has_reply, modify_time, is_phone and the author details overwrite
     * the stored values. content, create_time and the phone number are copied only when the entry
     * is first seen.
     */
    public static class Comment implements Serializable {

        /**
         * The sort key for the list and the input to the time-ago label.
         */
        public long modify_time;
        public String content;
        public String comment_id;
        /**
         * 1 shows phone_number as the name; 0 opens SendActivity as type_message.
         */
        public int is_phone;
        public int has_reply;
        public String create_time;
        /**
         * A nonzero value shows the row's unread dot and the fragment's red dot.
         */
        public int reply_count;
        public UserIno user_info;

        public void setReply_count(int reply_count) {
            this.reply_count = reply_count;
        }

        public void setModify_time(long modify_time) {
            this.modify_time = modify_time;
        }


        public void setHas_reply(int has_reply) {
            this.has_reply = has_reply;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public void setIs_phone(int is_phone) {
            this.is_phone = is_phone;
        }

        public void setUser_info(UserIno user_info) {
            this.user_info = user_info;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getModify_time() {
            return modify_time;
        }

        public int getReply_count() {
            return reply_count;
        }

        public int getHas_reply() {
            return has_reply;
        }

        public String getContent() {
            return content;
        }

        public String getComment_id() {
            return comment_id;
        }

        public int getIs_phone() {
            return is_phone;
        }

        public String getCreate_time() {
            return create_time;
        }

        public UserIno getUser_info() {
            return user_info;
        }

    }
}
