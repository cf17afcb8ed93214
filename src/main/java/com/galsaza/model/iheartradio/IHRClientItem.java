/*
 * Holds a client instance id, a duration and error fields as strings, and toString prints all four
 * in bracketed form.
 */
package com.galsaza.model.iheartradio;

public class IHRClientItem
{
	public String clientInstanceId;
	
	public String duration;
	
	public String errors;
	
	public String firstError;

	public IHRClientItem()
	{
		clientInstanceId = "0";
		duration = "";
		errors =  "0";
		firstError = "0";
	}

	@Override
	public String toString()
	{
		return "IHRClientItem [clientInstanceId=" + clientInstanceId
				+ ", duration=" + duration + ", errors=" + errors
				+ ", firstError=" + firstError + "]";
	}
}
