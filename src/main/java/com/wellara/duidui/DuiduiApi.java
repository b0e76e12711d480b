/*
 * Wraps the Retrofit-generated DuiduiService so callers can pass plain arguments instead of
 * request objects. Each request method creates a fresh request object, copies its arguments into
 * public fields, sets the atom field from CommonUtils.buildAtomRequest, and returns the service's
 * Call without running it. The path given to buildAtomRequest is always the same path the matching
 * DuiduiService method posts to, with a leading slash added. getInstance lazily creates one shared
 * instance, and that instance holds the single service proxy that every method uses.
 */
package com.wellara.duidui;

import android.content.Context;
import android.widget.Toast;

import com.wellara.duidui.common.UpdateRes;
import com.wellara.duidui.common.UserInfoReq;
import com.wellara.duidui.common.UserInfoResponse;
import com.wellara.duidui.common.CommonUtils;
import com.wellara.duidui.common.ToastUtils;
import com.wellara.duidui.getmessage.EmptyResponse;
import com.wellara.duidui.getmessage.ReceiveReq;
import com.wellara.duidui.getmessage.ReceiveResponse;
import com.wellara.duidui.getmessage.ReportReq;
import com.wellara.duidui.getmessage.ReportRes;
import com.wellara.duidui.me.BindResponse;
import com.wellara.duidui.me.CodeReq;
import com.wellara.duidui.me.CodeResponse;
import com.wellara.duidui.me.LoginReq;
import com.wellara.duidui.me.LoginResponse;
import com.wellara.duidui.me.PushQueryReq;
import com.wellara.duidui.me.PushQueryRes;
import com.wellara.duidui.me.PushUpdateReq;
import com.wellara.duidui.me.WxBindReq;
import com.wellara.duidui.me.WxBindResponse;
import com.wellara.duidui.message.CountRes;
import com.wellara.duidui.message.EmptyReq;
import com.wellara.duidui.message.MessageListReq;
import com.wellara.duidui.message.MessageReq;
import com.wellara.duidui.message.ResListResponse;
import com.wellara.duidui.message.ResMessageResponse;
import com.wellara.duidui.phone.SearchReq;
import com.wellara.duidui.phone.SearchResponse;
import com.wellara.duidui.push.PushMessageReq;
import com.wellara.duidui.push.PushMessageRes;
import com.wellara.duidui.sendmessage.SendMessageReq;
import com.wellara.duidui.sendmessage.SendMsgReq;
import com.wellara.duidui.sendmessage.SendReq;
import com.wellara.duidui.sendmessage.SendRespone;

import retrofit2.Call;

/**
 * Api 接口集合类，提供所有的请求接口访问.
 */
public class DuiduiApi {

    /**
     * The shared instance returned by getInstance. It is created on the first call, and nothing in
     * this class ever resets it.
     */
    private static  DuiduiApi instance;
    private DuiduiService duiduiService;

    public DuiduiApi() {
        // The Retrofit object comes from the DuiduiApplication singleton, so the application must
        // already be set up before the first construction. Calling this constructor directly
        // builds a separate proxy that is not the cached instance.
        duiduiService = DuiduiApplication.getInstance().getRetrofit().create(DuiduiService.class);
    }

    public static DuiduiApi getInstance(Context context) {
        // The instance is created only on the first call. Later calls return the same object,
        // whatever context they pass in.
        if (null == instance) {
            instance = new DuiduiApi();
        }
        // The connectivity check runs on every call, not only the first. It only shows a short
        // toast; the instance is still returned, and requests can still be built and sent.
        if (!CommonUtils.isNetworkConnected()) {
            ToastUtils.showToast(context, "请检查网络是否正常", Toast.LENGTH_SHORT);
        }
        return instance;
    }

    /**
     * 获取用户信息接口
     *
     * @return 接口回调
     */
    public Call<UserInfoResponse> getUserInfo() {
        UserInfoReq userInfoReq = new UserInfoReq();
        // Only the atom block is set, so this request carries no user-supplied data.
        userInfoReq.atom = CommonUtils.buildAtomRequest("/api/duidui/userinfo");
        // The Call has not run yet. The caller must execute or enqueue it, and a Retrofit Call can
        // run only once, so a retry needs clone().
        Call<UserInfoResponse> userInfoResponseCall = duiduiService.getUserInfo(userInfoReq);
        return userInfoResponseCall;
    }

