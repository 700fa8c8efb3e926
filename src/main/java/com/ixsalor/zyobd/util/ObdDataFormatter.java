/*
 * Parses semicolon-separated telemetry records into a fixed set of static display strings, then
 * rebuilds one display line from them. parse splits its input and recognises each segment by its
 * first one or two characters. It checks the value against a regular expression and, on a match,
 * replaces that field with its tag followed by the formatted value. buildDisplayString joins those
 * fields in a fixed order. The fields are shared static state that keeps the last accepted value
 * across calls, so a segment that is missing or fails validation leaves the earlier text in place.
 * The int returned by parse chooses which optional fields buildDisplayString adds, so the two are
 * called in that order.
 */
package com.ixsalor.zyobd.util;

import android.annotation.SuppressLint;

import com.ixsalor.zyobd.api.OBDAPI;

import java.util.regex.Pattern;

public final class ObdDataFormatter {
    /**
     * Each field holds its tag and last accepted value, ready to be joined; the initial text shows
     * until parse accepts a value for it.
     */
    public static String throttlePos = ";TP:000.0";//节气门开度
    public static String coolantTemp = ";ECT:-40";//冷却液温度
    public static String engineLoad = ";LOD:000.0";//发动机负荷
    public static String fuelLevel = ";FLI:000.0";//燃油显示油量
    public static String taValue = ";1TA:000.0";//点火提前角
    public static String sensor1Short = ";1S:0000.00";//氧传感器1（短期）
    public static String sensor1Long = ";1L:0000.00";//氧传感器1（长期）
    public static String sensor2Short = ";2S:0000.00";//氧传感器2（短期）
    public static String sensor2Long = ";2L:0000.00";//氧传感器2（长期）
    public static String flowRate = ";flowRate:000.00";//空气流量
    public static String intakeTemp = ";IT:-40";//进气温度
    public static String intakePressure = ";IntakeP:000";//进气压力
    public static String rapidAccel = ";RAPID:00";//急加速
    public static String brakes = ";BRAKES:00";//急减速
    /**
     * Unlike the others this has no leading semicolon, which fits because buildDisplayString puts
     * it first.
     */
    public static String batteryVoltage = "BD$VBAT:00.0";//蓄电池电压
    public static String rpm = ";RPM:00000";//转速
    public static String speed = ";SPD:000";//车速
    public static String milesTotal = ";MILES-T:000000";//累计里程
    public static String fuelTotal = ";FUELS-T:000.000";//累计油耗
    public static String timeTotal = ";TIMES:0000000";//累计时间
    public static String dtc = ";DTC:00";//DTC 故障码
    /***********以下是三轴传感器数据返回变量**************/
    public static String accelX = ";GX:0";//X轴加速度
    public static String accelY = ";GY:0";//Y轴加速度
    public static String accelZ = ";GZ:0";//Z轴加速度
    /***********以下是磁阻传感器数据返回变量**************/
    public static String xMagnetometer = ";XM:000.000";
    public static String xHeading =";XH:000.000";
    public static String yMagnetometer = ";YM:000.000";
    public static String yHeading =";YH:000.000";

