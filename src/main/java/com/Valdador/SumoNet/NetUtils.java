/*
 * Returns the current Wi-Fi IPv4 address as the packed int that WifiInfo reports.
 */
package com.Valdador.SumoNet;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtils {
	
	static public int GetWifiIpAddress(Context context) {
	    int theIp = 0;

        try {
          WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();
          theIp = wifiInfo.getIpAddress();
        } catch (Exception ex) { 
          // Any exception is printed and gives 0, the same value reported when there is no
          // connection.
          System.err.println("Error getting WiFi IP Address: " + ex.getMessage() ); 
        }

        return theIp;
    }
}