    /**
     * 更新推送开关
     *
     * @param push_switch 开关状态
     * @return 接口回调
     */
    public Call<PushMessageRes> updatePushSwitch(int push_switch) {
        PushUpdateReq pushUpdateReq = new PushUpdateReq();
        // The value is copied with no range check, so any int reaches the server. The response
        // type is the same PushMessageRes that registerPush returns.
        pushUpdateReq.push_switch = push_switch;
        pushUpdateReq.atom = CommonUtils.buildAtomRequest("/api/push/switch_update");
        Call<PushMessageRes> response = duiduiService.updatePushSwitch(pushUpdateReq);
        return response;
    }

    /**
     * 发送登录信息
     *
     * @param code wx 登录code
     * @return 回调
     */
    public Call<LoginResponse> login(String code) {
        LoginReq loginReq = new LoginReq();
        loginReq.code = code;
        // The login body holds only the passed code and the atom block. No null or empty check is
        // made here.
        loginReq.atom = CommonUtils.buildAtomRequest("/api/duidui/login");
        Call<LoginResponse> loginResponseCall = duiduiService.login(loginReq);
        return loginResponseCall;
    }

    /**
     * 推送消息注册
     *
     * @param cid 推送 cid
     * @param regType 注册类型
     * @return 回调
     */
    public Call<PushMessageRes> registerPush(String cid, int regType) {
        PushMessageReq pushMessageReq = new PushMessageReq();
        pushMessageReq.cid = cid;
        // regType is stored in the field named reg. Neither cid nor regType is checked before
        // sending.
        pushMessageReq.reg = regType;
        pushMessageReq.atom = CommonUtils.buildAtomRequest("/api/push/reg");
        Call<PushMessageRes> response = duiduiService.registerPush(pushMessageReq);
        return response;
    }

    /**
     * 搜索用户
     *
     * @param keyword 根据关键字过滤
     * @return 列表
     */
    public Call<SearchResponse> searchUser(String keyword) {
        SearchReq searchReq = new SearchReq();
        // Here atom is set before keyword, unlike most methods. The order has no effect, because
        // both fields are assigned before the service call reads the object.
        searchReq.atom =  CommonUtils.buildAtomRequest("/api/search/user");
        searchReq.keyword = keyword;
        Call<SearchResponse> response = duiduiService.searchUser(searchReq);
        return response;
    }

    /**
     * 根据时间获取发送列表
     *
     * @param commentId 评论id
     * @param modifyTime 评论修改时间
     * @return 列表
     */
    public Call<SendRespone> getSendList(String commentId, long modifyTime) {
        SendReq sendReq = new SendReq();
        sendReq.comment_id = commentId;
        // The comment id and the time are forwarded unchanged. This method performs no paging or
        // time arithmetic of its own.
        sendReq.modify_time = modifyTime;
        sendReq.atom =  CommonUtils.buildAtomRequest("/api/comment/send_list");
        Call<SendRespone> response = duiduiService.getSendList(sendReq);
        return response;
    }

    /**
     * 发送评论
     *
     * @param content 评论内容
     * @param receiver 好友 id
     * @return 状态
     */
    public Call<EmptyResponse> sendMessage(String content, String receiver) {
        // sendUserPhoneSms uses the same SendMessageReq fields. Only the atom path and service
        // method differ, so the request goes to comment/send instead of
        // comment/send_user_phone_sms.
        SendMessageReq sendMessageReq = new SendMessageReq();
        sendMessageReq.content = content;
        sendMessageReq.receiver = receiver;
        sendMessageReq.atom =  CommonUtils.buildAtomRequest("/api/comment/send");
        Call<EmptyResponse> response = duiduiService.sendMessage(sendMessageReq);
        return response;
    }

    /**
     * 获取回复列表
     *
     * @param commentId 评论id
     * @param replyId 回复id
     * @param mTime 评论修改时间
     * @return 列表
     */
    public Call<ResListResponse> getReplyList(String commentId , String replyId, long mTime) {
        MessageListReq messageListReq = new MessageListReq();
        messageListReq.comment_id = commentId;
        // reply_id is set only here, in the one method that builds a MessageListReq. Together with
        // comment_id and modify_time it is the only input to the reply list request.
        messageListReq.reply_id = replyId;
        messageListReq.modify_time = mTime;
        messageListReq.atom =  CommonUtils.buildAtomRequest("/api/reply/list");
        Call<ResListResponse> call = duiduiService.getReplyList(messageListReq);
        return call;
    }

