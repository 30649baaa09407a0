/*
 * Keeps one SQLite database for the app behind a singleton helper, with one writable connection
 * opened when the helper is built and held in a static field. It holds saved credentials, with a
 * text flag marking the selected one, five charge tables of the same shape keyed by a period
 * string and a plug id, and favourite devices stored per user login with a sort key. The
 * favourites methods all scope their rows by the login held in ObvebexApplication.login when each
 * call runs.
 */
package com.obvebex.delta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Credentials;
import com.obvebex.delta.entities.Device;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {
	
	private final String TAG = "DataBaseHelper";

	private static final String DATABASE = "ObveBex";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade only
	 * adds the favourites table.
	 */
	private static final int DATABASE_VERSION = 2;
	
	//table credentials
	private static final String TABLE_CREDENTIALS = "credntials";
	private static final String CREDENTIALS_ID = "_id";
	private static final String CREDENTIALS_LOGIN = "login";
	private static final String CREDENTIALS_PASSWORD = "password";
	private static final String CREDENTIALS_SELECTED = "selected";
	
	
	//table charge
	public static final String TABLE_CHARGE_DAY = "charge_day";
	public static final String TABLE_CHARGE_WEEK = "charge_week";
	public static final String TABLE_CHARGE_MONTH = "charge_month";
	public static final String TABLE_CHARGE_YEAR = "charge_year";
	public static final String TABLE_CHARGE_QUATER = "charge_quater";
	
	private static final String CHARGE_ID = "_id";
	private static final String CHARGE_VALUE = "value";
	private static final String CHARGE_KEY = "key";
	private static final String CHARGE_PLUG_ID = "plug_id";
	private static final String CHARGE_AVERAGE = "average";
	private static final String CHARGE_COST = "cost";
	
	//table favourites
	private static final String TABLE_FAVOURITES = "favourites";
	private static final String FAVOURITES_ID = "_id";
	private static final String FAVOURITES_USER_LOGIN = "user_login";
	private static final String FAVOURITES_DEVICE_ID = "device_id";	
	private static final String FAVOURITES_DEVICE_NAME = "name";
	private static final String FAVOURITES_ORDER_KEY = "orderKey";
	private static final String FAVOURITES_DEVICE_TYPE = "type";
	
	//constants
	public static final String DEFAULT_SELECT_STATE = "true";
	public static final String DEFAULT_UNSELECT_STATE = "false";
	
	/**
	 * Both fields are static: the single helper and the one connection that all the methods use.
	 */
	private static DataBaseHelper instance = null;
	private static SQLiteDatabase mDataBase;
	
	
	/**
	 * The constructor is private and reached only through getInstance. Opening the writable
	 * database here runs onCreate or onUpgrade on the first open.
	 */
	private DataBaseHelper(Context context) {
		super(context, DATABASE, null, DATABASE_VERSION);
		mDataBase = getWritableDatabase();
	}
	
	/**
	 * Being synchronized, two threads making their first call at once still get one instance. Only
	 * the first caller's context builds the helper, and later contexts are ignored.
	 */
	public static synchronized DataBaseHelper getInstance(Context context){
		if(instance == null){
			instance = new DataBaseHelper(context);
			return instance;
		}else{
			return instance;
		}
		
	}

	/**
	 * Builds each create statement in one StringBuilder and resets its length to zero between
	 * statements. "if not exists" lets each statement run again without an error.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.i(TAG, "On Create");
		StringBuilder sb = new StringBuilder();
		
		sb.append("create table if not exists ").append(TABLE_CREDENTIALS);
		sb.append("(").append(CREDENTIALS_ID).append(" integer primary key autoincrement, ");
		sb.append(CREDENTIALS_LOGIN).append(" text, ").append(CREDENTIALS_PASSWORD).append(" text, ");
		sb.append(CREDENTIALS_SELECTED).append(" text )");
		
		db.execSQL(sb.toString());
		
		sb.setLength(0);
		
		sb.append("create table if not exists ").append(TABLE_CHARGE_DAY);
		sb.append("(").append(CHARGE_ID).append(" integer primary key autoincrement, ");
		sb.append(CHARGE_VALUE).append(" text, ").append(CHARGE_KEY).append(" text, ");
		sb.append(CHARGE_PLUG_ID).append(" text, ").append(CHARGE_AVERAGE).append(" text, ");
		sb.append(CHARGE_COST).append(" text)");
		
		db.execSQL(sb.toString());
		
		sb.setLength(0);
		
		sb.append("create table if not exists ").append(TABLE_CHARGE_WEEK);
		sb.append("(").append(CHARGE_ID).append(" integer primary key autoincrement, ");
		sb.append(CHARGE_VALUE).append(" text, ").append(CHARGE_KEY).append(" text, ");
		sb.append(CHARGE_PLUG_ID).append(" text, ").append(CHARGE_AVERAGE).append(" text, ");
		sb.append(CHARGE_COST).append(" text)");
		
		db.execSQL(sb.toString());
		
		sb.setLength(0);
		
		sb.append("create table if not exists ").append(TABLE_CHARGE_MONTH);
		sb.append("(").append(CHARGE_ID).append(" integer primary key autoincrement, ");
		sb.append(CHARGE_VALUE).append(" text, ").append(CHARGE_KEY).append(" text, ");
		sb.append(CHARGE_PLUG_ID).append(" text, ").append(CHARGE_AVERAGE).append(" text, ");
		sb.append(CHARGE_COST).append(" text)");
		
		db.execSQL(sb.toString());
		
		sb.setLength(0);
		

		sb.append("create table if not exists ").append(TABLE_CHARGE_YEAR);
		sb.append("(").append(CHARGE_ID).append(" integer primary key autoincrement, ");
		sb.append(CHARGE_VALUE).append(" text, ").append(CHARGE_KEY).append(" text, ");
		sb.append(CHARGE_PLUG_ID).append(" text, ").append(CHARGE_AVERAGE).append(" text, ");
		sb.append(CHARGE_COST).append(" text)");
		
		db.execSQL(sb.toString());
		
		sb.setLength(0);
		

		sb.append("create table if not exists ").append(TABLE_CHARGE_QUATER);
		sb.append("(").append(CHARGE_ID).append(" integer primary key autoincrement, ");
		sb.append(CHARGE_VALUE).append(" text, ").append(CHARGE_KEY).append(" text, ");
		sb.append(CHARGE_PLUG_ID).append(" text, ").append(CHARGE_AVERAGE).append(" text, ");
		sb.append(CHARGE_COST).append(" text)");
		
		db.execSQL(sb.toString());
		
		sb.setLength(0);
		

		sb.append("create table if not exists ").append(TABLE_FAVOURITES);
		sb.append("(").append(FAVOURITES_ID).append(" integer primary key autoincrement, ");
		sb.append(FAVOURITES_USER_LOGIN).append(" text, ");
		sb.append(FAVOURITES_DEVICE_ID).append(" integer,");
		sb.append(FAVOURITES_DEVICE_NAME).append(" text, ");
		sb.append(FAVOURITES_ORDER_KEY).append(" integer, ");
		sb.append(FAVOURITES_DEVICE_TYPE).append(" text)");
		
		db.execSQL(sb.toString());
		
		sb.setLength(0);
	}

	/**
	 * Ignores both version numbers and only creates the favourites table, leaving the credentials
	 * and charge tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_FAVOURITES);
		sb.append("(").append(FAVOURITES_ID).append(" integer primary key autoincrement, ");
		sb.append(FAVOURITES_USER_LOGIN).append(" text, ");
		sb.append(FAVOURITES_DEVICE_ID).append(" integer,");
		sb.append(FAVOURITES_DEVICE_NAME).append(" text, ");
		sb.append(FAVOURITES_ORDER_KEY).append(" integer, ");
		sb.append(FAVOURITES_DEVICE_TYPE).append(" text)");
		
		db.execSQL(sb.toString());
	}
	
	@Override
	public synchronized void close() {
		
		// Closes the shared connection first and then lets the base helper close its own.
		if(mDataBase != null){
			mDataBase.close();
		}
		
		super.close();
	}
	
	/**
	 * Inserts the new login as the selected one. The old selected row is cleared before the
	 * insert, because a lookup after the insert would find the new row too.
	 */
	public void addNewCredentials(Credentials credentials){
		
		ContentValues cv = new ContentValues();
		
		cv.put(CREDENTIALS_LOGIN, credentials.getLogin());
		cv.put(CREDENTIALS_PASSWORD, credentials.getPassword());
		cv.put(CREDENTIALS_SELECTED, DEFAULT_SELECT_STATE);
		
		Credentials oldSelectedCredentials = getSelectedCredentials();
		
		if(oldSelectedCredentials != null){
			updateCredentials(oldSelectedCredentials, DEFAULT_UNSELECT_STATE);
		}
					
		mDataBase.insert(TABLE_CREDENTIALS, null, cv);
	}
	
	/**
	 * Clears the selection flag of the selected row, leaving no row selected; it does nothing if
	 * no row is selected.
	 */
	public void updateSelectedCredentials() {
		Credentials credentials =  getSelectedCredentials();
		if(credentials != null){
			updateCredentials(credentials, DEFAULT_UNSELECT_STATE);
		}
	}
	
	/**
	 * Returns null when no row is flagged "true". If several rows are flagged, the loop overwrites
	 * its result, so the last row from the cursor wins.
	 */
	private Credentials getSelectedCredentials(){
		Credentials credentials = null;
		Cursor cursor = null;
		try{
			cursor = mDataBase.query(TABLE_CREDENTIALS, null, CREDENTIALS_SELECTED + "=?", new String[] {DEFAULT_SELECT_STATE}, null, null, null);
			
			while(cursor.moveToNext()){
				credentials = new Credentials();
				credentials.setId(cursor.getInt(cursor.getColumnIndex(CREDENTIALS_ID)));
				credentials.setLogin(cursor.getString(cursor.getColumnIndex(CREDENTIALS_LOGIN)));
				credentials.setPassword(cursor.getString(cursor.getColumnIndex(CREDENTIALS_PASSWORD)));
				credentials.setChecked(cursor.getString(cursor.getColumnIndex(CREDENTIALS_SELECTED)));
			}
			
			return credentials;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		
	}
	
	/**
	 * Rewrites every column of the row matching the credentials' id, with the given selection
	 * string. The id written back equals the one in the where clause, so the key does not change.
	 */
	public void updateCredentials(Credentials credentials, String checked){
		ContentValues cv = new ContentValues();
		
		cv.put(CREDENTIALS_ID, credentials.getId());
		cv.put(CREDENTIALS_LOGIN, credentials.getLogin());
		cv.put(CREDENTIALS_PASSWORD, credentials.getPassword());
		cv.put(CREDENTIALS_SELECTED, checked);
		
		mDataBase.update(TABLE_CREDENTIALS, cv, CREDENTIALS_ID + "=" + credentials.getId(), null);
	}
	
	/**
	 * Like updateCredentials, but it replaces the password and keeps the current selection, turned
	 * into "true" or "false" by String.valueOf.
	 */
	public void updateCredentals(Credentials credentials, String password){
		ContentValues cv = new ContentValues();
		
		cv.put(CREDENTIALS_ID, credentials.getId());
		cv.put(CREDENTIALS_LOGIN, credentials.getLogin());
		cv.put(CREDENTIALS_PASSWORD, password);
		cv.put(CREDENTIALS_SELECTED, String.valueOf(credentials.isChecked()));
		
		mDataBase.update(TABLE_CREDENTIALS, cv, CREDENTIALS_ID + "=" + credentials.getId(), null);
	}
	
	/**
	 * Returns an empty list when the table is empty. No order is given to the query.
	 */
	public ArrayList<Credentials> getAllCredentials(){
		ArrayList<Credentials> credentials = new ArrayList<Credentials>();
		
		Cursor cursor = null;
		
		try {
			cursor = mDataBase.query(TABLE_CREDENTIALS, null, null, null, null, null, null);
			
			while(cursor.moveToNext()){
				Credentials credential = new Credentials();
				credential.setId(cursor.getInt(cursor.getColumnIndex(CREDENTIALS_ID)));
				credential.setLogin(cursor.getString(cursor.getColumnIndex(CREDENTIALS_LOGIN)));
				credential.setPassword(cursor.getString(cursor.getColumnIndex(CREDENTIALS_PASSWORD)));
				credential.setChecked(cursor.getString(cursor.getColumnIndex(CREDENTIALS_SELECTED)));
				credentials.add(credential);
			}
			
			return credentials;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns a new, empty Credentials object rather than null when no row has this id.
	 */
	private Credentials selectCredentialById(int id){
		Cursor cursor = null;
		
		try {
			
			cursor = mDataBase.query(TABLE_CREDENTIALS, null, CREDENTIALS_ID + "=?", new String[] {String.valueOf(id)}, null, null, null);
			
			Credentials credential = new Credentials();
			while(cursor.moveToNext()){				
				credential.setId(cursor.getInt(cursor.getColumnIndex(CREDENTIALS_ID)));
				credential.setLogin(cursor.getString(cursor.getColumnIndex(CREDENTIALS_LOGIN)));
				credential.setPassword(cursor.getString(cursor.getColumnIndex(CREDENTIALS_PASSWORD)));
				credential.setChecked(cursor.getString(cursor.getColumnIndex(CREDENTIALS_SELECTED)));
			}
			
			return credential;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Gives an empty object when the login is not found, and the last matching row when the login
	 * appears more than once.
	 */
	public Credentials selectCredentialsByLogin(String login){
		Cursor cursor = null;	
		try {
			
			cursor = mDataBase.query(TABLE_CREDENTIALS, null, CREDENTIALS_LOGIN + "=?", new String[] {login}, null, null, null);
			
			Credentials credential = new Credentials();
			while(cursor.moveToNext()){				
				credential.setId(cursor.getInt(cursor.getColumnIndex(CREDENTIALS_ID)));
				credential.setLogin(cursor.getString(cursor.getColumnIndex(CREDENTIALS_LOGIN)));
				credential.setPassword(cursor.getString(cursor.getColumnIndex(CREDENTIALS_PASSWORD)));
				credential.setChecked(cursor.getString(cursor.getColumnIndex(CREDENTIALS_SELECTED)));
			}
			
			return credential;		
			
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Takes row ids. The old row is cleared before the new one is set, so when both ids are equal,
	 * for example 3 and 3, row 3 ends up selected.
	 */
	public void updateSelectedCredentials(int oldIndex, int newIndex){				
		
		Credentials oldCredentials = selectCredentialById(oldIndex);
		
		updateCredentials(oldCredentials, "false");
		
		Credentials newCredentials = selectCredentialById(newIndex);
		
		updateCredentials(newCredentials, "true");
	}
	
	/**
	 * Deleting the selected row leaves no credentials selected until another is chosen.
	 */
	public void deleteCredential(int id){
		mDataBase.delete(TABLE_CREDENTIALS, CREDENTIALS_ID + "=" + id, null);
	}

	/**
	 * Writes value, average and cost under the given period key and the device id; the charge's
	 * timestamp is not stored. Each call adds a new row, so calling twice for the same key and
	 * plug makes getChargesByDate return both rows.
	 */
	public void addCharge(String table, String date, Charge charge, Device device) {
		ContentValues cv = new ContentValues();
		
		cv.put(CHARGE_VALUE, charge.getValue());
		cv.put(CHARGE_AVERAGE, charge.getAverage());
		cv.put(CHARGE_COST, charge.getCost());
		cv.put(CHARGE_KEY, date);
		cv.put(CHARGE_PLUG_ID, device.getDeviceId());			
		
		
		mDataBase.insert(table, null, cv);
		
	}

	/**
	 * Returns an empty list when nothing matches. The charges it builds carry only value, average
	 * and cost.
	 */
	public List<Charge> getChargesByDate(String table, String date, Device device) {
		
		ArrayList<Charge> charges = new ArrayList<Charge>();
		
		Cursor cursor = null;
		
		try {
			
			// The literal "plug_id" is the same column as CHARGE_PLUG_ID.
			cursor = mDataBase.query(table, null, CHARGE_KEY + "=? and plug_id=?", new String[]{date, String.valueOf(device.getDeviceId())}, null, null, null);
			
			while(cursor.moveToNext()){					
				Charge charge = new Charge();
				charge.setValue(cursor.getString(cursor.getColumnIndex(CHARGE_VALUE)));
				charge.setAverage(cursor.getString(cursor.getColumnIndex(CHARGE_AVERAGE)));
				charge.setCost(cursor.getString(cursor.getColumnIndex(CHARGE_COST)));
				charges.add(charge);
			}
			
			
			return charges;
			
			
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}	
	}

	/**
	 * Stores the device under the current login with a sort key: thermostat 1, any other type 2,
	 * gas 3, producing electricity 4, other electricity 5, water 6. Example: an electricity device
	 * whose isProducer is true gets 4. The metering type must not be null, since equals is called
	 * on it.
	 */
	public void addToFavourite(Device device) {
		ContentValues cv = new ContentValues();
		
		cv.put(FAVOURITES_USER_LOGIN, ObvebexApplication.login);
		cv.put(FAVOURITES_DEVICE_ID, device.getDeviceId());
		cv.put(FAVOURITES_DEVICE_NAME, device.getName());
		cv.put(FAVOURITES_DEVICE_TYPE, device.getMeteringType());
		
		if (device.getMeteringType().equals("gas")) {
			cv.put(FAVOURITES_ORDER_KEY, 3);
		} else if(device.getMeteringType().equals("thermostat")) {
			cv.put(FAVOURITES_ORDER_KEY, 1);
		} else if(device.getMeteringType().equals("electricity")) {
			if (device.isProducer()) {
				cv.put(FAVOURITES_ORDER_KEY, 4);	
			} else {
				cv.put(FAVOURITES_ORDER_KEY, 5);
			}
		} else if(device.getMeteringType().equals("water")) {
			cv.put(FAVOURITES_ORDER_KEY, 6);
		} else {
			cv.put(FAVOURITES_ORDER_KEY, 2);
		}
		
		mDataBase.insert(TABLE_FAVOURITES, null, cv);
	}
	
	/**
	 * True when at least one favourites row matches both the device id and the current login.
	 */
	public boolean isDeviceInFavourites(Device device) {
		
		boolean isFavourite = false;
		Cursor cursor = null;
		
		try {
			
			cursor = mDataBase.query(TABLE_FAVOURITES, null, FAVOURITES_DEVICE_ID + "=? and " + FAVOURITES_USER_LOGIN + "=?", new String[]{device.getDeviceId(), ObvebexApplication.login}, null, null, null);
			
			while(cursor.moveToNext()){
				isFavourite = true;
			}
			
			return isFavourite;
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Removes every row for this device under the current login, including any duplicates made by
	 * repeated addToFavourite calls.
	 */
	public void deleteFavouriteDevice(Device device) {
		
		mDataBase.delete(TABLE_FAVOURITES, FAVOURITES_DEVICE_ID + "=? and " + FAVOURITES_USER_LOGIN + "=?", new String[]{device.getDeviceId(), ObvebexApplication.login});
	}

	/**
	 * Rows come back sorted by device name, not by the order key, which is copied into each Device
	 * so that callers can sort by it. The producer flag is not stored, so it is not restored here.
	 */
	public List<Device> getAllFavourites() {
		
		Cursor cursor = null;
		
		try {
			
			List<Device> devices = new ArrayList<Device>();
			
			cursor = mDataBase.query(TABLE_FAVOURITES, null, FAVOURITES_USER_LOGIN + "=?", new String[]{ObvebexApplication.login}, null, null, FAVOURITES_DEVICE_NAME);
			
			while(cursor.moveToNext()){
				Device device = new Device();
				device.setDeviceId(cursor.getString(cursor.getColumnIndex(FAVOURITES_DEVICE_ID)));
				device.setName(cursor.getString(cursor.getColumnIndex(FAVOURITES_DEVICE_NAME)));
				device.setMeteringType(cursor.getString(cursor.getColumnIndex(FAVOURITES_DEVICE_TYPE)));
				device.setOrderKey(cursor.getInt(cursor.getColumnIndex(FAVOURITES_ORDER_KEY)));
				devices.add(device);
			}
			
			return devices;
			
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}
}
