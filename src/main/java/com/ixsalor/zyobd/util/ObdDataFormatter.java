package com.ixsalor.zyobd.util;

import android.annotation.SuppressLint;

import com.ixsalor.zyobd.api.OBDAPI;

import java.util.regex.Pattern;

public final class ObdDataFormatter {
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
    	int sonsorMode = 0;
    	// Each ';'-separated segment is keyed by its first one or two characters; spaces are
    	// removed before matching.
    	String[] ar = str.split("\\;");
		for(int i=0;i<ar.length;i++){
			String erDataStr=ar[i];
			char[] erData = erDataStr.replace(" ", "").toCharArray();
			// An empty or one-character segment holds no value.
			if (erData.length < 2) {
				continue;
			}
			
			// Must stay ahead of the plain 'B' check for brakes, or battery segments would be read
			// as brakes.
			if(erData[0] == 'B' && erData[1]=='D'){//获得电池电压
				// The value starts after the first four characters of the segment.
				batteryVoltage = parseFloatField(erData, 4, batteryVoltage, "BD$VBAT:%.1f", "^(-?\\d+)(\\.\\d+)$");
				continue;
			}
			
			if(erData[0] == 'R'){//获得发动机转速
				rpm = parseIntField(erData, 1, rpm, ";RPM:%d", "^[0-9]+$");
				continue;
			}
			
			// Example: "S60" gives ";SPD:60"; a non-matching value keeps the previous string and
			// is logged.
			if(erData[0] == 'S'){//获得车速
				speed = parseIntField(erData, 1, speed, ";SPD:%d", "^[0-9]+$");
				continue;
			}
			
			if(erData[0] == 'M'){//获得累计里程
				milesTotal = parseIntField(erData, 1, milesTotal, ";MILES-T:%d", "^[0-9]+$");
				continue;
			}
			
			// "FR" is air flow read from index 2; any other 'F' segment is total fuel read from
			// index 1.
			if(erData[0] == 'F'){
				if(erData[1]=='R'){//获得 空气流量
					flowRate = parseFloatField(erData, 2, flowRate, ";flowRate:%.2f", "(\\d+)(\\.\\d{2})"); 
				}else{
					fuelTotal = parseFloatField(erData, 1, fuelTotal, ";FUELS-T:%.3f", "^(-?\\d+)(\\.\\d+)$");
				}
				continue;
			}
			
			if(erData[0] == 'L'){
				fuelLevel = parseFloatField(erData, 1, fuelLevel, ";FLI:%.1f", "^(\\d+)(\\.\\d)$");
				continue;
			}
			
			if(erData[0] == 'O'){
				engineLoad = parseFloatField(erData, 1, engineLoad, ";LOD:%.1f", "^(\\d+)(\\.\\d)$");
				continue;
			}
			if(erData[0] == 'D'){
				// Only the text before the first '&' is parsed as the code count.
				String[] datas = new String(erData).split("\\&");
				dtc = parseIntField(datas[0].toCharArray(), 1, dtc, ";DTC:%d", "^[0-9]+$");
				continue;
			}
			if(erData[0] == 'G' && erData[1] == 'X'){
				accelX = parseIntField(erData, 2, accelX, ";GX:%d", "^-?\\d+$");
				continue;
			}
			if(erData[0] == 'G' && erData[1] == 'Y'){
				accelY = parseIntField(erData, 2, accelY, ";GY:%d", "^-?\\d+$");
				continue;
			}
			if(erData[0] == 'G' && erData[1] == 'Z'){
				accelZ = parseIntField(erData, 2, accelZ, ";GZ:%d", "^-?\\d+$");
				continue;
			}
			
			// "TA" is ignition advance; any other 'T' segment is total time.
			if(erData[0]=='T'){
				if(erData[1]=='A'){//获得点火提前角
					// Formatted with two decimals, so "TA12.5" gives ";1TA:12.50".
					taValue = parseFloatField(erData, 2, taValue, ";1TA:%.2f", "^(-?\\d+)(\\.\\d)$");
				}else{
					timeTotal = parseIntField(erData, 1, timeTotal, ";TIMES:%d", "^[0-9]+$");
				}
				continue;
			}
			
			if(erData[0]=='P'){//节气门开度
				throttlePos = parseFloatField(erData, 1, throttlePos, ";TP:%.1f", "^(\\d+)(\\.\\d)$");
				continue;
			}
			
			if(erData[0]=='C'){//发动机冷却液温度
				coolantTemp = parseIntField(erData, 1, coolantTemp, ";ECT:%d", "^-?\\d+$");
				continue;
			}

			if(erData[0]=='I' && erData[1]=='T'){//进气温度
				intakeTemp = parseIntField(erData, 2, intakeTemp, ";IT:%d", "^-?\\d+$");
				continue;
			}
			
			if(erData[0]=='I' && erData[1]=='P'){//进气压力
				intakePressure = parseIntField(erData, 2, intakePressure, ";IntakeP:%d", "^[0-9]+$");
				continue;
			}
			
			if(erData[0]=='A'){ //急加速
				rapidAccel = parseIntField(erData, 1, rapidAccel, ";RAPID:%d", "^[0-9]+$");
				continue;
			}
			if(erData[0]=='B'){ //急减速
				brakes = parseIntField(erData, 1, brakes, ";BRAKES:%d", "^[0-9]+$");
				continue;
			}
			/*************以下是氧传感器数据************/
			if(erData[0]=='1' && erData[1]=='S'){
				sensor1Short = parseFloatField(erData, 2, sensor1Short, ";1S:%.2f", "(-?\\d+)(\\.\\d{2})");
				continue;
			}
			if(erData[0]=='1' && erData[1]=='L'){
				sensor1Long = parseFloatField(erData, 2, sensor1Long, ";1L:%.2f", "(-?\\d+)(\\.\\d{2})");
				continue;
			}
			if(erData[0]=='2' && erData[1]=='S'){
				sensor2Short = parseFloatField(erData, 2, sensor2Short, ";2S:%.2f", "(-?\\d+)(\\.\\d{2})");
				continue;
			}
			if(erData[0]=='2' && erData[1]=='L'){
				sensor2Long = parseFloatField(erData, 2, sensor2Long, ";2L:%.2f", "(-?\\d+)(\\.\\d{2})");
				continue;
			}
			/*************以下是磁阻传感器数据************/
					if(erData[0]=='X' && erData[1]=='M'){
						xMagnetometer = parseFloatField(erData, 2, xMagnetometer, ";XM:%.3f", "^(-?\\d+)(\\.\\d+)$");
						// The returned mode comes from the last magnetometer segment in the input,
						// and is 0 if there is none.
						sonsorMode = 1;
						continue;
					}
					if(erData[0]=='X' && erData[1]=='H'){
						xHeading = parseFloatField(erData, 2, xHeading, ";XH:%.3f", "^(-?\\d+)(\\.\\d+)$");
						sonsorMode = 2;
						continue;
					}
					if(erData[0]=='Y' && erData[1]=='M'){
						yMagnetometer = parseFloatField(erData, 2, yMagnetometer, ";YM:%.3f", "^(-?\\d+)(\\.\\d+)$");
						sonsorMode = 3;
						continue;
					}
					if(erData[0]=='Y' && erData[1]=='H'){
						yHeading = parseFloatField(erData, 2, yHeading, ";YH:%.3f", "^(-?\\d+)(\\.\\d+)$");
						sonsorMode = 4;
						continue;
					}
		        // A segment that matches no key is logged and changes no field.
		        OBDAPI.logWriter.print("getField warn:"+new String(erData));
			}
		return sonsorMode;
	}

	/**
	 * The value from start to the end is used only if it fully matches regex2, and is then
	 * formatted with regex; otherwise defaultVal is returned unchanged.
	 */
	private static String parseFloatField(char[] erData, int start,
			String defaultVal,String regex, String regex2) {
		String num12FloatCharString = new String(erData).substring(start,new String(erData).length());
		if(Pattern.compile(regex2).matcher(num12FloatCharString).matches()){
			Float getF = Float.parseFloat(num12FloatCharString);
			defaultVal = String.format(regex, getF);
		}else{
			OBDAPI.logWriter.print("s2f error:"+regex2+","+num12FloatCharString);
		}
		return defaultVal;
	}

	/**
	 * Same contract as parseFloatField, but parses an int.
	 */
	private static String parseIntField(char[] erData, int start,String defaultVal, String regex, String regex2) {
		String num12CharString = new String(erData).substring(start,new String(erData).length());
		if(Pattern.compile(regex2).matcher(num12CharString).matches()){
			int getF = Integer.parseInt(num12CharString);
			defaultVal = String.format(regex, getF);
		}else{
			OBDAPI.logWriter.print("s2i error:"+regex2+","+num12CharString);
		}
		return defaultVal;
	}
	/**
	 * Fields keep their last parsed value across parse calls, so this shows the latest reading of
	 * each.
	 */
	public static String buildDisplayString(int sensorMode){
		// The battery voltage comes first because it is the only part without a leading ';'.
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
		// Modes 3 and 4 show intake pressure and temperature; other modes show air flow.
		if(sensorMode>2){//进气压力和进气温度
			s+= intakePressure
				    +intakeTemp;
		}else{
			s+= flowRate;
		}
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
