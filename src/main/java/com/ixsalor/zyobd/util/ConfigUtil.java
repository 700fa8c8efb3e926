/*
 * Applies a server-sent XML configuration to this device. The constructor reads the device name
 * from application meta-data system.meta_key. parserConfig parses the XML and acts only when
 * Application's SysMaintenance is "false". It then finds each upgradeList element with that name,
 * posts to its UpdateAddress when its CodeVersion exceeds the app's code version, and stores its
 * four fre values in SharedPreferences "SP".
 */
package com.ixsalor.zyobd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsalor.config.ConfigCallback;
import com.ixsalor.xmlmap.ParserFactory;
import com.ixsalor.xmlmap.XmlMap;
import com.ixsalor.xmlmap.XmlParser;
import com.ixsalor.zyobd.listener.UpgradeResponseHandler;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Title:ConfigUtil.java Description: 获取硬件配置信息工具类
 *
 */

public class ConfigUtil implements ConfigCallback{

    private static final String TAG = ConfigUtil.class.getName();
    // 上下文
    private Context context;
    // 配置节点
    private XmlMap config = null;
    /**
     * Name matched against each element's name entry; read once in the constructor.
     */
    private String sysMetaValue;


    public ConfigUtil(Context context) {
        this.context = context;
        sysMetaValue = Tools.readMetaDataFromApplication(this.context,"system.meta_key");
        AppLogger.info(TAG, "sysMetaValue:" + sysMetaValue);
    }

    @Override
    public void parserConfig(String responseResult) {
        AppLogger.info(TAG, "responseResult:" + responseResult);
        try {
            XmlParser parser = ParserFactory.getParser();
            config = parser.parse(responseResult.getBytes());
            // 返回升级配置信息
            XmlMap applicationNode = (XmlMap) config.get("Application");
            // String.valueOf turns a missing node into "null", so anything but the exact text
            // false skips all processing.
            String sysMaintenance = String.valueOf(applicationNode
                    .getNode("SysMaintenance"));

            // 服务器维护完成后
            if ("false".equals(sysMaintenance)) {

                // 获取 Hardware List 硬件信息列表
                List<Map> upgradeListNode = applicationNode.getNodeList(
                        "upgradeList", "Element");
                // 比较服务器设备版本号与手机的版本号
                for (Map map : upgradeListNode) {
                    String name = map.get("name").toString();
                    String currentVer;
                    // Every element with a matching name is processed, so duplicates repeat the
                    // upgrade check and overwrite the stored frequencies.
                    if (sysMetaValue.equals(name)) {
                        // 判断是否升级
                        if ("true".equals(map.get("AppMaintenance").toString())) {
                            currentVer = map.get("CodeVersion").toString();
                            // A non-numeric CodeVersion throws here and ends the whole parse
                            // through the catch below; otherwise, for example, server 12 against
                            // app 11 triggers the post, while 11 or lower does not.
                            int currentCodeVer = Integer.valueOf(currentVer);
                            // 获取当前手机硬件版本号
                            int currentCode = Tools.getCodeVersion(context);
                            // 如果服务器硬件版本号比手机大
                            if (currentCodeVer > currentCode) {
                                String updateAddress = map.get("UpdateAddress")
                                        .toString();
                                // Building a URL rejects a malformed address with
                                // MalformedURLException before any request is made.
                                URL url = new URL(updateAddress);

                                // UpgradeResponseHandler receives the reply; the loop goes on to
                                // the frequency settings without waiting.
                                HttpClient.post(url
                                                .toString(),
                                        new UpgradeResponseHandler(context));

                            }
                        }
                        String locationType = map.get("LocationType").toString(); // 定位方式
                        // Gps
                        // or
                        // Apos
                        String fre = map.get("fre").toString(); // 定位频率
                        // fre must hold at least four parts joined by _, e.g. 10_20_30_60 stores
                        // fre_0=10 through fre_3=60; fewer parts throw before commit, so none are
                        // saved.
                        String[] freArray = fre.split("_");

                        // 设置定位频率
                        SharedPreferences spFre = context.getSharedPreferences(
                                "SP", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = spFre.edit();
                        editor.putString("fre_0", freArray[0]);
                        editor.putString("fre_1", freArray[1]);
                        editor.putString("fre_2", freArray[2]);
                        editor.putString("fre_3", freArray[3]);
                        editor.commit();

                    }

                }

            }

        } catch (Exception e) {

            // Any failure, such as a missing node, ends the parse; settings already committed for
            // earlier elements stay.
            e.printStackTrace();
        }

    }

}
