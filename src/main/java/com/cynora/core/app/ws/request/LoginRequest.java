/*
 * Sends a login POST carrying credentials plus a description of the device. The constructor fills
 * the device fields once from DataManager and the push registration id. Callers then set username
 * and password, and for Facebook also the type and OAuth token, through the setters before calling
 * execute. execute sends the username as an email or as a username depending on whether it matches
 * the platform email pattern.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.util.Patterns;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.LoginResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Device;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest extends WsRequest<LoginResponse> {

    /**
     * Relative endpoint passed to executePost.
     */
    String accion = "users/login";

    protected String username;
    protected String password;
    protected String oauthToken;
    protected String deviceType;
    protected String deviceId;
    protected String type;
    protected String platform;
    protected String pushToken;
    protected String operatingSystem;
    protected String model;
    protected String vendor;
    protected String screenType;

    /**
     * type defaults to TYPE_EMAIL; TYPE_FACEBOOK is the only value that also sends oauth_token.
     */
    public static final String TYPE_EMAIL = "w";
    public static final String TYPE_FACEBOOK = "fb";


    public LoginRequest(Context context) {
        super(context);
        // getDevice must return a device whose size and version are set, as toString is called on
        // both here.
        Device device = DataManager.sharedManager(context).getDevice();

        this.type = TYPE_EMAIL;
        this.deviceId = device.udid;
        this.deviceType = "1";
        this.screenType =device.size.toString();
        this.vendor = device.vendor;
        this.model = device.model;
        this.operatingSystem = device.version.toString();
        // Falls back to an empty string so that execute can call isEmpty without a null check; an
        // empty token is then left out of the request.
        this.pushToken = CynoraApplication.REG_ID != null ? CynoraApplication.REG_ID : "";

    }

    public LoginResponse execute() {
        // The capacity of 2 is only a starting size; the list grows to hold the ten to twelve
        // pairs added below.
        List<NameValuePair> param = new ArrayList<>(2);
        try {
            param.add(new BasicNameValuePair("type", this.type));
            param.add(new BasicNameValuePair("password", this.password));
            if (isEmail(this.username)) {
                param.add(new BasicNameValuePair("email", this.username));
            } else {
                param.add(new BasicNameValuePair("username", new String(this.username.getBytes("UTF-8"), "ISO-8859-1")));
            }
            // The comparison ignores case, so "FB" also adds the token.
            if (TYPE_FACEBOOK.equalsIgnoreCase(this.type)) {
                param.add(new BasicNameValuePair("oauth_token", this.oauthToken));
            }
            param.add(new BasicNameValuePair("device_id", this.deviceId));
            param.add(new BasicNameValuePair("device_type", this.deviceType));
            param.add(new BasicNameValuePair("screen_type", this.screenType));
            param.add(new BasicNameValuePair("vendor", this.vendor));
            param.add(new BasicNameValuePair("model", this.model));
            param.add(new BasicNameValuePair("operating_system", this.operatingSystem));
            if (!this.pushToken.isEmpty()) {
                param.add(new BasicNameValuePair("push_token", this.pushToken));
            }

            param.add(new BasicNameValuePair("platform", CynoraApplication.appEntorno.platform.toString()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return super.executePost(this.accion, param, LoginResponse.class);
    }

    /**
     * Returns true only when the whole string matches Android's Patterns.EMAIL_ADDRESS, not just a
     * part of it, and prints the matched text when it does.
     */
    public boolean isEmail(String correo) {
        Pattern pat = Patterns.EMAIL_ADDRESS;
        Matcher mat = pat.matcher(correo);
        if (mat.matches()) {
            System.out.println("[" + mat.group() + "]");
            return true;
        }
        return false;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }


    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getModel() {
        return model;
    }

    public String getVendor() {
        return vendor;
    }

    public String getScreenType() {
        return screenType;
    }


    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getType() {
        return type;
    }
}
