/*
 * Holds one music alarm and turns it into an AlarmInfo XML element. Times are kept as UTC strings
 * in the mDateFmt pattern: the constructor stamps the current UTC time through
 * getCalendarUTCMillis and formatTime, and getLocalTime converts the stored value back with
 * utc2Local for display. Each of the three enums carries the text its choice is written as, and
 * convert2AlarmXml, which toString also returns, joins those texts with the XML-encoded string
 * fields.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * @category 音乐闹钟队列元素
 */	
public class AlarmInfo implements Serializable{
	
	public static final String DEFAULT_VOLUME = "50";
	 /** 日期模板 */
    public static final String mDateFmt = "yyyy-MM-dd HH:mm:ss";
    
    private String Name = "";
	private String Time = ""; //utc时间
	/**
	 * Seven colon-separated fields, all zero by default, stored and written exactly as given.
	 */
	private String DaysSpecial = "0:0:0:0:0:0:0";
	private String Context = "";
	private String Volume = DEFAULT_VOLUME;
	private AlarmEnable enable = AlarmEnable.Enable;
	private AlarmMethod method = AlarmMethod.Stop;
	private AlarmTrigger trigger = AlarmTrigger.Once;
	
	/**
	 * getState returns the text written into the Enable element: "1" for Enable and "0" for
	 * Disable.
	 */
	public static enum AlarmEnable{
		Enable("1"), Disable("0");
	    private String state;
	    
	    private AlarmEnable(String alarm_state){
	        state = alarm_state;
	    }
	   
	    public String getState() {
	        return state;
	    }
	}
	
	public static enum AlarmMethod{
		RunScript("RunScript"), PlayUrl("PlayUrl"), PlayQueue("PlayQueue"),  Stop("Stop");
	    private String state;
	    
	    private AlarmMethod(String alarm_state){
	        state = alarm_state;
	    }
	   
	    public String getState() {
	        return state;
	    }
	}
	
	public static enum AlarmTrigger{
		Once("Once"),EveryDay("EveryDay"),  EveryWeek("EveryWeek"), EveryMonth("EveryMonth");
	    private String state;
	    
	    private AlarmTrigger(String trigger_state){
	        state = trigger_state;
	    }
	   
	    public String getState() {
	        return state;
	    }
	}
	
	/**
	 * A new alarm starts at the current UTC time, so an alarm whose Time is never set still holds
	 * a value in the mDateFmt pattern.
	 */
	public AlarmInfo(){
		setUTCTime(getUTCTimeFromNow(0));
	}
	
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getUTCTime() {
		return Time;
	}
	
	/**
	 * Falls back to the stored string unchanged when it does not parse in the default pattern.
	 */
	public String getLocalTime(){
		return utc2Local(Time);
	}

	
	/**
	 * @param time utc时间
	 */
	public void setUTCTime(String time) {
		Time = time;
		
	}
	
	private void setTime(int year, int month, int day, int hour, int minute, int second){
		Time =  formatTime(year, month, day, hour, minute, second);
	}

	public String getDaysSpecial() {
		return DaysSpecial;
	}

	
	public void setDaysSpecial(String daysSpecial) {
		DaysSpecial = daysSpecial;
	}

	public String getContext() {
		return Context;
	}

	public void setContext(String context) {
		Context = context;
	}
	
	public String getVolume() {
		return Volume;
	}

	public void setVolume(String volume) {
		Volume = volume;
	}
	
	/**
	 * Stored as the decimal string, so 35 becomes "35".
	 */
	public void setVolume(int volume){
		Volume = String.valueOf(volume);
	}

	public AlarmEnable getEnable() {
		return enable;
	}

	public void setEnable(AlarmEnable enable) {
		this.enable = enable;
	}

	public AlarmMethod getMethod() {
		return method;
	}

	public void setMethod(AlarmMethod method) {
		this.method = method;
	}

	public AlarmTrigger getTrigger() {
		return trigger;
	}

	public void setTrigger(AlarmTrigger trigger) {
		this.trigger = trigger;
	}
	