    @SuppressLint("DefaultLocale")
	public static int parse(String str) {
    	// Stays 0 unless a magnetometer segment appears; with several, the last one seen decides
    	// the result (XM gives 1, XH 2, YM 3, YH 4).
    	int sensorMode = 0;
    	String[] segments = str.split("\\;");
		for(int i=0;i<segments.length;i++){
			// Spaces are stripped before the tag test, so "R 2500" is read as "R2500".
			char[] segment = segments[i].replace(" ", "").toCharArray();
			// An empty or one-character segment holds no value.
			if (segment.length < 2) {
				continue;
			}
			
			// This two-character test must stay ahead of the plain 'B' test further down, or
			// battery segments would be taken as brake counts.
			if(segment[0] == 'B' && segment[1]=='D'){//获得电池电压
				batteryVoltage = parseFloatField(segment, 4, batteryVoltage, "BD$VBAT:%.1f", "^(-?\\d+)(\\.\\d+)$");
				continue;
			}
			
			if(segment[0] == 'R'){//获得发动机转速
				// For example "R2500" gives ";RPM:2500".
				rpm = parseIntField(segment, 1, rpm, ";RPM:%d", "^[0-9]+$");
				continue;
			}
			
			if(segment[0] == 'S'){//获得车速
				speed = parseIntField(segment, 1, speed, ";SPD:%d", "^[0-9]+$");
				continue;
			}
			
			if(segment[0] == 'M'){//获得累计里程
				milesTotal = parseIntField(segment, 1, milesTotal, ";MILES-T:%d", "^[0-9]+$");
				continue;
			}
			
			// Only a second character 'R' selects air flow; any other F segment is read as total
			// fuel from index 1.
			if(segment[0] == 'F'){
				if(segment[1]=='R'){//获得 空气流量
					flowRate = parseFloatField(segment, 2, flowRate, ";flowRate:%.2f", "(\\d+)(\\.\\d{2})"); 
				}else{
					fuelTotal = parseFloatField(segment, 1, fuelTotal, ";FUELS-T:%.3f", "^(-?\\d+)(\\.\\d+)$");
				}
				continue;
			}
			
			if(segment[0] == 'L'){
				// The pattern demands exactly one decimal, so "L45.5" gives ";FLI:45.5" while
				// "L45" is logged and the old value kept.
				fuelLevel = parseFloatField(segment, 1, fuelLevel, ";FLI:%.1f", "^(\\d+)(\\.\\d)$");
				continue;
			}
			
			if(segment[0] == 'O'){
				engineLoad = parseFloatField(segment, 1, engineLoad, ";LOD:%.1f", "^(\\d+)(\\.\\d)$");
				continue;
			}
			if(segment[0] == 'D'){
				// Only the text before the first '&' is parsed, so "D3&xyz" sets ";DTC:3".
				String[] datas = new String(segment).split("\\&");
				dtc = parseIntField(datas[0].toCharArray(), 1, dtc, ";DTC:%d", "^[0-9]+$");
				continue;
			}
			// A 'G' segment whose second character is not X, Y or Z passes every test and reaches
			// the warning log.
			if(segment[0] == 'G' && segment[1] == 'X'){
				accelX = parseIntField(segment, 2, accelX, ";GX:%d", "^-?\\d+$");
				continue;
			}
			if(segment[0] == 'G' && segment[1] == 'Y'){
				accelY = parseIntField(segment, 2, accelY, ";GY:%d", "^-?\\d+$");
				continue;
			}
			if(segment[0] == 'G' && segment[1] == 'Z'){
				accelZ = parseIntField(segment, 2, accelZ, ";GZ:%d", "^-?\\d+$");
				continue;
			}
			
			if(segment[0]=='T'){
				if(segment[1]=='A'){//获得点火提前角
					// The input allows one decimal but the format prints two: "TA12.5" gives
					// ";1TA:12.50".
					taValue = parseFloatField(segment, 2, taValue, ";1TA:%.2f", "^(-?\\d+)(\\.\\d)$");
				}else{
					timeTotal = parseIntField(segment, 1, timeTotal, ";TIMES:%d", "^[0-9]+$");
				}
				continue;
			}
			
			if(segment[0]=='P'){//节气门开度
				throttlePos = parseFloatField(segment, 1, throttlePos, ";TP:%.1f", "^(\\d+)(\\.\\d)$");
				continue;
			}
			
			if(segment[0]=='C'){//发动机冷却液温度
				coolantTemp = parseIntField(segment, 1, coolantTemp, ";ECT:%d", "^-?\\d+$");
				continue;
			}

			if(segment[0]=='I' && segment[1]=='T'){//进气温度
				intakeTemp = parseIntField(segment, 2, intakeTemp, ";IT:%d", "^-?\\d+$");
				continue;
			}
			
			if(segment[0]=='I' && segment[1]=='P'){//进气压力
				intakePressure = parseIntField(segment, 2, intakePressure, ";IntakeP:%d", "^[0-9]+$");
				continue;
			}
			
			if(segment[0]=='A'){ //急加速
				rapidAccel = parseIntField(segment, 1, rapidAccel, ";RAPID:%d", "^[0-9]+$");
				continue;
			}
			if(segment[0]=='B'){ //急减速
				brakes = parseIntField(segment, 1, brakes, ";BRAKES:%d", "^[0-9]+$");
				continue;
			}
			/*************以下是氧传感器数据************/
			if(segment[0]=='1' && segment[1]=='S'){
				// Oxygen sensor values need exactly two decimals and may be negative, e.g.
				// "1S-3.25" gives ";1S:-3.25".
				sensor1Short = parseFloatField(segment, 2, sensor1Short, ";1S:%.2f", "(-?\\d+)(\\.\\d{2})");
				continue;
			}
			if(segment[0]=='1' && segment[1]=='L'){
				sensor1Long = parseFloatField(segment, 2, sensor1Long, ";1L:%.2f", "(-?\\d+)(\\.\\d{2})");
				continue;
			}
			if(segment[0]=='2' && segment[1]=='S'){
				sensor2Short = parseFloatField(segment, 2, sensor2Short, ";2S:%.2f", "(-?\\d+)(\\.\\d{2})");
				continue;
			}
			if(segment[0]=='2' && segment[1]=='L'){
				sensor2Long = parseFloatField(segment, 2, sensor2Long, ";2L:%.2f", "(-?\\d+)(\\.\\d{2})");
				continue;
			}
			/*************以下是磁阻传感器数据************/
					if(segment[0]=='X' && segment[1]=='M'){
						xMagnetometer = parseFloatField(segment, 2, xMagnetometer, ";XM:%.3f", "^(-?\\d+)(\\.\\d+)$");
						sensorMode = 1;
						continue;
					}
					if(segment[0]=='X' && segment[1]=='H'){
						xHeading = parseFloatField(segment, 2, xHeading, ";XH:%.3f", "^(-?\\d+)(\\.\\d+)$");
						sensorMode = 2;
						continue;
					}
					if(segment[0]=='Y' && segment[1]=='M'){
						yMagnetometer = parseFloatField(segment, 2, yMagnetometer, ";YM:%.3f", "^(-?\\d+)(\\.\\d+)$");
						sensorMode = 3;
						continue;
					}
					if(segment[0]=='Y' && segment[1]=='H'){
						yHeading = parseFloatField(segment, 2, yHeading, ";YH:%.3f", "^(-?\\d+)(\\.\\d+)$");
						sensorMode = 4;
						continue;
					}
		        // Reached only when no tag matched; the segment is logged and no field changes.
		        OBDAPI.logWriter.print("getField warn:"+new String(segment));
			}
		return sensorMode;
	}

