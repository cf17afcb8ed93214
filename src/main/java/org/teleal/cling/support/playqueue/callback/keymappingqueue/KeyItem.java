/*
 * Represents one key mapping entry and renders it as the inner XML of a Key element, passing each
 * written field through Decode and then Encode.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class KeyItem {
	public String Name ="";
	public String Url ="";
	public String PicUrl = "" ;
	public String Metadata="";
	public String Source ="";
	public boolean isRadioKey = false ;
	
	
	public String getKeyItemXml() {
		
		String xml = "" ;
		
		// An unnamed key yields an empty string, so its Key element is written empty.
		if(Name==null||Name.trim().length()==0){// not set
			
		}else {
			xml = xml+"<Name>"+ XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(Name))+ "</Name>" ;

			xml = xml+"<PicUrl>"+XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(PicUrl))+ "</PicUrl>" ;
			
			xml = xml+"<Source>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(Source)) +"</Source>" ;
			
			// Url and Metadata are written only for radio keys; other keys carry just name,
			// picture and source.
			if(isRadioKey) {
				
				// Url is encoded like the other fields.
				xml = xml +"<Url>"+ XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(Url)) + "</Url>" ;
				xml = xml +"<Metadata>"+ XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(Metadata)) + "</Metadata>" ;
			}
		}
		
		return xml ;
	}
	
	public boolean hasName() {
		return Name!=null&&Name.trim().length()!=0 ;
	}
	
}
