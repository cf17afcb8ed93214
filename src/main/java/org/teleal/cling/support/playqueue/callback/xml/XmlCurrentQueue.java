/*
 * Parses a play queue document into a CurrentQueueItem. convert2CurrentQueue renames numbered
 * track tags to one shared name, then feeds the UTF-8 bytes to a SAX parser with
 * CurrentQueueXmlHandler. The handler keeps its parse state in fields: startElement records the
 * open tag and creates containers, characters appends text for that tag, and endElement turns
 * finished pieces into a ListInfoItem and AlbumInfo entries. Each track's Metadata is decoded
 * through XmlAlbumInfo.convert2AlbumInfo. PlayList must open before its children, and ListName
 * must come before the other list fields. Any exception during parsing yields null.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import android.util.Log;

import com.galsaza.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.model.CurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlCurrentQueue {

	public static org.teleal.cling.support.playqueue.callback.model.CurrentQueueItem convert2CurrentQueue(String currentQueueXml)
	{
		org.teleal.cling.support.playqueue.callback.model.CurrentQueueItem currentQueueItem = null;
		
		String str = currentQueueXml;

		
		// Gives every track one tag name, so the handler needs a single case: "<Track1>" and
		// "<Track12>" both become "<TrackRoot>".
		str=str.replaceAll("<Track[0-9]+>","<TrackRoot>");
		str=str.replaceAll("</Track[0-9]+>","</TrackRoot>");
		
		InputStream in;
		// Any exception is printed and leaves currentQueueItem null, which is then returned.
		try {
			
			in = new ByteArrayInputStream(str.getBytes("UTF-8"));
			
			// DefaultHandler的作用：我们封装好的只事件处理的类，使触发具体事件处理更容易。
			
			// 获得SAXParserFactory实例
			SAXParserFactory parseFactory = SAXParserFactory.newInstance();
			
			// 获得SAXParser实例
			SAXParser parser = parseFactory.newSAXParser();
			
			CurrentQueueXmlHandler handler = new CurrentQueueXmlHandler();
			// parse calls the handler's methods in document order; the handler's resolveEntity
			// returns an empty source for any external entity.
			parser.parse(in, handler);
			
			in.close();
			
			// Read only after a full parse; a handler exception skips this line.
			currentQueueItem = handler.getCurrentQueueItem(); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return currentQueueItem;
	}
	
	//这个类就主要处理具体的元素标签
	static class  CurrentQueueXmlHandler extends DefaultHandler
	{
		final String TrackRoot = "TrackRoot";
		final String TrackRootStart = "<TrackRoot>";
		final String TrackRootEnd = "</TrackRoot>";
				
		CurrentQueueItem curQueueItem = null;
		
		ListInfoItem listInfoItem = null;
		
		AlbumInfo albumInfo = null;
		
		/**
		 * Per-track buffers, recreated at each TrackRoot start tag; listnameBuf is recreated at
		 * the PlayList start tag.
		 */
		StringBuffer metadataBuf=null;
		StringBuffer playURLBuf=null;
		StringBuffer listnameBuf=null;
		/**
		 * Name of the most recently opened element, reset to null whenever any element closes.
		 */
		String label=null;
		/**
		 * Reset at every start tag, so split text chunks of one SourceName or SearchUrl accumulate
		 * without mixing in earlier elements.
		 */
		StringBuffer textBuf=new StringBuffer();
		
		public CurrentQueueItem getCurrentQueueItem() {
			return curQueueItem;
		}
		
		// external entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// label holds the latest start tag and is cleared when an element closes, so text
			// that follows a closing tag is ignored.
			if(label!=null)
			{
				String Value=new String(ch,start,length);
				Log.v("label", label+";"+length+","+ch.length+"==>Value:"+Value);
				// Text directly inside PlayList, Tracks or TrackRoot, before the first child tag,
				// rebuilds the containers startElement just made; nothing has been filled yet, so
				// nothing is lost.
				if(label.equals("PlayList"))
				{
					// The item is created when the PlayList start tag opens.
					curQueueItem=new CurrentQueueItem();	
					listnameBuf = new StringBuffer();
				}
				else if(label.equals("ListName"))
				{
					listnameBuf.append(Value);
				}				
				else if(label.equals("ListInfo"))
				{
					//do nothing
				}
				else if(label.equals("SourceName"))
				{
					// listInfoItem exists only after ListName closes, so SourceName placed before
					// ListName throws NullPointerException and the whole parse yields null.
					listInfoItem.Source=textBuf.append(Value).toString();
				}
				else if(label.equals("SearchUrl"))
				{
					listInfoItem.SearchUrl=textBuf.append(Value).toString();
				}
				else if(label.equals("TrackNumber"))
				{
					try {
						// Each text chunk is parsed on its own; text that does not parse,
						// including whitespace only, gives 0.
						listInfoItem.TrackNumber=Integer.parseInt(Value.trim());
					}catch(Exception e) {
						listInfoItem.TrackNumber=0;
					}
				}
				else if(label.equals("Quality"))
				{
					try {
						listInfoItem.Quality=Integer.parseInt(Value.trim());
					}catch(Exception e) {
						listInfoItem.Quality=0;
					}
				}
				else if(label.equals("UpdateTime"))
				{
					try {
						listInfoItem.UpdateTime=Long.parseLong(Value.trim());					
					}catch(Exception e) {
						listInfoItem.UpdateTime=0;							
					}
				}
				else if(label.equals("LastPlayIndex"))
				{
					try {
						// Falls back to 0 here, not to the field's default of 1.
						listInfoItem.LastPlayIndex=Integer.parseInt(Value.trim());
					}catch(Exception e) {
						listInfoItem.LastPlayIndex=0;
					}					
				}
				else if(label.equals("Tracks"))
				{
					curQueueItem.albumInfoList=new ArrayList<AlbumInfo>();
				}
				else if(label.equals("TrackRoot"))
				{
					playURLBuf=new StringBuffer();
					metadataBuf=new StringBuffer();
				}
				else if(label.equals("URL"))
				{
					playURLBuf.append(Value);
				}
				else if(label.equals("Metadata"))
				{
					metadataBuf.append(Value);
				}					
			}
		}
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// albumInfoList must exist by now. If no Tracks element was seen this throws, and
			// convert2CurrentQueue returns null.
			Log.v("label", "end document ListRoot:"+curQueueItem.albumInfoList.size());
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			label=null;
			
			if(qName!=null)
			{
				// A new ListInfoItem is made, and named, only when ListName closes; the other list
				// fields are filled into it afterwards.
				if(qName.equals("ListName"))
				{			
					listInfoItem = new ListInfoItem();
					listInfoItem.Name = listnameBuf.toString();
				}
				
				if(qName.equals("ListInfo"))
				{		
					// Attaches the list info when ListInfo closes; without a ListInfo element,
					// curQueueItem.listInfoItem stays null.
					curQueueItem.listInfoItem = listInfoItem;
				}
				else if(qName.equals("Metadata"))
				{
					try {
						String strMetadata=metadataBuf.toString();
						// Metadata text is decoded before conversion. The URL element's text then
						// replaces the play URI from the res element, so URL must come before
						// Metadata to be used. A conversion failure leaves albumInfo null.
						albumInfo = XmlAlbumInfo.convert2AlbumInfo(XmlUtilPlayQueue.Decode(strMetadata));
						albumInfo.playUri=playURLBuf.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if(qName.equals("TrackRoot"))
				{
					if(albumInfo !=null)
					{
						// Tracks whose metadata could not be converted are dropped, so the list
						// can be shorter than TrackNumber.
						curQueueItem.albumInfoList.add(albumInfo);
					}
				}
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
			label=qName;
			// The new buffer makes SourceName and SearchUrl start from empty.
			textBuf=new StringBuffer();
			if("PlayList".equals(qName))
			{
				curQueueItem=new CurrentQueueItem();
				listnameBuf = new StringBuffer();
			}
			else if("Tracks".equals(qName))
			{
				curQueueItem.albumInfoList=new ArrayList<AlbumInfo>();
			}
			else if(TrackRoot.equals(qName))
			{
				playURLBuf=new StringBuffer();
				metadataBuf=new StringBuffer();
				// Reset, so a track with missing or failed Metadata is skipped when TrackRoot
				// closes instead of repeating the previous track.
				albumInfo=null;
			}
		}
	}
}