	/**
	 * Returns the same XML that convert2AlarmXml builds, so string concatenation of an alarm
	 * yields that element.
	 */
	@Override
	public String toString() {
		return convert2AlarmXml(this);
	}
	
	
	/*
	 * @param year
	 * @param month 1-12
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	private static String formatTime(int year, int month, int day, int hour, int minute, int second){
	
		// Pads a month, day, hour, minute or second below 10 with a leading zero and leaves the
		// year as given, so month 3 and minute 7 print as "03" and "07", matching the mDateFmt
		// layout.
		return new StringBuilder().append(year).append("-").append(month<10?"0"+month:month).append("-")
								  .append(day<10?"0"+day:day).append(" ").append(hour<10?"0"+hour:hour).append(":")
								  .append(minute<10? "0"+minute:minute).append(":").append(second<10? "0"+second:second).toString();
		
	}
	
	//格式化日期
	private static String formatTime(long millisseconds){
		 // The formatter uses the default time zone, so the millis passed in must already be
		 // shifted, as getCalendarUTCMillis does, for the result to show UTC wall time.
		 SimpleDateFormat df = new SimpleDateFormat(mDateFmt);
		return  df.format(new Date(millisseconds));
	}
	
	//根据现在的utc时间和传进来的时间，取得相应的utc时间
    public static String getUTCTimeFromNow(long millisseconds) {
    	// Adds the offset to the shifted current time, so 0 gives the current UTC time and 60000
    	// gives one minute later.
    	return formatTime(getCalendarUTCMillis()+millisseconds);
    }
    
    //根据本地时间和时区，取得utc时间的毫秒
	public static long getCalendarUTCMillis(){
		 // Subtracting the zone and DST offsets moves the instant so that formatting it in the
		 // local zone prints UTC: at UTC+8 without DST the offset is 28800000 ms, so a local
		 // 20:00:00 is formatted as 12:00:00.
		 Calendar cal = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。
		 int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET); //时区毫秒差
		 int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
		 cal.add(java.util.Calendar.MILLISECOND,-(zoneOffset+dstOffset)); //分别减去时区差和夏令时差
		 return cal.getTimeInMillis();
	}
	
	/**
	 * Writes Name, Time, Trigger, DaysSpecial, Method, Context and Enable in that order; the
	 * free-text fields pass through XmlUtilPlayQueue.Encode, while the enum texts are inserted
	 * directly.
	 */
	public static String convert2AlarmXml(AlarmInfo alarm){
		StringBuffer xml = new StringBuffer();
		xml.append("<AlarmInfo>");
		xml.append("<Name>"+XmlUtilPlayQueue.Encode(alarm.Name)+"</Name>");
		xml.append("<Time>"+XmlUtilPlayQueue.Encode(alarm.Time)+"</Time>");
		xml.append("<Trigger>"+alarm.getTrigger().getState()+"</Trigger>");
		xml.append("<DaysSpecial>"+XmlUtilPlayQueue.Encode(alarm.DaysSpecial)+"</DaysSpecial>");
		xml.append("<Method>"+alarm.getMethod().getState()+"</Method>");
		xml.append("<Context>"+XmlUtilPlayQueue.Encode(alarm.Context)+"</Context>");
		xml.append("<Enable>"+alarm.getEnable().getState()+"</Enable>");
		xml.append("</AlarmInfo>");
		return xml.toString();
	}
	
	public static String convert2AlarmXmlDefault(){
		AlarmInfo alarm = new AlarmInfo();
		return convert2AlarmXml(alarm);
	}
	
	/**
	 * Gives the same result as getUTCTimeFromNow(0).
	 */
	public static String local2UtcNow(){
		return formatTime(getCalendarUTCMillis());
	}
	
	/** 
     * 将UTC时间转换为本地时间（默认时间格式） 
     * @param utcTime   UTC时间 
     * @return 
     */  
	public static String utc2Local(String utcTime) {  
		String fmt = "yyyy-MM-dd HH:mm:ss";
		return utc2Local(utcTime, fmt, fmt);
    } 
	
    /** 
     * 将UTC时间转换为本地时间 
     * @param utcTime       UTC时间 
     * @param utcTimePatten utc时间格式 
     * @param localTimePatten 本地时间格式 
     * @return 
     */  
    public static String utc2Local(String utcTime, String utcTimePatten, String localTimePatten) {  
        // SimpleDateFormat uses the default zone unless told otherwise, so the parser is pinned to
        // UTC and the output formatter to the default zone; 12:00:00 UTC prints as 20:00:00 at
        // UTC+8.
        SimpleDateFormat utcFormater = new SimpleDateFormat(utcTimePatten);  
        utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));  
        Date utcDate = null;  
        try {  
            utcDate = utcFormater.parse(utcTime);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        // A parse failure leaves utcDate null, and the input string is then returned unchanged.
        if(utcDate != null) {  
            SimpleDateFormat localFormater = new SimpleDateFormat(localTimePatten);  
            localFormater.setTimeZone(TimeZone.getDefault());  
            String localTime = localFormater.format(utcDate.getTime());  
            utcTime = localTime;  
        }  
        return utcTime;  
    }  
	
	/**
	 * setUTCTime replaces the constructor's current-time stamp, so the copy keeps this alarm's
	 * time; every field holds a String or an enum constant, so a setter called on either object
	 * replaces only that object's field.
	 */
	public AlarmInfo deepCopy(){
		AlarmInfo copy = new AlarmInfo();
		copy.setContext(getContext());
		copy.setDaysSpecial(getDaysSpecial());
		copy.setEnable(getEnable());
		copy.setMethod(getMethod());
		copy.setName(getName());
		copy.setTrigger(getTrigger());
		copy.setUTCTime(getUTCTime());
		copy.setVolume(getVolume());
		return copy;
	}
	
}
