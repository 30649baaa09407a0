/*
 * Builds one SOAP request per call and posts it to the energy service. Each public method picks an
 * operation name and an argument fragment, made by arg or ids, and hands them to send. The
 * three-argument send adds the static ObvebexApplication login and password. getEnergyDvices
 * passes its own credentials, and getDeviceEnergy passes the application's getters. send fills
 * ENVELOPE, posts it with a fresh client and buffers the response body. It shuts the client down
 * before returning, so nothing is shared between calls except the constants.
 */
package com.obvebex.delta.connection.soap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.utils.ExceptionCallback;
import com.obvebex.delta.tasks.enums.ThermostatPeriod;
import com.obvebex.delta.tasks.enums.ThermostatValue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends the energy service's SOAP operations over HTTP to the address in R.string.service_url.
 * Each method returns the response whatever its status, or null when the service cannot be
 * reached. Only getEnergyDvices takes credentials; the other calls send the logged-in account.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";

    /**
     * Fifteen seconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * %1$s is the operation, used as both the opening and the closing element. %2$s and %3$s are
     * the escaped login and password, and %4$s is the argument fragment, inserted unescaped. Every
     * fragment must therefore already be escaped, as arg and ids do. The arr prefix is declared
     * here so the guid elements from ids resolve.
     */
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:arr=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><s:Body>"
            + "<%1$s xmlns=\"http://tempuri.org/\"><login>%2$s</login><password>%3$s</password>%4$s</%1$s>"
            + "</s:Body></s:Envelope>";

    public static HttpResponse getEnergyDvices(Context context, String login, String password) {
        // Empty arguments send only the credentials; the null callback means a failure is only
        // logged.
        return send(context, "GetEnergyDevices", login, password, "", null);
    }

    public static HttpResponse getThermostats(Context context) {
        return send(context, "GetThermostats", "");
    }

    public static HttpResponse getThermostatStatus(Context context, String tId) {
        return send(context, "GetThermostatStatus", arg("thermostatId", tId));
    }

    public static HttpResponse setThermostatStatus(Context context, float temperature, String tId) {
        // String.valueOf(float) gives the setpoint text, for example 21.5f becomes "21.5".
        return send(context, "SetThermostatStatus", arg("thermostatId", tId) + arg("setpoint", String.valueOf(temperature)));
    }

    public static HttpResponse getThermostatSchedule(Context context, String tId) {
        return send(context, "GetThermostatSchedule", arg("thermostatId", tId));
    }

    public static HttpResponse getThermostatHistory(Context context, ThermostatValue value, ThermostatPeriod period, String tId) {
        // The enums' getName() values become the element text.
        return send(context, "GetThermostatHistory", arg("thermostatId", tId) + arg("value", value.getName())
                + arg("period", period.getName()));
    }

    /**
     * @param type 0: dId is one device id; 1: dId is already a run of arr:guid elements
     */
    public static HttpResponse getDeviceUsage(Context context, String dId, String period, int type) {
        // With type 0 a single id is wrapped, for example ids("abc", 0) gives
        // <deviceIds><arr:guid>abc</arr:guid></deviceIds>.
        return send(context, "GetDeviceUsage", ids(dId, type) + arg("period", period));
    }

    public static HttpResponse getDeviceHistoryPerPeriod(Context context, String pId, String period, int type) {
        return send(context, "GetDeviceHistoryPerPeriod", ids(pId, type) + arg("period", period));
    }

    public static HttpResponse getDeviceHistoryPerYear(Context context, String pId, String period, int type) {
        return send(context, "GetDeviceHistoryPerYear", ids(pId, type) + arg("period", period));
    }

    public static HttpResponse getDeviceHistoryPerHour(Context context, String date, String pId, int type) {
        return send(context, "GetDeviceHistoryPerHour", ids(pId, type) + arg("date", date));
    }

    public static HttpResponse switchPlug(Context context, String pId, String state) {
        return send(context, "SwitchSmartPlug", arg("deviceId", pId) + arg("state", state));
    }

    public static HttpResponse getStatus(Context context, String pId) {
        return send(context, "GetSmartPlugSwitchStatus", arg("deviceId", pId));
    }

    /**
     * The only call that passes a callback, so its caller hears about a failed request instead of
     * just getting null.
     */
    public static HttpResponse getDeviceEnergy(ObvebexApplication application, String uuid, ExceptionCallback<Exception> callback) {
        return send(application, "GetDeviceEnergy", application.getLogin(), application.getPassword(), arg("deviceId", uuid), callback);
    }

    /**
     * These deprecated wrappers all fix type 0, so pId is always treated as one device id.
     */
    @Deprecated
    public static HttpResponse getPlugUsage(Context context, String pId, String period) {
        return getDeviceUsage(context, pId, period, 0);
    }

    @Deprecated
    public static HttpResponse getHistoryPerHour(Context context, String date, String pId) {
        return getDeviceHistoryPerHour(context, date, pId, 0);
    }

    @Deprecated
    public static HttpResponse getHistoryPerPeriod(Context context, String pId, String period) {
        return getDeviceHistoryPerPeriod(context, pId, period, 0);
    }

    @Deprecated
    public static HttpResponse getHistoryPerYear(Context context, String pId, String period) {
        return getDeviceHistoryPerYear(context, pId, period, 0);
    }

    private static String arg(String name, String value) {
        // String.valueOf turns a null value into the text "null" instead of throwing. htmlEncode
        // escapes markup characters, so a value such as a&b cannot break the envelope.
        return "<" + name + ">" + TextUtils.htmlEncode(String.valueOf(value)) + "</" + name + ">";
    }

    private static String ids(String id, int type) {
        // Any type other than 0 inserts id verbatim, so the caller must pass ready, escaped
        // arr:guid elements.
        return "<deviceIds>" + (type == 0 ? "<arr:guid>" + TextUtils.htmlEncode(id) + "</arr:guid>" : id) + "</deviceIds>";
    }

    private static HttpResponse send(Context context, String operation, String args) {
        // The static credentials are read at call time, so they must be set before any of these
        // calls.
        return send(context, operation, ObvebexApplication.login, ObvebexApplication.password, args, null);
    }

    private static HttpResponse send(Context context, String operation, String login, String password, String args,
                                     ExceptionCallback<Exception> callback) {
        // As in arg, null credentials are sent as the text "null" rather than throwing.
        String body = String.format(ENVELOPE, operation, TextUtils.htmlEncode(String.valueOf(login)),
                TextUtils.htmlEncode(String.valueOf(password)), args);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
        try {
            HttpPost post = new HttpPost(context.getString(R.string.service_url));
            post.setHeader("Content-Type", context.getString(R.string.content_type));
            // The SOAPAction header is the configured action prefix followed by the operation
            // name.
            post.setHeader("SOAPAction", context.getString(R.string.action) + operation);
            post.setEntity(new StringEntity(body, "UTF-8"));
            HttpResponse response = client.execute(post);
            // Reads the whole body into memory now, because the finally block shuts the connection
            // down before the caller reads it. Responses with any HTTP status are returned as they
            // are.
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
            return response;
        } catch (Exception e) {
            Log.e(TAG, operation + ": " + e);
            if (callback != null) {
                callback.onException(e);
            }
            return null;
        } finally {
            // Runs on success and on failure, so each call releases its own client's connections.
            client.getConnectionManager().shutdown();
        }
    }
}
