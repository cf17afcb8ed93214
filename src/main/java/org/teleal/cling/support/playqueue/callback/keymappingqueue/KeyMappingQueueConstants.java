/*
 * Builds and parses the KeyMappingQueue XML used for preset key mappings.
 * getSetKeyMappingQueueContext writes a KeyList with the list name, the maximum count and one
 * numbered Key element per KeyItem. convertFromQueueContext reverses this by renaming numbered
 * keys to plain Key and feeding the text to a SAX handler that rebuilds the KeyItem list. Only
 * static members are exposed, and the private constructor blocks instances.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KeyMappingQueueConstants {
	
	final public static String ListName = "KeyMappingQueue" ;
	/**
	 * Written out as MaxNumber; the builder itself writes every item it is given.
	 */
	final public static int MaxMappingSize = 10 ;
	
	
	private KeyMappingQueueConstants() { }
	
	
	/**
	 * Passing null yields a KeyList with only ListName and MaxNumber and no Key elements.
	 */
	public static String getClearMappingQueueContext() {

		return getSetKeyMappingQueueContext((List<KeyItem>) null);
	}
	
	
	
	public static String getSetKeyMappingQueueContext(List<KeyItem> keyList) {

		String queueContext = "" ;
		
		queueContext = queueContext +"<?xml version=\"1.0\"?>" ;
		queueContext = queueContext + "<KeyList> ";

		queueContext = queueContext + "<ListName>" + XmlUtilPlayQueue.Encode(ListName) + "</ListName>";
		queueContext = queueContext+"<MaxNumber>"+MaxMappingSize +"</MaxNumber> ";
		
		if(keyList!=null) {
        for (int i = 0; i < keyList.size(); i++) {
        	KeyItem curKeyItem =keyList.get(i);
        	
        	// Keys are numbered from 1, so the third item becomes Key3.
        	queueContext = queueContext+ "<Key"+(i+1)+">";
        	
        	queueContext = queueContext+curKeyItem.getKeyItemXml();
        	
        	queueContext = queueContext+"</Key"+(i+1)+">"; 	
		}
		}

		queueContext = queueContext+"</KeyList>";
		
		return queueContext ;
	}
	


	
	public static synchronized List<KeyItem> convertFromQueueContext(
			String xmlContext) throws Exception {

		// Only one- or two-digit suffixes are renamed, covering Key1 to Key99, so the handler sees
		// every entry as Key.
		String s = xmlContext.replaceAll("<Key\\d{1,2}>", "<Key>").replaceAll("</Key\\d{1,2}>", "</Key>");
		
		Log.e("tuneBrowseProxy",
				"parsePageFromxml ==> parser===>" + s);
		
		return parse(s) ;
		
	}


	
	
	
	
	/**
	 * SAX state: keyItem is the entry being filled between Key start and end, each StringBuffer
	 * gathers one child tag's text, and qName is the most recently opened tag.
	 */
	static class DefaultHandlerKeyItem extends DefaultHandler {
		List<KeyItem> keyItems = new ArrayList<KeyItem>() ;
		KeyItem keyItem ;
		
		StringBuffer sbName = new StringBuffer() ;
		StringBuffer sbUrl = new StringBuffer() ;
		StringBuffer sbPicUrl = new StringBuffer() ;
		StringBuffer sbMeta = new StringBuffer() ;
		StringBuffer sbSource = new StringBuffer() ;
		
		String qName =null ;
		
		
		public List<KeyItem> getKeyItems() {
			return keyItems;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			// Text may arrive in several pieces for one tag, so it is appended to a buffer and
			// read only at the end tag.
			if (qName == null) {
				return;
			}
			String Value = new String(ch, start, length);

			if (qName.equals("Key")) {
				
			} else if (qName.equals("Name")) {

				sbName.append(Value) ;
				

			} else if (qName.equals("Url")) {
				sbUrl.append(Value) ;

			} else if (qName.equals("Metadata")) {
				sbMeta.append(Value) ;

			} else if (qName.equals("PicUrl")) {
				
				sbPicUrl.append(Value) ;
			} else if (qName.equals("Source")) {
				
				sbSource.append(Value) ;
			}
			
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			
			// Tags outside a Key, such as ListName or MaxNumber, are ignored because keyItem is
			// null there.
			if(qName==null||keyItem==null){
				return ;
			}
			
			
			
			if (qName.equals("Key")) {
				
				// A non-empty Url marks the entry as a radio key, matching getKeyItemXml, which
				// writes Url only for radio keys.
				if(keyItem.Url!=null&&keyItem.Url.length()>0){
					keyItem.isRadioKey =true ;
				}
				keyItems.add(keyItem) ;
				
				keyItem = null;
				Log.e("tuneBrowseProxy",
						"parsePageFromxml: end" + qName + "==>"
								+ keyItems.size());
			} else if (qName.equals("Name")) {
				
				
				// Only Name is decoded here; the other fields keep the text exactly as the parser
				// delivered it.
				keyItem.Name =XmlUtilPlayQueue.Decode(sbName.toString()) ;
				
				Log.e("tuneBrowseProxy",
						"parsePageFromxml: end" + qName + "==>"
								+ keyItem.Name);

				

			} else if (qName.equals("Url")) {
				keyItem.Url = sbUrl.toString() ;
				
				Log.e("tuneBrowseProxy",
						"parsePageFromxml: end" + qName + "==>"
								+ keyItem.Url);

			} else if (qName.equals("Metadata")) {
				keyItem.Metadata=sbMeta.toString() ;
				Log.e("tuneBrowseProxy",
						"parsePageFromxml: end" + qName + "==>"
								+ keyItem.Metadata);

			} else if (qName.equals("PicUrl")) {
				
				keyItem.PicUrl =sbPicUrl.toString() ;
			} else if (qName.equals("Source")) {
				
				keyItem.Source = sbSource.toString() ;
			}
		}
		
		

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			
		}



		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
  
            
			   Log.e("tuneBrowseProxy",
						"parsePageFromxml:start" + qName);
				

			this.qName = qName ;
			
			if(qName==null){
				return ;
			}
				if (qName.equals("Key")) {
					// A new KeyItem begins at each Key start tag; its child tags fill it until the
					// matching end tag adds it to the list.
					keyItem = new KeyItem ();
					
				} else if (qName.equals("Name")) {
					// Each child tag resets its own buffer, so text from a previous key is not
					// carried over.
					sbName = new StringBuffer() ;
					

				} else if (qName.equals("Url")) {
					sbUrl = new StringBuffer() ;

				} else if (qName.equals("Metadata")) {
					sbMeta = new StringBuffer() ;

				} else if (qName.equals("PicUrl")) {
					
					sbPicUrl = new StringBuffer() ;
				} else if (qName.equals("Source")) {
					
					sbSource = new StringBuffer() ;
				}
				
		
		}
	}

	
	private static List<KeyItem> parse(String xmlContent)
			throws ParserConfigurationException, SAXException, IOException {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities in device-supplied XML
		try {
			// External general and parameter entities are switched off; if the implementation
			// rejects a feature, the exception is swallowed and parsing goes on with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
			// feature not supported by this parser implementation
		}
		SAXParser parser = factory.newSAXParser();
		
		DefaultHandlerKeyItem keyItemDH = new DefaultHandlerKeyItem() ;
		
		// getBytes encodes with the platform default charset before the parser reads the bytes.
		parser.parse(
				new ByteArrayInputStream(xmlContent.getBytes()),
				keyItemDH);

		// The handler's list is returned directly, with entries in document order.
		return keyItemDH.getKeyItems() ;
	}

	
		
	
}
