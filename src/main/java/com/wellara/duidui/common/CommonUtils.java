/*
 * Static helpers for the app's networking and screens: time formatting for chats and feeds, phone
 * and text checks, server error codes mapped to toasts, device, network and version lookups, and
 * building the signed AtomReq. buildAtomRequest ties several of these together. It gathers
 * identifiers, takes a UTC timestamp and a random nonce, and with path and proto builds a sorted,
 * percent-encoded base string through buildSignString. It then signs that string with the session
 * sid through SignatureUtil. formatChatTime and formatMessageTime pick a display form by comparing
 * the message time with now through isSameDay, isYesterday, isWithinWeek and isSameYear, reading
 * their patterns from string resources.
 */
package com.wellara.duidui.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellara.duidui.DuiduiApplication;
import com.wellara.duidui.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class CommonUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1 and maps to index 0, Saturday is 7
     * and maps to index 6.
     */
    private  static final String[] WEEK_NUMBER =new String[]{"日","一", "二", "三", "四", "五", "六"};



    /**
     * Turns an int whose lowest byte is the first octet into dotted form: 0x0101A8C0 gives
     * 192.168.1.1. The & 0xFF masks drop the sign bits that >> copies in, so every octet stays
     * within 0 to 255.
     */
    private static String ipToString(int ipAddress) {

        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }
    /**
     * Gives a relative age, such as minutes or hours followed by the word for ago, or the just-now
     * text alone. A time in the future makes diff negative and lands in the just-now branch.
     */
    public static String formatTimeAgo(long time) {
        StringBuffer buffer = new StringBuffer();
        long now = System.currentTimeMillis();
        long diff = now - time;
        // diff / 1000 is integer division, so seconds are truncated. The other units divide by a
        // float and round up: diff = 90,000 ms gives second 90, minute 2, hour 1, day 1, and the
        // result is 2 minutes.
        long second = (long) Math.ceil(diff / 1000);
        long minute = (long) Math.ceil(diff / 60 / 1000f);
        long hour = (long) Math.ceil(diff / 60 / 60 / 1000f);
        long day = (long) Math.ceil(diff / 24 / 60 / 60 / 1000f);
        // Each unit is used only when its rounded-up count is at least 2, that is, when the span
        // is over one whole unit: 25 hours gives day = 2 and shows two days.
        if (day - 1 > 0) {
            buffer.append(day + "天");
        } else {
            if (hour - 1 > 0) {
                // With day at most 1, hour is at most 24. A span just over 23 hours rounds up to
                // 24 and shows as one day instead of 24 hours; the minute == 60 and second == 60
                // checks below do the same for their next unit up.
                if (hour >= 24) {
                    buffer.append("1天");
                } else {
                    buffer.append(hour + "小时");
                }
            } else {
                if (minute - 1 > 0) {
                    if (minute == 60) {
                        buffer.append("1小时");
                    } else {
                        buffer.append(minute + "分钟");
                    }
                } else {
                    // second - 1 > 0 needs at least 2000 ms; anything shorter is just now.
                    if (second - 1 > 0) {
                        if (second == 60) {
                            buffer.append("1分钟");
                        } else {
                            buffer.append(second + "秒");
                        }
                    } else {
                        buffer.append("刚刚");
                    }
                }
            }
        }
        // Every result except the just-now text gets the ago suffix.
        if (!buffer.toString().equals("刚刚")) {
            buffer.append("前");
        }
        return buffer.toString();
    }

    /**
     * A serverTime of 0 or below, such as an unset time, shows the just-now string. Any other
     * value is formatted by formatMessageTime against now.
     */
    public static String formatChatTime(long now, long serverTime) {
        if (serverTime <= 0) {
            return DuiduiApplication.getInstance().getString(R.string.chat_time_justnow);
        }

        return formatMessageTime(now, serverTime);
    }
    /**
     * 返回给定日期是星期几<br>
     */
    public static String weekdayName(Calendar calendar) {

        return "星期"+WEEK_NUMBER[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }


    /**
     * Joins key=value pairs with & in the order of sortedKeys, URL-encoding keys and values as
     * UTF-8. A missing or null value leaves an empty value after =, so a key path with no entry
     * yields path=.
     */
    private static String buildSignBaseString(List<String> sortedKeys, Map<String, Object> params) {
        StringBuilder base = new StringBuilder();
        boolean isFirstKey = true;
        for (String key : sortedKeys) {
            if (isFirstKey) {
                isFirstKey = false;
            } else {
                base.append("&");
            }
            try {
                base.append(URLEncoder.encode(key, "UTF-8")).append("=");
                Object value = params.get(key);
                String valueText = "";
                if (value != null) {
                    valueText = String.valueOf(value);
                }
                base.append(URLEncoder.encode(valueText, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // URLEncoder follows HTML form rules, and these replacements turn its output into RFC 3986
        // style: "a b*" is first encoded as a+b* and ends as a%20b%2A, while %7E goes back to ~.
        String baseStr = base.toString().replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        try {
            // Wraps the query as POST&%2F&encoded-query. The whole query is encoded a second time,
            // so a=1&b=2 becomes a%3D1%26b%3D2 and an earlier %20 becomes %2520.
            baseStr = "POST" + "&" + URLEncoder.encode("/","UTF-8") + "&" + URLEncoder.encode(baseStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
       Log.e("SUN_msg",baseStr);
        return baseStr;

    }

    /**
     * Keys sort in String order, which is case-sensitive with uppercase first. The four keys from
     * buildAtomRequest come out as path, proto, signaturenonce, timestamp.
     */
    private static String buildSignString(Map<String, Object> params) {
        return buildSignBaseString(sortKeys(keyList(params)), params);
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static List<String> sortKeys(List<String> keys) {
        Collections.sort(keys);
        return keys;
    }


    /**
     * True when an active network exists and the background-data setting is on, the same two
     * conditions getNetworkType checks.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) DuiduiApplication.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && manager.getBackgroundDataSetting();
    }


    public static boolean isEnglishLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }


    /**
     * One character in U+4E00 to U+9FA5 anywhere in str is enough, since find looks for any match
     * rather than the whole string.
     */
    public static boolean containsChinese(String str) {
        String regex = "[\\u4e00-\\u9fa5]+";
        Matcher matcher = Pattern.compile(regex).matcher(str);
        return matcher.find();
    }

    /**
     * 根据服务器端给出的时间戳判断是否是同一年，不同年需要加上年份，同一年直接显示月日<br>
     *
     * @param nowCal    当前时间
     * @param serverCal 服务器时间
     */
    private static boolean isSameYear(Calendar nowCal, Calendar serverCal) {
        return serverCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR);
    }

    /**
     * Labels any active network that is not Wi-Fi as "4G", whatever its real type. With no active
     * network, or with background data off, it returns "".
     */
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) DuiduiApplication.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        String type = "";
        if (network != null && manager.getBackgroundDataSetting()) {
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
            } else {
                type = "4G";
            }
        }
        return type;
    }

    /**
     * Both calendars use the device's default time zone, so day and year boundaries follow local
     * time.
     */
    public static String formatMessageTime(long nowInMillis, long serverTimeInMillis) {
        String result = "";
        try {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(nowInMillis);
            Calendar serverCal = Calendar.getInstance();
            serverCal.setTimeInMillis(serverTimeInMillis);

            // Tests run from the narrowest span outward: same day, previous day, under seven days,
            // same year, then older. With now Wednesday 10:00, a message from Monday 15:00 fails
            // the first two and shows the weekday name plus its time.
            if (isSameDay(nowCal, serverCal)) {
                result = formatAmPmTime(serverCal);
            } else if (isYesterday(nowInMillis, serverTimeInMillis)) {
                result = DuiduiApplication.getInstance().
                        getString(R.string.chat_time_yesterday, formatAmPmTime(serverCal));
            } else if (isWithinWeek(nowInMillis, serverTimeInMillis)) {
                result = weekdayName(serverCal) + "  " + formatAmPmTime(serverCal);
            } else {
                // The same-year resource takes the am/pm time as an argument, and the filled
                // string is then used as the SimpleDateFormat pattern for the date.
                if (isSameYear(nowCal, serverCal)) {
                    String sameDateFormat = DuiduiApplication.getInstance().
                            getString(R.string.chat_time_date_format, formatAmPmTime(serverCal));
                    result = new SimpleDateFormat(sameDateFormat).format(serverCal.getTime());
                } else {
                    String dateFormat = DuiduiApplication.getInstance().getString(R.string.sixin_time_date_format);
                    result = new SimpleDateFormat(dateFormat).format(serverCal.getTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = DuiduiApplication.getInstance().getString(R.string.chat_time_justnow);
        }
        return result;
    }

    /**
     * Picks the forenoon pattern for HOUR_OF_DAY 0 to 11 and the afternoon pattern for 12 to 23,
     * then formats the calendar's time with it.
     */
    private static String formatAmPmTime(Calendar serverCal) {
        int hour = serverCal.get(Calendar.HOUR_OF_DAY);
        String msgDateFormat = DuiduiApplication.getInstance().
                getString(R.string.chat_time_format_today_forenoon);
        if (hour < 12) { // 上午
            msgDateFormat = DuiduiApplication.getInstance().
                    getString(R.string.chat_time_format_today_forenoon);
        } else { // 下午
            msgDateFormat = DuiduiApplication.getInstance().
                    getString(R.string.chat_time_format_today_afternoon);
        }
        return new SimpleDateFormat(msgDateFormat).format(serverCal.getTime());
    }

    /**
     * Copies the keys into a new list, so sorting it leaves params untouched.
     */
    private static List<String> keyList(Map<String, Object> params) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    public static boolean isMobileNumber(String phone) {
        boolean matches;
        // Null or empty input is false without any regex check.
        if (TextUtils.isEmpty(phone)) {
            matches = false;
        } else {
            // 去掉国家区号前缀
            if (phone.startsWith("86")) {
                // A leading 86 is stripped first, then a leading +86. For example, "+86
                // 13812345678" fails the first test, loses +86, is trimmed to 13812345678 and
                // matches.
                phone = phone.substring(2).trim();
            }
            String number = phone.startsWith("+86") ? phone.replace("+86", "").trim() : phone;
            // Needs exactly 11 digits: a three-digit prefix from the listed 13x, 15x (not 154),
            // 17x, 18x and 147 groups, then eight more.
            matches = Pattern.compile("^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$").matcher(number).matches();
        }
        return matches;
    }

    /**
     * Returns true for "0" and for any code not listed, and false for each listed code after
     * showing its toast. code must not be null, since a switch on a String calls hashCode on it.
     */
    public static boolean handleErrorCode(String code) {
        boolean success =true;
        switch (code) {
            case "0":
                return true;
            case "604":
               // Besides its toast, 604 sends a local broadcast with action tag_get and
               // type=type_finish, which any registered receiver can act on for the expired login.
               ToastUtils.showToast(DuiduiApplication.getInstance(),"登录信息过期，请重新登录",Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                intent.putExtra("type", "type_finish");
                intent.setAction("tag_get");
                LocalBroadcastManager.getInstance(DuiduiApplication.getInstance()).sendBroadcast(intent);
                success=false;
                break;
            case "3001":
                Toast.makeText(DuiduiApplication.getInstance(),"验证码获取频繁，请稍后重试",
                        Toast.LENGTH_SHORT).show();
              success=false;
                break;
            case "3008":
                Toast.makeText(DuiduiApplication.getInstance(),"每天只能匿名怼10次哦~~~",
                        Toast.LENGTH_SHORT).show();
                success=false;
                break;
            case "3002":
                Toast.makeText(DuiduiApplication.getInstance(),"验证码已失效，请重新获取",
                        Toast.LENGTH_SHORT).show();
                success=false;
                break;
            case "3003":
                Toast.makeText(DuiduiApplication.getInstance(),"验证码不正确，请重新输入",
                        Toast.LENGTH_SHORT).show();
                success=false;
                break;
            case "3005":
                Toast.makeText(DuiduiApplication.getInstance(),"手机号已经绑定微信帐号，不能重复绑定",
                        Toast.LENGTH_SHORT).show();
               success=false;
                break;
            case "3006":
                Toast.makeText(DuiduiApplication.getInstance(),"当前帐号未绑定手机号",
                        Toast.LENGTH_SHORT).show();
              success=false;
                break;
            case "3007":
                Toast.makeText(DuiduiApplication.getInstance(),"当前微信已绑定过手机号",
                        Toast.LENGTH_SHORT).show();
                success=false;
                break;
            case "2001":
                Toast.makeText(DuiduiApplication.getInstance(),"没有回怼权限",
                        Toast.LENGTH_SHORT).show();
                success=false;
                break;
            // These 499 and 500 are dm_error values from the body, separate from the HTTP status
            // codes that ApiCallback checks.
            case "499":
                Toast.makeText(DuiduiApplication.getInstance(),"请求参数错误",
                        Toast.LENGTH_SHORT).show();
                success=false;
                break;
            case "500":
                Toast.makeText(DuiduiApplication.getInstance(),"服务返回异常",
                        Toast.LENGTH_SHORT).show();
                success=false;
                break;

        }

        return success;
    }
    /**
     * Fills an AtomReq with user, device, network and version fields, then signs path with a fresh
     * timestamp and nonce.
     */
    public static AtomReq buildAtomRequest(String path) {
        AtomReq atomReq = new AtomReq();
        atomReq.uid = DuiduiApplication.getInstance().getUserInfo().uid;
        atomReq.sid = DuiduiApplication.getInstance().getUserInfo().sid;
        // Index 0 of the application's device ids fills both imei and devi; index 1 fills imsi.
        atomReq.imei = DuiduiApplication.getInstance().getDeviceIds()[0];
        atomReq.imsi=DuiduiApplication.getInstance().getDeviceIds()[1];
        atomReq.proto=DuiduiApplication.getInstance().getProto();
        atomReq.cv ="DD"+DuiduiApplication.getInstance().getVersion()+"_Android";
        atomReq.ua = Build.MODEL;
        atomReq.conn = CommonUtils.getNetworkType();
        atomReq.xrealip = CommonUtils.getIpAddress();
        atomReq.devi = DuiduiApplication.getInstance().getDeviceIds()[0];
        atomReq.aid = CommonUtils.getAndroidId();
        atomReq.lc ="0000000000000001";
        atomReq.osversion="Android_"+Build.VERSION.RELEASE;
        String timestamp = CommonUtils.getUtcTimestamp();
        Log.e("SUN",timestamp);
        String nonce = CommonUtils. generateUuid();
        //生成HMAC签名
        Map<String, Object> param = new HashMap<>();
        param.put("timestamp", timestamp);
        param.put("path",path);
        param.put("signaturenonce",nonce);
        param.put("proto", DuiduiApplication.getInstance().getProto());
        String baseStr = buildSignString(param);
        atomReq.timestamp=timestamp;
        atomReq.signaturenonce=nonce;
        // The session sid is the HMAC key. If signing throws, signature is set to "" rather than
        // failing the build, and an empty sid also yields "" from generateSignature.
        try {
            atomReq.signature = SignatureUtil.generateSignature(baseStr, DuiduiApplication.getInstance().getUserInfo().sid);
        }catch(Exception e){ atomReq.signature="";
            e.printStackTrace();}

        return atomReq;
    }
    /**
     * Mobile data is checked before Wi-Fi. On mobile the result is the first non-loopback IPv4
     * address and can be null. With neither network connected, or on a device without either
     * radio, it is "".
     */
    public static String getIpAddress() {
        ConnectivityManager connectivity = (ConnectivityManager) DuiduiApplication.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         if (gprs != null && gprs.isConnected()) {
           return getLocalIpv4();
         } else if(wifi != null && wifi.isConnected()){
              // Wi-Fi reports the address as an int, which ipToString converts; an int of 0 comes
              // out as 0.0.0.0.
              WifiManager wifiManager = (WifiManager) DuiduiApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
	            String ip = ipToString(ipAddress);
	          return ip;
              }else {
            return "";
                }

    }

    /**
     * Adds seven calendar days to serverTime and reports whether that lands after now. It is true
     * for anything under seven days old and for any time after now. formatMessageTime calls it
     * only after the same-day and yesterday tests fail.
     */
    private static boolean isWithinWeek(long nowInMillis, long serverTimeInMillis) {
        //当前时间
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowInMillis);
        Calendar serverCal = Calendar.getInstance();
        serverCal.setTimeInMillis(serverTimeInMillis);
        //一周以后的时间
        serverCal.add(Calendar.DATE, 7);
        if (serverCal.compareTo(nowCal) > 0) {
            return true;
        }
        return false;
    }
    /**
     * Returns "" when the package lookup throws.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = DuiduiApplication.getInstance().getPackageManager();
            PackageInfo packInfo = packageManager.
                    getPackageInfo(DuiduiApplication.getInstance().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }


    /**
     * Shifts serverTime forward one calendar day and tests whether it falls on now's date.
     * Calendar.add rolls over months and years, so the last day of a month counts as yesterday on
     * the first of the next.
     */
    private static boolean isYesterday(long nowInMillis, long serverTimeInMillis) {
        //当前时间
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowInMillis);
        Calendar serverCal = Calendar.getInstance();
        serverCal.setTimeInMillis(serverTimeInMillis);
        //一天以后的时间
        serverCal.add(Calendar.DATE, 1);
        return isSameDay(nowCal, serverCal);
    }
    private static boolean isSameDay(Calendar nowCal, Calendar serverCal) {
        return (serverCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
                && serverCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH)
                && serverCal.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH));
    }
    /**
     * Returns the device id and the subscriber id, in that order. If either call throws, for
     * example a SecurityException without phone permission, both entries are reset to "".
     */
    public static String[] getDeviceIds() {
        TelephonyManager manager = (TelephonyManager) DuiduiApplication.getInstance().
                getSystemService(Context.TELEPHONY_SERVICE);
        String[] deviceIds = new String[2];
        try {
            deviceIds[0] = manager.getDeviceId();
            deviceIds[1] = manager.getSubscriberId();
        } catch (Exception e) {
            deviceIds[0] = "";
            deviceIds[1] = "";
            e.printStackTrace();
        }
        return deviceIds;
    }

    public static String getAndroidId() {
        String deviceId = Settings.Secure.getString(DuiduiApplication.getInstance().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /**
     * Falls back to 1 when the package lookup throws.
     */
    public static int getVersionCode() {
        int versionCode = 1;
        try {
            PackageManager packageManager = DuiduiApplication.getInstance().getPackageManager();
            PackageInfo packInfo = packageManager.
                    getPackageInfo(DuiduiApplication.getInstance().getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }
    /**
     * Returns a random UUID in its 36-character hyphenated form; buildAtomRequest uses it as the
     * signature nonce.
     */
    public static String generateUuid() {
        UUID uuid=UUID.randomUUID();
        String str = uuid.toString();
        Log.d("debug", "----->UUID"+uuid);
        return str;
    }
    /**
     * Formats now in UTC to second precision. The Z is a literal character and is correct only
     * because the zone is set to UTC.
     */
    public static String getUtcTimestamp() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFmt.setTimeZone(timeZone);
        return dateFmt.format(new Date());
    }
    /**
     * Returns the first non-loopback IPv4 address in enumeration order across all interfaces, not
     * only the mobile one. It returns null when none is found or when enumeration throws
     * SocketException.
     */
    private static String getLocalIpv4() {
	    try {
	        //枚举网卡
	        for(Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements();){
	            NetworkInterface ni = niEnum.nextElement();
	            //枚举IP地址
	            for(Enumeration<InetAddress> inetAddresses = ni.getInetAddresses(); inetAddresses.hasMoreElements();){
	                InetAddress inetAddress = inetAddresses.nextElement();
	                if(!inetAddress.isLoopbackAddress()){
	                    String address = inetAddress.getHostAddress();
	                    if(InetAddressUtils.isIPv4Address(address)){
	                        return address;
	                    }
	                }
	            }
	        }
	    } catch (SocketException e) {
	        Log.e("localip", e.toString());
	    }
	    return null;
	}
}
