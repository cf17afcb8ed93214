/*
 * Plain record of one access-point scan result, with public fields and a toString that prints all
 * seven of them.
 */
package com.galsaza.model;

public class ApScanItem {

	public String SSID ;
	public String BSSID;
	public int RSSI;
	public int Channel;
	public String Auth;
	public String Encry;
	public int Extch;
	public ApScanItem(){
	
	}
	
	@Override
	public String toString() {
		return "ApScanItem [SSID=" + SSID + ", BSSID=" + BSSID + ", RSSI="
				+ RSSI + ", Channel=" + Channel + ", Auth=" + Auth + ", Encry="
				+ Encry + ", Extch=" + Extch + "]";
	}
	
	
	
}
