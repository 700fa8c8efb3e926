/*
 * Turns one text response into a callback. Line breaks are stripped, the text is split on "$", and
 * the part before the first "$" is cleaned into a key whose hash native code classifies. Class 1
 * yields JSON of key:value pairs, class 2 a JSON list of fault codes filled from a SQLite
 * dictionary table, and any other class the raw payload. parseResponse stores its working values
 * in fields, and parseDtcList reads segments[1] from them, so it relies on parseResponse having
 * run first.
 */
package com.ixsalor.zyobd.manage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalor.zyobd.db.DatabaseConfig;
import com.ixsalor.zyobd.util.Constants;
import com.ixsalor.zyobd.listener.DataCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObdDataManager {
	private static final String TAG = ObdDataManager.class.getName();
	private  String[] segments;
    private JSONObject json;
    private String key;
    private String[] pairs;
	  /**
	   * Regex character class; every character of the key matching any member is deleted before
	   * the key is hashed.
	   */
	  private String illegalChars = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~\uff01@#\ufffd?\u2026\ufffd?&*\uff08\uff09\u2014\ufffd?+|{}\u3010\ufffd?\u2018\uff1b\uff1a\ufffd?\u201c\ufffd?\u3002\uff0c\u3001\uff1f]"; 
 
    private DataCallback callback;
    private SQLiteDatabase database; 
    private DatabaseConfig tableSchema; 

	public ObdDataManager( DataCallback callback, SQLiteDatabase database,
			DatabaseConfig tableSchema) {
		super();
		this.callback = callback;
		this.database = database;
		this.tableSchema = tableSchema;
	}

	/**
     * 数据解析
     * 
     * @param _result
     */
    public final void parseResponse(String _result) {
        String result = _result;
        // Every CR and LF is removed, not only trailing ones, so "A:1\nB:2" becomes "A:1B:2";
        // find() only skips replaceAll when there are none.
        Pattern pCRLF = Pattern.compile("(\r\n|\r|\n|\r\n)");
        Matcher mCRLF = pCRLF.matcher(result);
        if (mCRLF.find()) {
            result = mCRLF.replaceAll("");
        }

        if (result.contains("$")) {
            // Only segments[1] is used: "RPM$A:1;B:2$x" gives key "RPM" and payload "A:1;B:2", and
            // "x" is ignored.
            segments = result.split("\\$");
            // A response of only "$", or with nothing after its first "$", has no payload, and
            // this check skips it.
            if (segments.length > 1) {
                key = segments[0];
                Pattern pattern = Pattern.compile(illegalChars);
                Matcher matcher = pattern.matcher(key);
                key = matcher.replaceAll("").trim();
                // The hash comes from the cleaned, trimmed key, so listed punctuation anywhere in
                // it, or surrounding spaces, does not change the class.
                if(getCommandByIdJNI(key.hashCode()) == 1){	//解析结果为解析的数据内容。
                        String currentKey = key;
                    json = parseKeyValues(segments[1]);
                    if (json != null) {
                        callback.callBackJson(json, key);
                    }
                }else if(getCommandByIdJNI(key.hashCode()) == 2){ //解析结果为DTCS数据内容。
                	// Null when the payload has no "&", and then no callback is made.
                	json = parseDtcList(segments[1]);
                    if (json != null) {
                        callback.callBackJson(json, key);
                    }
                }
                else {
                    // Any other class gets the payload untouched, separators included.
                    callback.callBackString(segments[1], key);
                }
            }
        }
    }

    /**
     * 解析数据包含key 和value的字符串数据
     * 
     * @param _args
     * @return
     */
    private JSONObject parseKeyValues(String _args) {
        JSONObject object = new JSONObject();
        // "A:1;B:2" gives {"A":"1","B":"2"}; a trailing ";" adds no pair.
        pairs = _args.split("\\;");
        for (int i = 0; i < pairs.length; i++) {
            // Only the first two parts count, so "A:1:2" stores A = "1"; a repeated key keeps its
            // last value.
            String[] keyValue = pairs[i].split("\\:", -1);
            // A pair without ":" is skipped; "A:" gives A = "".
            if (keyValue.length < 2) {
                continue;
            }
            try {
                String key = keyValue[0];
                object.put(key, keyValue[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * 解析DTCS数据
     * 
     * @param _result
     * @return
     */
    private JSONObject parseDtcList(String _result) {
        if (_result.contains("&")) {
            JSONObject object = new JSONObject();
            // Example "N:2,P1&P2" gives N_TOTAL = "2" and codes P1 and P2; parts after a second
            // comma are ignored.
            String[] dtcSegments = segments[1].split("\\,");
            String[] dtcStat = dtcSegments[0].split("\\:");
            try {
                object.put(dtcStat[0] + "_TOTAL", dtcStat[1]);

                // With no ',' there are no codes, and DTCS stays empty.
                String[] dtcItems = dtcSegments.length > 1 ? dtcSegments[1].split("\\&") : new String[0];
                JSONArray DTCS = new JSONArray();
                for (int i = 0; i < dtcItems.length; i++) {
                    if(!"".equals(dtcItems[i]) && dtcItems[i] != null){
                    	 
                    Cursor cursor = database.query(tableSchema.getDictTableName(),tableSchema.getColumns(), tableSchema.getWhereClause(), new String[] {dtcItems[i]}, null, null, null);
                    JSONObject item = new JSONObject();
                        // Each matching row overwrites the same seven fields, so the last row
                        // wins; with no row an empty object is still added to DTCS.
                        while (cursor.moveToNext()) { 
                            item.put(Constants.dofColumns[0], cursor.getString(cursor.getColumnIndex(Constants.dofColumns[0])));
                            item.put(Constants.dofColumns[1], cursor.getString(cursor.getColumnIndex(Constants.dofColumns[1])));
                            item.put(Constants.dofColumns[2], cursor.getString(cursor.getColumnIndex(Constants.dofColumns[2])));
                            item.put(Constants.dofColumns[3], cursor.getString(cursor.getColumnIndex(Constants.dofColumns[3])));
                            item.put(Constants.dofColumns[4], cursor.getString(cursor.getColumnIndex(Constants.dofColumns[4])));
                            item.put(Constants.dofColumns[5], cursor.getString(cursor.getColumnIndex(Constants.dofColumns[5])));
                            item.put(Constants.dofColumns[6], cursor.getString(cursor.getColumnIndex(Constants.dofColumns[6])));
                        }
                        cursor.close();
                        DTCS.put(item); 
                    }
                }
                object.put("DTCS", DTCS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
        return null;
    }
    
    /**
     * Implemented in native code; 1 or 2 select a parser above, anything else the raw path.
     */
    private static native int getCommandByIdJNI(int id);

}
