package com.wellara.duidui;

import com.wellara.duidui.common.UpdateRes;
import com.wellara.duidui.common.UserInfoReq;
import com.wellara.duidui.common.UserInfoResponse;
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
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Api 接口请求集合。
 */
public interface DuiduiService {

    /**
     * 获取用户信息接口
     *
     * @param userInfoReq 接口请求
     * @return 返回的数据
     */
    @POST("api/duidui/userinfo")
    Call<UserInfoResponse> getUserInfo(@Body UserInfoReq userInfoReq);

    /**
     * 获取接收评论接口
     *
     * @param receiveReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/receive_list")
    Call<ReceiveResponse> getReceiveList(@Body ReceiveReq receiveReq);

    /**
     * 举报接口
     *
     * @param reportReq 接口请求
     * @return 返回的数据
     */
    @POST("api/report/add")
    Call<ReportRes> reportComment(@Body ReportReq reportReq);

    /**
     * 获取短信验证码
     *
     * @param codeReq 接口请求
     * @return 返回的数据
     */
    @POST("api/phone/get_sms_code")
    Call<CodeResponse> getSmsCode(@Body CodeReq codeReq);

    /**
     * 登录接口
     *
     * @param loginReq 接口请求
     * @return 返回的数据
     */
    @POST("api/duidui/login")
    Call<LoginResponse> login(@Body LoginReq loginReq);

    /**
     * 获取推送开关状态
     *
     * @param queryReq 接口请求
     * @return 返回的数据
     */
    @POST("api/push/switch_query")
    Call<PushQueryRes> getPushSwitch(@Body PushQueryReq queryReq);

    /**
     * 更新推送开关
     *
     * @param pushUpdateReq 接口请求
     * @return 返回的数据
     */
    @POST("api/push/switch_update")
    Call<PushMessageRes> updatePushSwitch(@Body PushUpdateReq pushUpdateReq);

    /**
     * 手机微信登录
     *
     * @param wxBindReq 接口请求
     * @return 返回的数据
     */
    @POST("api/user/phone_weixin_login")
    Call<WxBindResponse> phoneWeixinLogin(@Body WxBindReq wxBindReq);

    /**
     * 获取回复权限
     *
     * @param emptyReq 接口请求
     * @return 返回的数据
     */
    @POST("api/reply/right_count")
    Call<CountRes> getReplyRightCount(@Body EmptyReq emptyReq);

    /**
     * 获取回复列表
     *
     * @param messageListReq 接口请求
     * @return 返回的数据
     */
    @POST("api/reply/list")
    Call<ResListResponse> getReplyList(@Body MessageListReq messageListReq);

    /**
     * 回复接口
     *
     * @param messageReq 接口请求
     * @return 返回的数据
     */
    @POST("api/reply/send")
    Call<ResMessageResponse> replyComment(@Body MessageReq messageReq);

    /**
     * 搜索用户
     *
     * @param searchReq 接口请求
     * @return 返回的数据
     */
    @POST("api/search/user")
    Call<SearchResponse> searchUser(@Body SearchReq searchReq);

    /**
     * 推送注册
     *
     * @param pushMessageReq 接口请求
     * @return 返回的数据
     */
    @POST("api/push/reg")
    Call<PushMessageRes> registerPush(@Body PushMessageReq pushMessageReq);

    /**
     * 发送评论
     *
     * @param sendMessageReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/send")
    Call<EmptyResponse> sendMessage(@Body SendMessageReq sendMessageReq);

    /**
     * 短信发送
     *
     * @param sendMsgReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/send_phone_sms")
    Call<EmptyResponse> sendPhoneSms(@Body SendMsgReq sendMsgReq);

    /**
     * 获取发送列表
     *
     * @param sendReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/send_list")
    Call<SendRespone> getSendList(@Body SendReq sendReq);

    /**
     * 删除评论回复
     *
     * @param receiveReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/receive_del")
    Call<EmptyResponse> deleteReceive(@Body ReceiveReq receiveReq);

    /**
     * 软件升级
     *
     * @param queryReq 接口请求
     * @return 返回的数据
     */
    @POST("api/upgrade/query")
    Call<UpdateRes> checkUpgrade(@Body PushQueryReq queryReq);

    /**
     * 手机号码绑定
     *
     * @param wxBindReq 接口请求
     * @return 返回的数据
     */
    @POST("api/phone/bind")
    Call<EmptyResponse> bindPhone(@Body WxBindReq wxBindReq);

    /**
     * 查询是否绑定过手机
     *
     * @param emptyReq 接口请求
     * @return 返回的数据
     */
    @POST("api/phone/isbind")
    Call<BindResponse> isPhoneBound(@Body EmptyReq emptyReq);

    /**
     * 短信发送
     *
     * @param messageReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/send_user_phone_sms")
    Call<EmptyResponse> sendUserPhoneSms(@Body SendMessageReq messageReq);


    /**
     * 删除已发送的内容
     *
     * @param receiveReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/send_del")
    Call<EmptyResponse> deleteSentComment(@Body ReceiveReq receiveReq);

    /**
     * 手机号码变更绑定
     *
     * @param wxBindReq 接口请求
     * @return 返回的数据
     */
    @POST("api/phone/change_bind")
    Call<EmptyResponse> changePhoneBind(@Body WxBindReq wxBindReq);

    /**
     * 屏蔽评论的回复
     *
     * @param receiveReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/receive_shield")
    Call<EmptyResponse> shieldReceive(@Body ReceiveReq receiveReq);

    /**
     * 手机号登录接口
     *
     * @param wxBindReq 接口请求
     * @return 返回的数据
     */
    @POST("api/user/phone_login")
    Call<WxBindResponse> loginByPhone(@Body WxBindReq wxBindReq);

    /**
     * 取消屏蔽的评论
     * @param receiveReq 接口请求
     * @return 返回的状态
     */
    @POST("api/comment/receive_unshield")
    Call<EmptyResponse> unshieldReceive(@Body ReceiveReq receiveReq);

    /**
     * 获取屏蔽评论
     * @param receiveReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/receive_shield_list")
    Call<ReceiveResponse> getReceiveShieldList(@Body ReceiveReq receiveReq);

    /**
     * 去掉某评论的屏蔽
     * @param receiveReq 接口请求
     * @return 返回的数据
     */
    @POST("api/comment/receive_shield_del")
    Call<EmptyResponse> removeReceiveShield(@Body ReceiveReq receiveReq);

}
