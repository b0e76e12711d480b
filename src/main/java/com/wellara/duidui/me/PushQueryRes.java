package com.wellara.duidui.me;

import com.wellara.duidui.common.BaseRes;

/**
 * Only the string "1" is treated as on by SettingActivity; any other value shows as off.
 */
public class PushQueryRes extends BaseRes {

    /**
     * push_switch :  推送开关，0 代表关闭，1 代表开启
     */
    public String push_switch;
}
