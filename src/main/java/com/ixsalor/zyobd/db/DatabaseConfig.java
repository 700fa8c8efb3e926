/*
 * Holds the fault dictionary table name, its seven column names and a lookup clause, in one
 * instance created by init.
 */
package com.ixsalor.zyobd.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixsalor.zyobd.util.Constants;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SdCardPath")
public final class DatabaseConfig {

	private static String databaseName = "AssetsDatabase";
	private static String prefix = "";
	private static DatabaseConfig instance = null;
	private String dictTableName = "DICT_OBD_FAULT";
	/**
	 * The same seven names as Constants.dofColumns, in the same order.
	 */
	private String[] columns = { Constants.dofColumns[0], Constants.dofColumns[1], Constants.dofColumns[2],
			Constants.dofColumns[3], Constants.dofColumns[4], Constants.dofColumns[5], Constants.dofColumns[6] };
	/**
	 * Evaluates to "DOF_NAME= ?", so the fault name is bound as a query argument.
	 */
	private String whereClause = Constants.dofColumns[0] + "= ?";
    private Map cache = new HashMap();
    
	/**
	 * Only the first call creates the instance; the context of later calls is ignored.
	 */
	public static void init(Context context){
		if(instance == null){
			instance = new DatabaseConfig(context);
		}
	}

	private Context context = null;
	
	private DatabaseConfig(Context context){
		this.context = context;
	}
	
	public String getDictTableName() {
		return dictTableName;
	}

	public String[] getColumns() {
		return columns;
	}

	public String getWhereClause() {
		return whereClause;
	}
	
}
