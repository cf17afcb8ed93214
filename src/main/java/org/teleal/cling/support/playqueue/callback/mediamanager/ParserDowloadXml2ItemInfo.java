/*
 * Turns XML text into download-task objects, finished-download, album and artist records, or a
 * disk-info string, using SAX parsing. Each public parse method builds a new factory, parser and
 * handler, renames numbered Task or Item tags to the plain name, feeds the text to the parser as
 * UTF-8 bytes and returns what the handler collected. The list handlers follow one pattern:
 * startElement creates a new item for the record tag or clears the text buffer for a field tag,
 * characters appends text, and endElement either stores the buffered text in the current item or
 * adds the finished item to the list. Each call owns its handler, so no state carries over between
 * calls.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.CurrDownloadTaskItemInfo;
import com.galsaza.model.download.FinishDownloadAlbumItemInfo;
import com.galsaza.model.download.FinishDownloadTaskItemInfo;
import com.galsaza.model.download.FinishDwonloadArtistItemInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.mediamanager.DownloadTaskXmlCreator.XMLUtil;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserDowloadXml2ItemInfo {
	/**
	 * Collects one CurrDownloadTaskItemInfo per Task element. Field tags write into the item
	 * created most recently, so they rely on a Task start tag having set itemInfo first.
	 */
	static class DownDefaultHandlerTask extends DefaultHandler{
		/**
		 * Items are added in the order their closing Task tags appear. getItems hands out this
		 * same list object.
		 */
		private List<BaseDownloadTaskItemInfo> itemList = new ArrayList<BaseDownloadTaskItemInfo>();
		
		public List<BaseDownloadTaskItemInfo> getItems()
		{
			return this.itemList;
		}
		
		/**
		 * Holds the text of the field being read. It is replaced at each start tag other than
		 * Task, so it holds only the text seen since the latest such tag.
		 */
		StringBuffer sbValue = new StringBuffer();
		/**
		 * Set to the latest start tag's name and never set back to null. Once the first element
		 * opens, every text chunk is appended to sbValue, including whitespace between tags.
		 * Resetting the buffer at each field's start tag keeps one field's text out of the next.
		 */
		private String qName = null;
		BaseDownloadTaskItemInfo itemInfo = null;
		
		/**
		 * 解析xml文档  开始
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		/**
		 * 解析xml文档  结束
		 */
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			// The parameter shadows the field, so this.qName is what characters later checks.
			this.qName = qName;
			
			if(qName != null){
				if(qName.equals("Task")){
					// A new item replaces itemInfo. The previous item is already in the list,
					// since it was added at its own closing tag.
					itemInfo = new CurrDownloadTaskItemInfo();
				}
				else{
					// The Task tag keeps the buffer because its own text is never read.
					sbValue = new StringBuffer();
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if(this.qName != null ){
				//当前节点名字不为空,存储节点内容
				String Value = new String(ch,start,length);
				// SAX may split one element's text across several calls, so chunks are appended
				// rather than assigned.
				sbValue.append(Value);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null ){
				if(qName.equals("Task")){
					itemList.add(itemInfo);
				}
				else if(qName.equals("URL")){
					((CurrDownloadTaskItemInfo)itemInfo).playURL = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("TaskID")){
					((CurrDownloadTaskItemInfo)itemInfo).taskID = sbValue.toString();
				}
				else if(qName.equals("FileName")){
					((CurrDownloadTaskItemInfo)itemInfo).fileName = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Force")){
					// Blank or whitespace-only content leaves force untouched instead of reaching
					// Integer.parseInt, which rejects an empty string. For example, "12" sets
					// force to 12. Status, Code, Length, Context-Length and Duration below use the
					// same check.
					if(sbValue.toString().trim().length() != 0)
						((CurrDownloadTaskItemInfo)itemInfo).force = Integer.parseInt(sbValue.toString());
				}
				else if(qName.equals("Status")){
					if(sbValue.toString().trim().length() != 0)
						((CurrDownloadTaskItemInfo)itemInfo).status = Integer.parseInt(sbValue.toString());
				}
				else if(qName.equals("Code")){
					if(sbValue.toString().trim().length() != 0)
						((CurrDownloadTaskItemInfo)itemInfo).code = Integer.parseInt(sbValue.toString());
				}
				else if(qName.equals("Length")){
					if(sbValue.toString().trim().length() != 0)
						((CurrDownloadTaskItemInfo)itemInfo).length = Integer.parseInt(sbValue.toString());
				}
				else if(qName.equals("Context-Length")){
					if(sbValue.toString().trim().length() != 0)
						((CurrDownloadTaskItemInfo)itemInfo).content_length = Integer.parseInt(sbValue.toString());
				}
				else if(qName.equals("Album")){
					((CurrDownloadTaskItemInfo)itemInfo).album = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Title")){
					((CurrDownloadTaskItemInfo)itemInfo).title = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Artist")){
					((CurrDownloadTaskItemInfo)itemInfo).artist = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Duration")){
					if(sbValue.toString().trim().length() != 0)
						((CurrDownloadTaskItemInfo)itemInfo).duration = Integer.parseInt(sbValue.toString());
				}
			}
		}
	}
	
	/**
	 * Same pattern as the download handler, but the record tag is Item and each record becomes a
	 * FinishDownloadTaskItemInfo.
	 */
	static class FinishedDefaultHandlerTask extends DefaultHandler{
		private List<BaseDownloadTaskItemInfo> itemList = new ArrayList<BaseDownloadTaskItemInfo>();
		
		public List<BaseDownloadTaskItemInfo> getItems()
		{
			return this.itemList;
		}
		
		StringBuffer sbValue = new StringBuffer();
		private String qName = null;
		BaseDownloadTaskItemInfo itemInfo = null;
		
		/**
		 * 解析xml文档  开始
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		/**
		 * 解析xml文档  结束
		 */
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			this.qName = qName;
			
			if(qName != null){
				if(qName.equals("Item")){
					itemInfo = new FinishDownloadTaskItemInfo();
				}
				else{
					sbValue = new StringBuffer();
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if(this.qName != null ){
				//当前节点名字不为空,存储节点内容
				String Value = new String(ch,start,length);
				sbValue.append(Value);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null ){
				if(qName.equals("Item")){
					itemList.add(itemInfo);
				}
				else if(qName.equals("FileID")){
					// FileID is parsed as an int only when non-blank. Parse errors are not caught
					// here and leave this method.
					if(sbValue.toString().trim().length() != 0)
						((FinishDownloadTaskItemInfo)itemInfo).fileID = Integer.parseInt(sbValue.toString());
				}
				else if(qName.equals("Album")){
					((FinishDownloadTaskItemInfo)itemInfo).album = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("AlbumURL")){
					((FinishDownloadTaskItemInfo)itemInfo).albumURL = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Title")){
					((FinishDownloadTaskItemInfo)itemInfo).title = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Artist")){
					// Artist and Path are set only when non-blank, while Album, AlbumURL and Title
					// are decoded even when their text is empty.
					if(sbValue.toString().trim().length() != 0)
						((FinishDownloadTaskItemInfo)itemInfo).artist = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Path")){
					if(sbValue.toString().trim().length() != 0)
						((FinishDownloadTaskItemInfo)itemInfo).path = XMLUtil.Decode(sbValue.toString());
				}
			}
		}
	}
	
	/**
	 * Same pattern with Item records built as FinishDownloadAlbumItemInfo. The Name tag fills the
	 * album field.
	 */
	static class FinishedAlbumDefaultHandlerTask extends DefaultHandler{
		private List<BaseDownloadTaskItemInfo> itemList = new ArrayList<BaseDownloadTaskItemInfo>();
		
		public List<BaseDownloadTaskItemInfo> getItems()
		{
			return this.itemList;
		}
		
		StringBuffer sbValue = new StringBuffer();
		private String qName = null;
		BaseDownloadTaskItemInfo itemInfo = null;
		
		/**
		 * 解析xml文档  开始
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		/**
		 * 解析xml文档  结束
		 */
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			this.qName = qName;
			
			if(qName != null){
				if(qName.equals("Item")){
					itemInfo = new FinishDownloadAlbumItemInfo();
				}
				else{
					sbValue = new StringBuffer();
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if(this.qName != null ){
				//当前节点名字不为空,存储节点内容
				String Value = new String(ch,start,length);
				sbValue.append(Value);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null ){
				if(qName.equals("Item")){
					itemList.add(itemInfo);
				}
				else if(qName.equals("Name")){
					// A blank Name leaves the album field untouched.
					if(sbValue.toString().trim().length() != 0)
						((FinishDownloadAlbumItemInfo)itemInfo).album = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Pic")){
					((FinishDownloadAlbumItemInfo)itemInfo).picURL = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Num")){
					// Num becomes totalNum only when its text is non-blank.
					if(sbValue.toString().trim().length() != 0)
						if(sbValue.toString().trim().length() != 0)
							((FinishDownloadAlbumItemInfo)itemInfo).totalNum = Integer.parseInt(sbValue.toString());
				}
			}
		}
	}
	
	/**
	 * Same pattern with Item records built as FinishDwonloadArtistItemInfo. The Name tag fills the
	 * artist field.
	 */
	static class FinishedArtistDefaultHandlerTask extends DefaultHandler{
		private List<BaseDownloadTaskItemInfo> itemList = new ArrayList<BaseDownloadTaskItemInfo>();
		
		public List<BaseDownloadTaskItemInfo> getItems()
		{
			return this.itemList;
		}
		
		StringBuffer sbValue = new StringBuffer();
		private String qName = null;
		BaseDownloadTaskItemInfo itemInfo = null;
		
		/**
		 * 解析xml文档  开始
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		/**
		 * 解析xml文档  结束
		 */
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			this.qName = qName;
			
			if(qName != null){
				if(qName.equals("Item")){
					itemInfo = new FinishDwonloadArtistItemInfo();
				}
				else{
					sbValue = new StringBuffer();
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if(this.qName != null ){
				//当前节点名字不为空,存储节点内容
				String Value = new String(ch,start,length);
				sbValue.append(Value);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null ){
				if(qName.equals("Item")){
					itemList.add(itemInfo);
				}
				else if(qName.equals("Name")){
					// A blank Name leaves the artist field untouched.
					if(sbValue.toString().trim().length() != 0)
						((FinishDwonloadArtistItemInfo)itemInfo).artist = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Pic")){
					((FinishDwonloadArtistItemInfo)itemInfo).picURL = XMLUtil.Decode(sbValue.toString());
				}
				else if(qName.equals("Num")){
					if(sbValue.toString().trim().length() != 0)
						if(sbValue.toString().trim().length() != 0)
							((FinishDwonloadArtistItemInfo)itemInfo).totalNum = Integer.parseInt(sbValue.toString());
				}
			}
		}
	}
	
	/**
	 * Builds a single string from Number and FreeSize elements instead of a list. Every other tag
	 * is ignored.
	 */
	static class MediaDiskInfoDefaultHandlerTask extends DefaultHandler{
		/**
		 * Cleared only at Number and FreeSize start tags. Text from other elements accumulates
		 * here but is never read.
		 */
		StringBuffer sbValue = new StringBuffer();
		private String qName = null;
		/**
		 * Starts empty, so getDiskInfo returns "" when no non-blank Number or FreeSize is found.
		 */
		private String strResult = "";
		
		public String  getDiskInfo() { 
			return strResult; 
		} 
		
		/**
		 * 解析xml文档  开始
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		/**
		 * 解析xml文档  结束
		 */
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			this.qName = qName;
			
			if(qName != null){
				// Only these two tags restart the buffer, because only their text is read at their
				// closing tags.
				if(qName.equals("Number")){
					sbValue = new StringBuffer();
				}
				else if(qName.equals("FreeSize")){
					sbValue = new StringBuffer();				
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if(this.qName != null ){
				//当前节点名字不为空,存储节点内容
				String Value = new String(ch,start,length);
				sbValue.append(Value);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null ){
				if(qName.equals("Number")){
					// A non-blank Number replaces the whole result, dropping anything built so
					// far.
					if(sbValue.toString().trim().length() != 0)
						strResult = sbValue.toString();
				}
				else if(qName.equals("FreeSize")){
					// Each non-blank FreeSize appends ":" and its text. With Number 2 and FreeSize
					// 1024 the result is "2:1024". A blank Number gives ":1024". The sequence
					// Number 1, FreeSize 10, Number 2, FreeSize 20 ends as "2:20".
					if(sbValue.toString().trim().length() != 0)
						strResult =strResult + ":" + sbValue.toString();
				}
			}
		}
	}
	
	/**
	 * 创建不加载外部实体的解析工厂
	 */
	private static SAXParserFactory newFactory() {
		// Each parse method calls this for a fresh factory, so no factory settings are shared
		// between calls.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Switches off loading of external general and parameter entities that a document
			// might reference.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持这些特性时按默认设置继续
		}
		// If the parser rejects either feature, the exception is swallowed and the factory is
		// returned with the settings it had at that point.
		return factory;
	}
	
	/**
	 * Returns the download tasks in document order. A null xml fails at replaceAll with a
	 * NullPointerException before any parsing.
	 */
	public static List<BaseDownloadTaskItemInfo> parsedownloadtask(String xml) throws ParserConfigurationException, SAXException, IOException{
	    SAXParserFactory factory = newFactory();
	    //2.根据解析工厂获取解析器
	    SAXParser parser =  factory.newSAXParser();
	    //3.创建event事件处理器，主要将整个解析内容获取到,存放到指定容器中
	    DownDefaultHandlerTask taskDH=new DownDefaultHandlerTask();
	    // Renames numbered tags such as <Task3> or <Task123> to <Task>, because the handler only
	    // matches the plain name "Task".
	    xml = xml.replaceAll("<Task\\d+>", "<Task>");
	    // Tags with attributes such as <Task3 id="1"> are left unchanged, since > must follow the
	    // digits directly. <TaskID> is unchanged too, because ID is not digits.
	    xml = xml.replaceAll("</Task\\d+>", "</Task>");
		// The string is re-encoded as UTF-8 bytes. getBytes declares UnsupportedEncodingException,
		// which is an IOException.
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
	    // Parsing runs the handler callbacks on this thread before returning. Malformed input,
	    // including an empty string, ends in a SAXException.
	    parser.parse(in, taskDH);
		return taskDH.getItems();
	}
	
	/**
	 * Returns finished download items in the order their closing Item tags appear.
	 */
	public static List<BaseDownloadTaskItemInfo> parsefinishedtask(String xml) throws ParserConfigurationException, SAXException, IOException{
	    SAXParserFactory factory = newFactory();
	    //2.根据解析工厂获取解析器
	    SAXParser parser =  factory.newSAXParser();
	    //3.创建event事件处理器，主要将整个解析内容获取到,存放到指定容器中
	    FinishedDefaultHandlerTask taskDH=new FinishedDefaultHandlerTask();
	    // Same renaming for numbered tags such as <Item1> or <Item123>, so that
	    // FinishedDefaultHandlerTask sees every entry as "Item".
	    xml = xml.replaceAll("<Item\\d+>", "<Item>");
	    xml = xml.replaceAll("</Item\\d+>", "</Item>");
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
	    parser.parse(in, taskDH);
		return taskDH.getItems();
	}
	
	/**
	 * Returns finished album records, each built from one Item element.
	 */
	public static List<BaseDownloadTaskItemInfo> parseFinishAlbum(String xml) throws ParserConfigurationException, SAXException, IOException{
		SAXParserFactory factory = newFactory();
		//2.根据解析工厂获取解析器
	    SAXParser parser =  factory.newSAXParser();
	    //3.创建event事件处理器，主要将整个解析内容获取到,存放到指定容器中
	    FinishedAlbumDefaultHandlerTask taskDH=new FinishedAlbumDefaultHandlerTask();
	    // Same renaming as parsefinishedtask, so numbered tags such as <Item5> reach the handler
	    // as Item.
	    xml = xml.replaceAll("<Item\\d+>", "<Item>");
	    xml = xml.replaceAll("</Item\\d+>", "</Item>");
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
	    parser.parse(in, taskDH);
		return taskDH.getItems();
	}
	
	/**
	 * Returns finished artist records, each built from one Item element.
	 */
	public static List<BaseDownloadTaskItemInfo> parseFinishArtist(String xml) throws ParserConfigurationException, SAXException, IOException{
		SAXParserFactory factory = newFactory();
		//2.根据解析工厂获取解析器
	    SAXParser parser =  factory.newSAXParser();
	    //3.创建event事件处理器，主要将整个解析内容获取到,存放到指定容器中
	    FinishedArtistDefaultHandlerTask taskDH=new FinishedArtistDefaultHandlerTask();
	    xml = xml.replaceAll("<Item\\d+>", "<Item>");
	    xml = xml.replaceAll("</Item\\d+>", "</Item>");
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
	    parser.parse(in, taskDH);
		return taskDH.getItems();
	}
	
	/**
	 * 获得USB存储的个数和可用空间
	 * @param xml xml文本
	 * @return 返回一个String字符串  格式为 "个数:可用空间"
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static String parseMediaDiskInfo(String xml) throws ParserConfigurationException, SAXException, IOException{
		// Returns the "count:free" string assembled by MediaDiskInfoDefaultHandlerTask, or "" if
		// neither value was present.
		SAXParserFactory factory = newFactory();
		//2.根据解析工厂获取解析器
	    SAXParser parser =  factory.newSAXParser();
	    //3.创建event事件处理器，主要将整个解析内容获取到,存放到指定容器中
	    MediaDiskInfoDefaultHandlerTask taskDH=new MediaDiskInfoDefaultHandlerTask();
	    // Only one- or two-digit suffixes are renamed here: <Item7> and <Item42> become <Item>,
	    // while <Item123> stays as is. The handler reads only Number and FreeSize, so Item names
	    // do not affect the result.
	    xml = xml.replaceAll("<Item\\d{1,2}>", "<Item>");
	    xml = xml.replaceAll("</Item\\d{1,2}>", "</Item>");
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
	    parser.parse(in, taskDH);
		// Returns the handler's string as built when parsing ended.
		return taskDH.getDiskInfo();
	}
	
}