    /**
     * 获取短信验证码
     *
     * @param phoneNumber 手机号码
     * @param areaCode 区域码
     * @param countyCode 国家码
     * @return 验证码
     */
    public Call<CodeResponse> getSmsCode(String phoneNumber, String areaCode , String countyCode) {
        CodeReq codeReq = new CodeReq();
        codeReq.phone_number = phoneNumber;
        codeReq.area_code = areaCode;
        // The countyCode argument goes into the field named county_code as it stands. The three
        // values are sent without any format check.
        codeReq.county_code = countyCode;
        codeReq.atom =  CommonUtils.buildAtomRequest("/api/phone/get_sms_code");
        Call<CodeResponse> codeResponseCall = duiduiService.getSmsCode(codeReq);
        return codeResponseCall;
    }

    /**
     * 手机号码微信登录
     *
     * @param smsId 短信 id
     * @param phoneSignature 手机号签名
     * @param smsCode 验证码
     * @param code wx 登录code
     * @return 登录结果
     */
    public Call<WxBindResponse> phoneWeixinLogin(String smsId, String phoneSignature , String smsCode, String code) {
        // WxBindReq is shared by phoneWeixinLogin, bindPhone, changePhoneBind and loginByPhone.
        // All four set sms_id, phone_signature and sms_code, and this method is the only one that
        // also sets code.
        WxBindReq wxBindReq = new WxBindReq();
        wxBindReq.sms_id = smsId;
        wxBindReq.phone_signature = phoneSignature;
        wxBindReq.sms_code = smsCode;
        wxBindReq.code = code;
        wxBindReq.atom =  CommonUtils.buildAtomRequest("/api/user/phone_weixin_login");
        Call<WxBindResponse> wxBindResponseCall = duiduiService.phoneWeixinLogin(wxBindReq);
        return wxBindResponseCall;
    }

    /**
     * 获取推送开关状态
     *
     * @return 状态
     */
    public Call<PushQueryRes> getPushSwitch() {
        PushQueryReq queryReq = new PushQueryReq();
        // PushQueryReq carries only the atom block. checkUpgrade reuses the same type, so both
        // requests differ only in their atom path.
        queryReq.atom =  CommonUtils.buildAtomRequest("/api/push/switch_query");
        Call<PushQueryRes> call = duiduiService.getPushSwitch(queryReq);
        return call;
    }

    /**
     * 删除已发送评论
     *
     * @param commentId 评论 id
     * @return 状态
     */
    public Call<EmptyResponse> deleteSentComment(String commentId) {
        // Deletion sets only comment_id on ReceiveReq. The list methods getReceiveList and
        // getReceiveShieldList also set modify_time.
        ReceiveReq receiveReq = new ReceiveReq();
        receiveReq.comment_id = commentId;
        receiveReq.atom =  CommonUtils.buildAtomRequest("/api/comment/send_del");
        Call<EmptyResponse> response = duiduiService.deleteSentComment(receiveReq);
        return response;
    }

    /**
     * 根据时间获取收到的评论列表
     *
     * @param commentId 评论 id
     * @param time 时间
     * @return 列表
     */
    public Call<ReceiveResponse> getReceiveList(String commentId, long time) {
        ReceiveReq receiveReq = new ReceiveReq();
        receiveReq.comment_id = commentId;
        // The time is stored as a long in modify_time, just as getReceiveShieldList does. The two
        // list requests differ only by endpoint.
        receiveReq.modify_time = time;
        receiveReq.atom =  CommonUtils.buildAtomRequest("/api/comment/receive_list");
        Call<ReceiveResponse> response = duiduiService.getReceiveList(receiveReq);
        return response;
    }

    /**
     * 发送短信
     *
     * @param content 短信内容
     * @param receiver 好友 id
     * @return 状态
     */
    public Call<EmptyResponse> sendUserPhoneSms(String content, String receiver) {
        SendMessageReq sendMessageReq = new SendMessageReq();
        sendMessageReq.content = content;
        sendMessageReq.receiver = receiver;
        // The body is identical to sendMessage for the same arguments. Only this path and the
        // service method route it to send_user_phone_sms.
        sendMessageReq.atom =  CommonUtils.buildAtomRequest("/api/comment/send_user_phone_sms");
        Call<EmptyResponse> response = duiduiService.sendUserPhoneSms(sendMessageReq);
        return response;
    }