	/**
	 * The value from start to the end is used only if it fully matches pattern, and is then
	 * formatted with format; otherwise defaultVal is returned unchanged.
	 */
	private static String parseFloatField(char[] segment, int start,
			String defaultVal, String format, String pattern) {
		String value = new String(segment).substring(start);
		// matches() requires the whole value to fit, so patterns written without ^ and $, such as
		// the flow-rate one, still act as anchored.
		if(Pattern.compile(pattern).matcher(value).matches()){
			Float number = Float.parseFloat(value);
			// String.format uses the default locale, so the decimal separator in the stored text
			// follows the device setting.
			defaultVal = String.format(format, number);
		}else{
			OBDAPI.logWriter.print("s2f error:"+pattern+","+value);
		}
		return defaultVal;
	}

	/**
	 * Works like parseFloatField but parses an int; a digit string too long for an int passes the
	 * pattern yet makes Integer.parseInt throw NumberFormatException, which propagates out of
	 * parse.
	 */
	private static String parseIntField(char[] segment, int start,String defaultVal, String format, String pattern) {
		String value = new String(segment).substring(start);
		if(Pattern.compile(pattern).matcher(value).matches()){
			int number = Integer.parseInt(value);
			defaultVal = String.format(format, number);
		}else{
			OBDAPI.logWriter.print("s2i error:"+pattern+","+value);
		}
		return defaultVal;
	}
	/**
	 * Joins the stored fields in a fixed order; sensorMode is expected to be the value parse
	 * returned.
	 */
	public static String buildDisplayString(int sensorMode){
		String s = batteryVoltage
				    +rpm
				    +speed
				    
				    +throttlePos
				    +engineLoad
				    +coolantTemp
				    +fuelLevel
				    
				    +taValue
				    
				    +sensor1Short
				    +sensor1Long
				    +sensor2Short
				    +sensor2Long
				    ;
		// Modes 3 and 4 show intake pressure and temperature in place of air flow; modes 0 to 2
		// show flowRate.
		if(sensorMode>2){//进气压力和进气温度
			s+= intakePressure
				    +intakeTemp;
		}else{
			s+= flowRate;
		}
		// Exactly one magnetometer field is added; mode 0 and mode 2 both fall to the last branch
		// and show xHeading.
		if(sensorMode==4){
			s+=yHeading;
		}else if(sensorMode==3){
			s+=yMagnetometer;
		}else if(sensorMode==1){
			s+=xMagnetometer;
		}else{
			s+=xHeading;
		}
	    			
		  s+=milesTotal
		    +fuelTotal
		    +timeTotal
		    
		    +rapidAccel
		    +brakes
			+dtc
		    
		    +accelX
		    +accelY
		    +accelZ;
		    return s;
	}
}
