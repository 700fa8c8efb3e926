/*
 * Splits an OBD reply of the form "command$data" into a command and a payload, and routes the
 * payload to the CallbackListener given at construction. Line breaks are removed first and
 * punctuation is stripped from the command. A native lookup on the cleaned command's hashCode then
 * picks the route: 1 parses semicolon-separated key:value pairs into JSON, 2 pulls a fault-code
 * field into JSON, and any other value passes the raw payload on as a string. The segments,
 * command, result and pairs fields keep the last reply between calls, and parseDtcs reads
 * segments, so it depends on update having just set it.
 */
package com.ixsalor.zyobd.manage;

import com.ixsalor.zyobd.listener.CallbackListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * obd 返回数据管理类
 */
public class ObdDataManager {
    private static final String TAG = ObdDataManager.class.getName();

    private String punctuationPattern = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?～！＠＃￥％……＆×（）——＋｛｝‘：；’，【】。《》、？]";
    private CallbackListener callback;
    private String[] segments;
    private String command;
    private JSONObject result;
    private String[] pairs;

    public ObdDataManager(CallbackListener callback) {
        this.callback = callback;
    }

    /**
     * 数据分发
     */
    public final void update(String data) {
        // 判断是否有回车符
        Matcher mLn = Pattern.compile("(\r\n|\r|\n|\r\n)").matcher(data);
        // The alternation matches CRLF, CR or LF, so replaceAll removes every line break anywhere
        // in the reply, for example "a\r\nb" becomes "ab".
        if (mLn.find()) {
            data = mLn.replaceAll(""); // 将内容中间的回车换行符去掉
        }
        // 接收的数据是以"$"分隔的两部分
        if (data.contains("$")) {
            // For example "RPM$a:1;b:2" splits into ["RPM", "a:1;b:2"]. Text after a second "$"
            // lands in segments[2] and is ignored. Trailing empty parts are dropped, so "X$" gives
            // a length of 1.
            segments = data.split("\\$");
            // Skips a reply with nothing after its first "$".
            if (segments.length > 1) {
                // 解析指令 去掉特殊符号
                command = segments[0];
                // The character class also contains "$", but the split has already removed it; for
                // example "<DTCS>" becomes "DTCS".
                command = Pattern.compile(punctuationPattern).matcher(command).replaceAll("").trim();
                // 解析整理后的数据
                if (getCommandByIdJNI(command.hashCode()) == 1) {
                    result = parseKeyValues(segments[1]);
                    if (result != null) {
                        callback.callBackJson(result, command);
                    }
                } else if (getCommandByIdJNI(command.hashCode()) == 2) {
                    result = parseDtcs(segments[1]);
                    if (result != null) {
                        callback.callBackJson(result, command);
                    }
                } else {
                    callback.callBackString(segments[1], command);
                }


            }
        }
    }

    /**
     * 分割指令与数据
     * key/value
     */
    private JSONObject parseKeyValues(String str) {
        JSONObject jsonObject = new JSONObject();
        // For example "rpm:800;spd:40" gives {"rpm":"800","spd":"40"}, with every value kept as a
        // string. A repeated key keeps its last value, and "a:b:c" stores only a = "b".
        pairs = str.split("\\;");
        for (int i = 0; i < pairs.length; i++) {
            // 将key value分开
            String[] keyvalue = pairs[i].split("\\:", -1);
            // A pair without ":" is skipped; "t:" stores t = "".
            if (keyvalue.length < 2) {
                continue;
            }
            try {
                jsonObject.put(keyvalue[0], keyvalue[1]);
            } catch (JSONException e) {
                // A pair whose put fails is logged and left out, and parsing goes on with the next
                // pair.
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 分割指令与数据
     * cmd,data
     * cmd&,data
     */
    private JSONObject parseDtcs(String str) {
        // Stays null when there is no "&", so update then makes no callback for the reply.
        JSONObject jsonObject = null;
        // 如果是故障指令 必须带&

        if (str.contains("&")) {
            // 有故障
            jsonObject = new JSONObject();
            // For example "&,P0101,P0102" gives DTCS = "P0101", because only the second comma
            // field is kept. Without a comma the object stays empty but non-null, so the callback
            // still receives {}.
            String[] k = segments[1].split("\\,");
            try {
                if (k.length > 1) {
                    jsonObject.put("DTCS", k[1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * 获取指令对应的类型,fetch(1),dtcs(2)
     */
    private static native int getCommandByIdJNI(int key);


}
