/*
 * Builds the task-list XML that DowloadXml2TaskItemInfo reads back, with one numbered Task element
 * per album entry. For each entry it XML-encodes the play URL, a file name made from an
 * MD5-derived string of the title plus the URL's extension, and several media fields. For two
 * track types it also adds a Date value built from the creation time. getFileExtension, getMD5Text
 * and getTime serve these fields, and XMLUtil forwards encoding and decoding to XmlUtilPlayQueue.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.XmlyAlbumInfo;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public  class DownloadTaskXmlCreator {

    private static String getFileExtension(String strPath) {
        String fileName = "";
        if (strPath != null) {
            int index = strPath.indexOf("?");
            if (index != -1) {
                fileName = strPath.substring(0, index);
            } else {
                fileName = strPath;
            }
            index = fileName.lastIndexOf(".");
            fileName = index != -1 ? fileName.substring(index, fileName.length()) : "";
        }
        return fileName;
    }

    /**
     * Hashes the text with MD5 and returns 16 lowercase hex digits, or "" if MD5 is unavailable.
     * Each char is narrowed to its low 8 bits before hashing.
     */
    private static String getMD5Text(String strText) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] textChars = strText.toCharArray();
        byte[] textBytes = new byte[textChars.length];

        for (int i = 0; i < textChars.length; i++) {
            textBytes[i] = (byte) textChars[i];
        }

        byte[] md5Bytes = messageDigest.digest(textBytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Each byte is padded to two digits; for example, 0x0a becomes "0a". This keeps the
            // string at 32 characters so the fixed offsets below land on the same digits.
            if (val < 16) {
                hexValue.append("0");
            }

            hexValue.append(Integer.toHexString(val));
        }
        char[] chars = new char[16];
        // Keep the middle 16 of the 32 hex digits
        hexValue.getChars(8, 24, chars, 0);


        StringBuffer resultT = new StringBuffer();
        resultT.append(chars);
        return resultT.toString();
    }

    /**
     * A null list yields an empty string. Number reports the full list size, including null
     * entries, which are skipped. Tag indexes follow list position, so a skipped entry leaves a
     * gap such as Task1 followed by Task3.
     */
    public static String creatorContext2Xml(List<AlbumInfo> albumList) {

        StringBuffer contextResult = new StringBuffer();

        if(albumList==null){
            return contextResult.toString();
        }

        contextResult.append("<?xml version=\"1.0\" ?>");
        contextResult.append("<TaskList>");
        contextResult.append("<Number>" + albumList.size() + "</Number>");
        contextResult.append("<Tasks>");

        for (int i = 0; i < albumList.size(); i++) {
            AlbumInfo albumInfo = albumList.get(i);

            if (albumInfo == null)
                continue;

            contextResult.append("<Task" + (i + 1) + ">");
            contextResult.append("<URL>"+XMLUtil.Encode( albumInfo.playUri)+"</URL>");
            contextResult.append("<FileName>" +
                    XMLUtil.Encode(getMD5Text(albumInfo.title) +getFileExtension( albumInfo.playUri)  )+ "</FileName>");
            contextResult.append("<MediaInfo>");
            contextResult.append("<Album>"+ XMLUtil.Encode(albumInfo.album)  +"</Album>");
            contextResult.append("<AlbumURL>"+ XMLUtil.Encode( albumInfo.albumArtURI)  +"</AlbumURL>");
            contextResult.append("<Title>"+XMLUtil.Encode( albumInfo.title) +"</Title>");
            if(albumInfo instanceof XmlyAlbumInfo){
                // getTime returns seconds, so multiplying by 1000 gives milliseconds whose last
                // three digits are zero. Adding mCurrIndex%1000 fills those digits; an index of
                // 1234 adds 234. If the time fails to parse, Date holds only the index remainder.
                long tmpTime = getTime(((XmlyAlbumInfo) albumInfo).create_at)*1000;
                contextResult.append("<Date>"+(((XmlyAlbumInfo) albumInfo).mCurrIndex%1000+tmpTime)+"</Date>");

            }else if(albumInfo instanceof XmlySearchTrackItem){
                long tmpTime = getTime(((XmlySearchTrackItem) albumInfo).created_at)*1000;
                contextResult.append("<Date>"+(((XmlySearchTrackItem) albumInfo).mCurrIndex%1000+tmpTime)+"</Date>");

            }else{
                contextResult.append("<Date>0</Date>");

            }

            contextResult.append("<Artist>"+ XMLUtil.Encode( albumInfo.artist)  +"</Artist>");
            contextResult.append("</MediaInfo>");
            contextResult.append("</Task" + (i + 1) + ">");
        }
        contextResult.append("</Tasks>");
        contextResult.append("</TaskList>");
        return contextResult.toString();
    }

    /**
     * Parses text in the year-month-day-hour pattern using the default time zone and returns
     * seconds since the epoch. Text that does not parse yields 0.
     */
    public static long getTime(String user_time) {
        long result = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH");

        try {
            Date d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            // First 10 digits of the millisecond value, i.e. seconds
            result = Integer.parseInt(str.substring(0, 10));

        } catch (ParseException e) {
        }

        return result;

    }
    /**
     * The creator and the parser both encode and decode through these helpers, so the two sides
     * stay symmetric.
     */
    public static
    abstract class XMLUtil{
        public static String Encode(String xml){
            return XmlUtilPlayQueue.Encode(xml);
        }
        public static String Decode(String xml){
            return XmlUtilPlayQueue.Decode(xml);
        }

    }
}