    /**
     * 手机号码绑定
     *
     * @param smsId 短信 id
     * @param phoneSignature 手机号签名
     * @param smsCode 验证码
     * @return 状态
     */
    public Call<EmptyResponse> bindPhone(String smsId, String phoneSignature, String smsCode){
        // bindPhone sets the same three fields as changePhoneBind and loginByPhone. bindPhone and
        // changePhoneBind return EmptyResponse, while loginByPhone returns WxBindResponse.
        WxBindReq wxBindReq = new WxBindReq();
        wxBindReq.sms_id = smsId;
        wxBindReq.phone_signature = phoneSignature;
        wxBindReq.sms_code = smsCode;
        wxBindReq.atom = CommonUtils.buildAtomRequest("/api/phone/bind");
        Call<EmptyResponse> response = duiduiService.bindPhone(wxBindReq);
        return response;
    }

    /**
     * 获取版本更新状态
     *
     * @return 更新状态
     */
    public Call<UpdateRes> checkUpgrade(){
        // The upgrade query sends a PushQueryReq holding only the atom block. The service method
        // checkUpgrade declares that same body type.
        PushQueryReq pushQueryReq = new PushQueryReq();
        pushQueryReq.atom = CommonUtils.buildAtomRequest("/api/upgrade/query");
        Call<UpdateRes> response = duiduiService.checkUpgrade(pushQueryReq);
        return response;
    }

    /**
     * 去掉某评论的屏蔽回复
     *
     * @param commentId 评论 id
     * @return 状态
     */
    public Call<EmptyResponse> removeReceiveShield(String commentId) {
        ReceiveReq receiveReq = new ReceiveReq();
        receiveReq.comment_id = commentId;
        // removeReceiveShield and unshieldReceive send identical bodies, a comment_id plus atom.
        // They differ only in endpoint: receive_shield_del here and receive_unshield there.
        receiveReq.atom = CommonUtils.buildAtomRequest("/api/comment/receive_shield_del");
        Call<EmptyResponse> response = duiduiService.removeReceiveShield(receiveReq);
        return response;
    }

    /**
     * 根据时间获取屏蔽评论列表.
     *
     * @param commentId 评论 id
     * @param time 评论时间
     * @return 评论列表
     */
    public Call<ReceiveResponse> getReceiveShieldList(String commentId, long time) {
        ReceiveReq receiveReq = new ReceiveReq();
        receiveReq.comment_id = commentId;
        // This is the same field setup as getReceiveList, pointed at the receive_shield_list
        // endpoint. Both return ReceiveResponse.
        receiveReq.modify_time = time;
        receiveReq.atom =  CommonUtils.buildAtomRequest("/api/comment/receive_shield_list");
        Call<ReceiveResponse> response = duiduiService.getReceiveShieldList(receiveReq);
        return response;
    }

    /**
     * 举报接口
     *
     * @param reason 举报理由
     * @param commentId 评论 id
     * @return 举报状态
     */
    public Call<ReportRes> reportComment(String reason, String commentId) {
        ReportReq reportReq = new ReportReq();
        // The reason is sent as free text with no length or empty check. The result type ReportRes
        // is used only by this method.
        reportReq.reason = reason;
        reportReq.comment_id = commentId;
        reportReq.atom = CommonUtils.buildAtomRequest("/api/report/add");
        Call<ReportRes> resCall = duiduiService.reportComment(reportReq);
        return resCall;
    }

    /**
     * 更变绑定手机号码接口
     *
     * @param smsId 短信 id
     * @param phoneSignature 手机号签名
     * @param smsCode 验证码
     * @return 状态
     */
    public Call<EmptyResponse> changePhoneBind(String smsId, String phoneSignature, String smsCode){
        WxBindReq wxBindReq = new WxBindReq();
        wxBindReq.sms_id = smsId;
        wxBindReq.phone_signature = phoneSignature;
        wxBindReq.sms_code = smsCode;
        wxBindReq.atom = CommonUtils.buildAtomRequest("/api/phone/change_bind");
        Call<EmptyResponse> response = duiduiService.changePhoneBind(wxBindReq);
        return response;
    }

    /**
     * 获取回复权限
     *
     * @return 权限
     */
    public Call<CountRes> getReplyRightCount() {
        // EmptyReq carries only the atom block. isPhoneBound uses the same type for the
        // phone/isbind query.
        EmptyReq emptyReq = new EmptyReq();
        emptyReq.atom =  CommonUtils.buildAtomRequest("/api/reply/right_count");
        Call<CountRes> response = duiduiService.getReplyRightCount(emptyReq);
        return response;
    }

