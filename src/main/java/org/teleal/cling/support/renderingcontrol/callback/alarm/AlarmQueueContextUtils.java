/*
 * Builds and parses the XML carried as alarm context. getAlarmQueueContext turns a list entry and
 * its albums into queue-creation XML through PlayQueueXmlCreator. parse cuts a combined reply into
 * per-alarm fragments at Item tags and hands each fragment to covert2AlarmInfo, which runs a SAX
 * pass with AlarmContextHandlerImpl. That handler gathers character data in a buffer and, at each
 * end tag, copies the buffered text into the matching AlarmInfo field, so elements absent from the
 * XML keep AlarmInfo's defaults.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import com.galsaza.model.AlbumInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlarmQueueContextUtils {
	
	/**
	 * isRadio is fixed to false; only Name, Source and SearchUrl are taken from listInfoItem.
	 */
	public static String getAlarmQueueContext(ListInfoItem listInfoItem, List<AlbumInfo> playingList){
		
		SourceItemBase baseItem = new SourceItemBase();
		baseItem.Name = listInfoItem.Name;
        baseItem.Source = listInfoItem.Source;
        baseItem.SearchUrl = listInfoItem.SearchUrl;
        baseItem.isRadio = false;	                        
        return PlayQueueXmlCreator.createXml4CreateQueue(baseItem, playingList);
	}
	
	
	/**
	 * Returns null when any step throws, including a non-numeric Volume, whose
	 * NumberFormatException leaves the handler through parse.
	 */
	public static AlarmInfo covert2AlarmInfo(final String xmlAlarmContext){
		AlarmInfo info = null;
		SAXParserFactory saxfac;
		try {
			saxfac = SAXParserFactory.newInstance();
			// 禁止解析外部实体；解析器不支持这些特性时继续
			try {
				saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			SAXParser saxparser;
			saxparser = saxfac.newSAXParser();
			final AlarmContextHandlerImpl alarmContextHandler = new AlarmContextHandlerImpl();
			saxparser.parse(new InputSource(new StringReader(
					xmlAlarmContext)), alarmContextHandler);
			
			info = alarmContextHandler.getAlarmInfo();
		} catch (Exception e) {
		}
		
		return info;
	}
	
	
	/**
     * 将混合报文按Item标签分离为AlarmInfo列表
     * @param xml_total_alarm_queue
     */
    public static List<AlarmInfo> parse(String xml_total_alarm_queue) {
    	 
    	 List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
       try {
    	   
    	   //把Item标签替换为分隔符
    	  String splitItem = "<SPLITE_ITEM>";
    	  // Opening and closing tags both match, so
    	  // "<List><Item1>A</Item1><Item2>B</Item2></List>" splits into "<List>", "A", "", "B" and
    	  // "</List>".
    	  final String xml = xml_total_alarm_queue.replaceAll("<(/?)Item\\d+>", splitItem);
       	  final String[] items = xml.split(splitItem);
       	  // With no Item tags the split yields a single element, so both assignments hit index 0
       	  // and the list stays empty; a null input throws inside the try and also yields an empty
       	  // list.
       	  items[0] = null; //首尾片段不是闹钟信息
       	  items[items.length-1] = null;
          for (String item : items) {
              // The length check drops the empty pieces between adjacent tags and any fragment of
              // 10 characters or fewer.
              if (item != null && item.length() > 10) {
                    AlarmInfo alarm = covert2AlarmInfo(item); 
                    // Fragments that fail to parse are skipped, and an alarm whose name equals the
                    // fixed escaped name in this check is left out.
                    if(alarm!=null && !alarm.getName().equals("\u5b9a\u65f6\u5173\u95ed_queue_clock"))  alarms.add(alarm);
              }
          }
        } catch (Exception e) {
        
        }
    
       // If an exception stops the loop, the alarms added before it are still returned.
       return alarms;
            
        
    }
    
    /**
     * Use one instance per parse, because the alarmInfo it fills is created in the constructor and
     * never reset.
     */
    final private static class AlarmContextHandlerImpl extends DefaultHandler {
		private AlarmInfo alarmInfo; 
		private StringBuffer buf;
		private String text;

		public  AlarmContextHandlerImpl() {
			super();
			alarmInfo  = new AlarmInfo();
		}
		
		public AlarmInfo getAlarmInfo() {
			return alarmInfo;
		}

		@Override
		public void startDocument() throws SAXException {
			// buf is created here rather than in the constructor, so characters and endElement
			// rely on the parser calling startDocument first, which SAX does.
			buf = new StringBuffer();
		}

		@Override
		public void endDocument() throws SAXException {

		}

		/**
		 * buf holds all text since the previous end tag, including whitespace between elements,
		 * which is why each value is trimmed; it is cleared after every end tag, whether or not
		 * the tag is matched.
		 */
		@Override
		public void endElement(String namespaceURI, String localName,
				String fullName) throws SAXException {
			text = buf.toString();
			if (fullName.equals("Time")) {
				alarmInfo.setUTCTime(buf.toString().trim());
			} else if (fullName.equals("Trigger")) {
				// "Once", "EveryWeek" and "EveryMonth" are kept; any other value becomes EveryDay.
				String trigger = buf.toString().trim();
				if (trigger.equals("Once"))
					alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.Once);
				else if (trigger.equals("EveryWeek"))
					alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryWeek);
				else if (trigger.equals("EveryMonth"))
					alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryMonth);
				else
					alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
			} else if (fullName.equals("Enable")) {
				// Only "1" enables; "0", an empty value or any other text disables.
				String enable = buf.toString().trim();
				
				if (enable.toString().equals("1"))
					alarmInfo.setEnable(AlarmInfo.AlarmEnable.Enable);
				else
					alarmInfo.setEnable(AlarmInfo.AlarmEnable.Disable);
			} else if (fullName.equals("DaysSpecial")) {
				String enable = buf.toString().trim();
				alarmInfo.setDaysSpecial(enable);
			}else if (fullName.equals("Context")) {
				String enable = buf.toString().trim();
				alarmInfo.setContext(enable);
			}else if (fullName.equals("Volume")) {
				String volume = buf.toString().trim();
				// Parsed as a double and truncated, so "37.8" stores 37; a non-numeric value
				// throws and covert2AlarmInfo returns null.
				double vol = Double.parseDouble(volume);
				alarmInfo.setVolume((int)vol);
			}else if (fullName.equals("Method")) {
				// An unrecognised method text leaves the method as it was, which is Stop by
				// default.
				String enable = buf.toString().trim();
				if(enable.equals("PlayUrl")){
					alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayUrl);
				}else if(enable.equals("RunScript")){
					alarmInfo.setMethod(AlarmInfo.AlarmMethod.RunScript);
				}else if(enable.equals("PlayQueue")){
					alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayQueue);
				}else if(enable.equals("Stop")){
					alarmInfo.setMethod(AlarmInfo.AlarmMethod.Stop);
				}
			}else if (fullName.equals("Name")) {
				String enable = buf.toString().trim();
				alarmInfo.setName(enable);
			}
			// 删除记录数据
			buf.delete(0, buf.length());
		}

		/**
		 * SAX may deliver one element's text over several calls, so the chunks are appended rather
		 * than assigned.
		 */
		@Override
		public void characters(char[] chars, int start, int length)
				throws SAXException {
			// 累加记录在xml中读取的数据
			buf.append(chars, start, length);
		}
	}
    
}
