/*
 * Turns an XML task list, in the shape DownloadTaskXmlCreator writes, into a list of
 * DownloadTaskItemInfo objects by way of a SAX parser. parse first rewrites numbered Task tags to
 * a plain Task tag, then streams the UTF-8 bytes through DefaultHandlerTask. The handler opens a
 * new item at each Task start and buffers the text of every other element. On each field's end tag
 * it copies that text into the current item, decoding URL, FileName, Album, Title and Artist
 * through XMLUtil and parsing numeric fields as ints. An item joins the result list when its Task
 * element closes.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import com.galsaza.model.download.DownloadTaskItemInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DowloadXml2TaskItemInfo {
    /**
     * Exceptions from parser setup, from a malformed document or from a bad number in a numeric
     * field (an unchecked NumberFormatException) reach the caller. The returned list is the
     * handler's own list, and it is empty if no Task element was seen.
     */
    public static List<DownloadTaskItemInfo> parse(String xmlContent) throws ParserConfigurationException, SAXException, IOException{
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Keep external entities out of the parsed device response where the parser allows it
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException ignored) {
        }
        SAXParser parser = factory.newSAXParser();
        DefaultHandlerTask taskDH = new DefaultHandlerTask();
        // Numbered task elements (<Task1>, <Task2>, ...) are normalized to <Task>
        String s = xmlContent.replaceAll("<Task\\d+>","<Task>").replaceAll("</Task\\d+>","</Task>");
        // The rewritten string, not xmlContent, is parsed, so the handler only ever sees the plain
        // Task name.
        parser.parse(new ByteArrayInputStream(s.getBytes("utf-8")), taskDH);
        return taskDH.getItems();
    }

    /**
     * Holds parsing state across SAX callbacks: itemInfo is the item being filled, sbValue is the
     * text of the open element, and qName is the last start tag seen. Because itemList is never
     * cleared, each document needs a new handler.
     */
    static class DefaultHandlerTask extends DefaultHandler{
        private List<DownloadTaskItemInfo> itemList = new ArrayList<>();
        StringBuffer sbValue = new StringBuffer();
        private String qName = null;
        DownloadTaskItemInfo itemInfo = null;

        public List<DownloadTaskItemInfo> getItems(){

            return this.itemList;
        }
        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            this.qName = qName;
            // A Task start replaces itemInfo without resetting sbValue. Any other element starts a
            // fresh buffer, so one field's text never carries over into the next.
            if(qName!=null && qName.equals("Task")){
                itemInfo = new DownloadTaskItemInfo();
            }else if(qName!=null){
                sbValue = new StringBuffer();
            }

        }
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // qName stays set after the first start tag and is never cleared, so text between
            // elements, such as whitespace after a closing tag, is also appended. It lands in the
            // buffer of the element just closed, which has already been read.
            if (this.qName != null) {
                String Value = new String(ch, start, length);
                // SAX may deliver one element's text over several calls, so the pieces are
                // appended rather than assigned.
                sbValue.append(Value);
            }
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (qName != null) {
                // Field elements are expected inside a Task, since itemInfo is only set there.
                // Elements not listed here, such as Number, MediaInfo, AlbumURL and Date, are
                // ignored.
                if(qName.equals("Task")){
                    itemList.add(itemInfo);
                }else if(qName!=null && qName.equals("URL")){
                    itemInfo.playURL = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
                }else if(qName!=null && qName.equals("TaskID")){
                    itemInfo.taskID = sbValue.toString();
                }else if(qName!=null && qName.equals("FileName")){
                    itemInfo.fileName = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
                }else if(qName!=null && qName.equals("Force")){
                    // A blank numeric field keeps the item's default value instead of reaching
                    // parseInt. A non-blank value is parsed without trimming.
                    if(sbValue.toString().trim().length()!=0){
                        itemInfo.force = Integer.parseInt(sbValue.toString());
                    }

                }else if(qName!=null && qName.equals("Status")){
                    if(sbValue.toString().trim().length()!=0) {
                        itemInfo.status = Integer.parseInt(sbValue.toString());
                    }
                }else if(qName!=null && qName.equals("Code")){
                    if(sbValue.toString().trim().length()!=0) {
                        itemInfo.code = Integer.parseInt(sbValue.toString());
                    }
                }else if(qName!=null && qName.equals("Length")){
                    if(sbValue.toString().trim().length()!=0) {
                        itemInfo.length = Integer.parseInt(sbValue.toString());
                    }
                }else if(qName!=null && qName.equals("Context-Length")){
                    // The element named Context-Length fills content_length.
                    if(sbValue.toString().trim().length()!=0) {
                        itemInfo.content_length = Integer.parseInt(sbValue.toString());
                    }
                }else if(qName!=null && qName.equals("Album")){
                    itemInfo.album = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
                }else if(qName!=null && qName.equals("Title")){
                    itemInfo.title = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
                }else if(qName!=null && qName.equals("Artist")){
                    itemInfo.artist = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
                }else if(qName!=null && qName.equals("Duration")){
                    if(sbValue.toString().trim().length()!=0) {
                        itemInfo.duration = Integer.parseInt(sbValue.toString());
                    }
                }

            }
        }
    }

}
