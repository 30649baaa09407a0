/*
 * Keeps process-wide static state: the device and plug lists, the current login and password, and
 * two flags other screens set before starting LoginActivity. saveState and loadState copy all five
 * values into and out of a Bundle under fixed keys, so both must use the same key constants.
 */
package com.obvebex.delta.aplication;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.obvebex.delta.entities.Device;
import com.obvebex.delta.entities.Plug;

import java.util.ArrayList;
import java.util.List;

public class ObvebexApplication extends Application {
    public static boolean createNewAccount = true;
    public static boolean launch = true;

    @Deprecated
    public static List<Plug> plugs;
    public static List<Device> devices;
    public static List<Device> allDevices;

    public static final String DEVICES_KEY = "devices";
    public static final String ALL_DEVICES_KEY = "all devices";
    public static final String PLUGS_KEY = "plugs";
    public static final String LOGIN_KEY = "login";
    public static final String PASSWORD_KEY = "password";

    public static String login;
    public static String password;

    /**
     * Linear search, ignoring case; when no id matches, it returns a new empty Device rather than
     * null, so callers get no null check. The devices list must be set first.
     */
    public static Device findDeviceById( String dId ) {
        for ( Device device : devices ) {
            if ( device.getDeviceId().equalsIgnoreCase( dId ) ) {
                return device;
            }
        }
        Device emptyDevice = new Device();
        return emptyDevice;
    }

    /**
     * Same search over allDevices, with the same empty-Device result on a miss.
     */
    public static Device findDeviceFromAllById( String dId ) {
        for ( Device device : allDevices ) {
            if ( device.getDeviceId().equalsIgnoreCase( dId ) ) {
                return device;
            }
        }
        Device emptyDevice = new Device();
        return emptyDevice;
    }

    public static void saveState( Bundle out ) {
        // A null list is written as an empty list, so loadState gets an empty list rather than
        // null.
        out.putParcelableArrayList( DEVICES_KEY, getArrayList( devices ) );
        out.putParcelableArrayList( ALL_DEVICES_KEY, getArrayList( allDevices ) );
        out.putParcelableArrayList( PLUGS_KEY, getArrayList( plugs ) );
        out.putString( LOGIN_KEY, login );
        out.putString( PASSWORD_KEY, password );
    }

    public static void loadState( Bundle in ) {
        devices = in.getParcelableArrayList( DEVICES_KEY );
        allDevices = in.getParcelableArrayList( ALL_DEVICES_KEY );
        plugs = in.getParcelableArrayList( PLUGS_KEY );
        login = in.getString( LOGIN_KEY );
        password = in.getString( PASSWORD_KEY );
        // Logs devices.toString(), so the Bundle must contain the devices key.
        Log.d( "loadState", devices.toString() + " : " + "login: " + login );
    }

    /**
     * Bundle.putParcelableArrayList needs an ArrayList of Parcelable, so any list is copied item
     * by item; null gives an empty list.
     */
    private static ArrayList<Parcelable> getArrayList( List<? extends Parcelable> list ) {
        ArrayList<Parcelable> arrayList;
        if ( list == null ) {
            arrayList = new ArrayList<Parcelable>();
        } else {
            arrayList = new ArrayList<Parcelable>( list.size() );
            for ( Parcelable toFill : list ) {
                arrayList.add( toFill );
            }
        }
        return arrayList;
    }

    /**
     * Instance getters read the shared static fields, so every instance sees the same values.
     */
    public String getLogin(){
        return login;
    }

    public String getPassword(){
        return password;
    }
}