    /**
     * 删除回复
     *
     * @param commentId 评论 id
     * @return 删除状态
     */
    public Call<EmptyResponse> deleteReceive(String commentId) {
        ReceiveReq receiveReq = new ReceiveReq();
        receiveReq.comment_id = commentId;
        // deleteReceive and deleteSentComment build the same ReceiveReq body. Only the endpoint
        // tells the two apart: receive_del here and send_del there.
        receiveReq.atom =  CommonUtils.buildAtomRequest("/api/comment/receive_del");
        Call<EmptyResponse> response = duiduiService.deleteReceive(receiveReq);
        return response;
    }

    /**
     * 回复接口
     *
     * @param commentId 评论 id
     * @param content 回复内容
     * @return 回复状态
     */
    public Call<ResMessageResponse> replyComment(String commentId, String content){
        // MessageReq pairs the target comment id with the reply text. This is the only method that
        // returns ResMessageResponse.
        MessageReq messageReq = new MessageReq();
        messageReq.comment_id = commentId;
        messageReq.content = content;
        messageReq.atom = CommonUtils.buildAtomRequest("/api/reply/send");
        Call<ResMessageResponse> response = duiduiService.replyComment(messageReq);
        return response;
    }

    /**
     * 手机号码登录接口
     *
     * @return 状态
     */
    public Call<WxBindResponse> loginByPhone(String smsId, String phoneSignature, String smsCode){
        // This method takes the same inputs as bindPhone but returns WxBindResponse, like
        // phoneWeixinLogin. Unlike phoneWeixinLogin, it leaves code unset.
        WxBindReq wxBindReq = new WxBindReq();
        wxBindReq.sms_id = smsId;
        wxBindReq.phone_signature = phoneSignature;
        wxBindReq.sms_code = smsCode;
        wxBindReq.atom = CommonUtils.buildAtomRequest("/api/user/phone_login");
        Call<WxBindResponse> response = duiduiService.loginByPhone(wxBindReq);
        return response;
    }

    /**
     * 是否绑定过手机
     *
     * @return 状态
     */
    public Call<BindResponse> isPhoneBound(){
        EmptyReq emptyReq = new EmptyReq();
        // The bind-state query needs no user input, so the body holds only the atom block.
        emptyReq.atom = CommonUtils.buildAtomRequest("/api/phone/isbind");
        Call<BindResponse> response = duiduiService.isPhoneBound(emptyReq);
        return response;
    }

    /**
     * 屏蔽评论的回复功能
     *
     * @param commentId 评论 id
     * @return 屏蔽状态
     */
    public Call<EmptyResponse> shieldReceive(String commentId) {
        ReceiveReq receiveReq = new ReceiveReq();
        receiveReq.comment_id = commentId;
        // shieldReceive and unshieldReceive send the same body. The atom path and service method
        // decide which action the server takes.
        receiveReq.atom =  CommonUtils.buildAtomRequest("/api/comment/receive_shield");
        Call<EmptyResponse> response = duiduiService.shieldReceive(receiveReq);
        return response;
    }

    /**
     * 短信发送评论
     *
     * @param phoneNumber 手机号码
     * @param content 评论内容
     * @return 发送状态
     */
    public Call<EmptyResponse> sendPhoneSms(String phoneNumber, String content) {
        // sendPhoneSms uses SendMsgReq, which has a phone_number field, where sendUserPhoneSms
        // uses SendMessageReq with a receiver field. So this method addresses a phone number
        // rather than a user id.
        SendMsgReq sendMsgReq = new SendMsgReq();
        sendMsgReq.atom = CommonUtils.buildAtomRequest("/api/comment/send_phone_sms");
        sendMsgReq.phone_number = phoneNumber;
        sendMsgReq.content = content;
        Call<EmptyResponse> response = duiduiService.sendPhoneSms(sendMsgReq);
        return response;
    }

    /**
     * 取消屏蔽评论
     *
     * @param commentId 评论 id
     * @return 取消状态
     */
    public Call<EmptyResponse> unshieldReceive(String commentId) {
        ReceiveReq receiveReq = new ReceiveReq();
        receiveReq.comment_id = commentId;
        // unshieldReceive shares its body with removeReceiveShield. Choosing between them changes
        // only the endpoint called.
        receiveReq.atom =  CommonUtils.buildAtomRequest("/api/comment/receive_unshield");
        Call<EmptyResponse> response = duiduiService.unshieldReceive(receiveReq);
        return response;
    }

}
