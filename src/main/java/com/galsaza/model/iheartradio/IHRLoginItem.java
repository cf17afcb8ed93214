/*
 * Stores session and profile ids in static fields: setLoginData writes them, and getSessId and
 * getProId read them, both returning "" until set. The lazily made single instance has its own
 * sessionId and profileId, which are separate from these and start null.
 */
package com.galsaza.model.iheartradio;

public class IHRLoginItem
{
	public String sessionId;
	
	public String profileId;

	private static String sessId = "";

	private static String profiId = "";

	private static IHRLoginItem instance=null;

	@Override
	public String toString()
	{
		return "IHRLoginItem [sessionId=" + sessionId + ", profileId=" + profileId
				+ "]";
	}

	private IHRLoginItem(){

	}
	public static IHRLoginItem getInstance(){
		if(instance == null){
			instance = new IHRLoginItem();
		}
		return instance;
	}

	public static void setLoginData(String id,String profileId){
		sessId = id;
		profiId = profileId;
	}

	public static String getSessId(){
		return sessId;
	}

	public static String getProId(){
		return profiId;
	}
}
