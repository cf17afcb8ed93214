/*
 * Publishes the phone's audio files and images over UPnP as a content directory. Loading the class
 * starts an HttpServer on a random port. Building an instance creates a jUPnP LocalDevice of type
 * MediaServer:1 whose one service is ContentDirectoryService, bound from its annotations. The
 * static scans read MediaStore through the application's content resolver and register each
 * accepted item in ContentTree under an id such as "audio-item-42"; audio items also go into
 * ContentItemData as AlbumInfo. Each scan appends to the root container and raises its child
 * count, while ContentItemData and searchCovers are pruned to what the latest scan found.
 */
package org.lanvalia.mediaserver;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItemData;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Random;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.jupnp.util.MimeType;
import org.lanvalia.mediaserver.audio.IAudioScanListener;

public class MediaServer
{
	
    final private static String deviceType = "MediaServer";
    final private static int version = 1;
    /**
     * Static, so every instance shares one address; each constructor call overwrites it and
     * getAddress reads the latest value.
     */
    private static InetAddress localAddress;
    /**
     * Fixed once per process by the static block, in the range 8192 to 16383.
     */
    public static final int port;
    
    private LocalDevice localDevice;

    /**
     * Runs once when the class is first used, so the HTTP server is up before any constructor or
     * static scan runs.
     */
    static
    {
    	// nextInt(8192) yields 0 to 8191, so a draw of 500 gives port 8692; the seed is the
    	// current time in milliseconds.
    	int portExt = new Random(System.currentTimeMillis()).nextInt(8192);
    	port = 8192 + portExt;
    	try
    	{
    		new HttpServer(port);
    	}
    	catch (IOException ioe) 
    	{
    		System.err.println("Couldn't start server:\n" + ioe);
    		// A port clash or other bind failure ends the whole process rather than leaving a
    		// device without a file server.
    		System.exit(-1);
    	}
    }
    public MediaServer(InetAddress localAddress) throws ValidationException
    {
        DeviceType type = new UDADeviceType(deviceType, version);
        // The random double makes the name differ between runs; the same string is also reused in
        // the last two DeviceDetails arguments.
        String deviceFriendlyName = "Wiimu android server-"+ String.valueOf(Math.random());
        
        DeviceDetails details =	new DeviceDetails(deviceFriendlyName,
        		new ManufacturerDetails(Build.MANUFACTURER),
        		new ModelDetails("GNaP", "GNaP MediaServer for Android", "v1"),
        		"ssidName-" + deviceFriendlyName, "uuid-" + deviceFriendlyName);
        
        LocalService service =
        	new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);
        
        // Without a manager the bound service has no implementation, so jUPnP could not run its
        // actions on ContentDirectoryService.
        service.setManager(new DefaultServiceManager<>(
        		service, ContentDirectoryService.class));
        
        // udn is initialised where it is declared, and field initialisers run before the
        // constructor body, so it is already set here.
        localDevice = new LocalDevice(new DeviceIdentity(udn), type, details, service);
        MediaServer.localAddress = localAddress;
        Log.v(LOGTAG, "MediaServer device created: ");
        Log.v(LOGTAG, "friendly name: " + details.getFriendlyName());
        Log.v(LOGTAG, "manufacturer: "+ details.getManufacturerDetails().getManufacturer());
        Log.v(LOGTAG, "model: " + details.getModelDetails().getModelName());
    }

    public LocalDevice getDevice() 
    {
        return localDevice;
    }
    public String getAddress()
    {
        return localAddress.getHostAddress() + ":" + port;
    }
    /**
     * Scans the audio library in two passes, notifies the optional listener around the scan, and
     * swallows or prints failures instead of passing them on.
     */
    public static void searchAudios(IAudioScanListener scanListener) throws Exception
    {   
    	if(scanListener != null)
    		scanListener.onScanStart();
    	ContentNode rootNode = ContentTree.getRootNode();
		String id = "2";
		
        String parentID = "0";
        String title = "Audios";
        String creator = "GNaP MediaServer";
        Container container =
            new Container(id, parentID, title, creator,
                        new DIDLObject.Class("object.container"), 0);
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);

    	String[] columns = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
    			MediaStore.Audio.Media.ARTIST,
    			MediaStore.Audio.Media.MIME_TYPE,
    			MediaStore.Audio.Media.SIZE,
    			MediaStore.Audio.Media.DURATION,
    			MediaStore.Audio.Media.ALBUM,
    			MediaStore.Audio.Media.ALBUM_ID};
    	Cursor cursor=null;
    	// First pass: count the supported audio files
    	Cursor totCursor = null;
    	// This pass only counts rows with a supported MIME subtype; any error is ignored, and the
    	// cursor is still closed.
    	try
    	{
    		String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE };
    		totCursor = WAApplication.me.getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
    		if(totCursor != null)
    		{
    			int mediaCount = 0;
    			while (totCursor.moveToNext()) {
    				String mimeType = totCursor.getString(totCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
    				String mimeSubType = "";
    				if (mimeType != null && mimeType.contains("/")) {
    					String mimeTypeI = mimeType.substring(0, mimeType.indexOf("/"));
    					try {
    						mimeSubType = mimeType.substring(mimeType.indexOf("/") + 1);
    					} catch (Exception e) {
    					}
    				}
    				// "audio/mpeg" gives subtype "mpeg" and is counted; a MIME value without a
    				// slash leaves the subtype empty, and it is not counted.
    				if(isSupportedSubType(mimeSubType)){
    					mediaCount++;
    				}
    			}
    			// This is a provisional total; the second pass replaces it with the number of
    			// tracks actually registered.
    			ContentItemData.me().setAudioSize(mediaCount);
    		}
    	}

    	catch (Exception e){}
    	finally {if (totCursor != null) totCursor.close();}
    	
    	try
    	{

    		cursor = WAApplication.me.getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
    				null, null, null);
    		if(cursor != null)
    		{
    		HashMap<String, AlbumInfo> hm = new HashMap<String, AlbumInfo>();
    		while(cursor.moveToNext())
    		{
    			int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
    			
    			id = "audio-item-" + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
    			title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
    			creator = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
    			String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
    			String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
    			long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
    			long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
    			String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
    			String mimeTypeSub = "";
    			String mainType = mimeType;
    			// "application/ogg" -> "application" / "ogg"
    			if(mimeType != null && mimeType.contains("/")){
    				mainType = mimeType.substring(0, mimeType.indexOf("/"));

    				try{
    					mimeTypeSub = mimeType.substring(mimeType.indexOf("/")+1);
    				}catch (Exception e) {

    				}
    			}
    			// When the stored MIME type lacks "audio", the file extension is tested, dot
    			// included: "/x/song.flac" becomes "audio/.flac". mainType and mimeTypeSub keep
    			// the values from the stored type.
    			if(!((mimeType != null) && mimeType.contains("audio"))){
    				int pos = filePath.lastIndexOf(".");
    				if(pos > -1 ){
    					String sub = filePath.substring(pos);
    					if(isSupportedSubType(sub)){
    						mimeType = "audio/" +sub;
    					}
    				}

    			}
    			Log.e("mediaScanner",mimeTypeSub+" ;mimeType:"+mimeType+"; filepath="+filePath);
    			// Decides registration using the possibly rewritten type, so a row can be accepted
    			// here even if the first pass did not count it.
    			if(isSupportedMimeType(mimeType)){
    				// The URL is the literal token #IP_Param# followed by the item id.
    				Res res1 = new Res(new MimeType(mainType, mimeTypeSub), size, "http://#IP_Param#" + id);
    				// Formats milliseconds as h:m:s without zero padding; 3725000 ms gives 1 hour,
    				// 125000 ms left, so 2 minutes, and 5000 ms, so 5 seconds: "1:2:5".
    				res1.setDuration((duration/(60*60*1000))+":"+(duration % (60*60*1000))/(60*1000)+":"+(duration % (60*1000))/(1000));

    				// The parent id is "2", but the track is added straight to the root container.
    				MusicTrack musicTrack = new MusicTrack(id, "2", title, creator, album, new PersonWithRole(creator, "Performer"), res1);
    				rootNode.getContainer().addItem(musicTrack);
    				// The root child count is raised by hand for each track.
    				rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
    				ContentTree.addNode(id, new ContentNode(id, musicTrack, filePath));

    				//自定义数据
    				AlbumInfo ai = new AlbumInfo();
    				ai.album = (album != null ? album: "");
    				ai.albumArtURI = "";
    				ai.creator = (creator != null ? creator : "");
    				ai.artist = ai.creator;
    				// "##" is a literal placeholder in place of a host, followed by the static
    				// port and the item id.
    				ai.playUri = "http://##:"+ MediaServer.port + "/" + id;
    				ai.title = (title != null ? title : "");
    				ai.duration = duration;
    				String albumArtUrl = null;
    				try{
    					// Album art lookup failures are only logged, so one bad album never stops
    					// the scan.
    					albumArtUrl = queryAlbumArt(album_id);
    				}catch(Exception e)
    				{
    					e.printStackTrace();
    				}
    				if(albumArtUrl != null) {
    					try{
    						ImageSaveTask.copyImageByMedia(new String[]{albumArtUrl,id});
    					}catch(Exception e)
    					{
    						e.printStackTrace();
    					}
    				}
    				// hm records which ids this scan produced; the pruning step after the loop
    				// relies on it.
    				hm.put(id, ai);
    	            ai.sourceType = IPlayQueueType.ExtLocalQueue;

    	            ContentItemData.me().addItem(id, ai);
    			}
    		}		

    		// Drops from ContentItemData any id this scan did not produce, using a nested linear
    		// search over both key arrays.
    		String[] keys = hm.keySet().toArray(new String[0]);
    		String[] keys2 = ContentItemData.me().getAllAlbumInfoID();
    		for(int i = 0; i < keys2.length; i++){
    			String str = keys2[i];
    			boolean isContain = false;
    			for(int j = 0; j < keys.length; j++){
    				if(str.equals(keys[j])) {
    					isContain = true;
    					break;
    				}
    			}
    			if(!isContain){
    				ContentItemData.me().removeItem(str);
    			}
    		}
    		// The final count is the number of distinct ids registered.
    		ContentItemData.me().setAudioSize(hm.size());
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		if(cursor != null)
    			cursor.close();
    	}
    	// Called after the try block, so the listener hears of completion even when the second
    	// pass failed.
    	if(scanListener != null)
    		scanListener.onScanCompleted(null);
    }
    /**
     * A case-insensitive substring test, so "MP3", ".mp3" and "mpeg" all match; null and an empty
     * string return false.
     */
    private static boolean isSupportedSubType(String sub){
    	if(sub == null)
    		return false;
    	else{
    		sub = sub.toLowerCase();
    		boolean benable = sub.contains("aac") || sub.contains("m4a") || sub.contains("mp3") || sub.contains("flac") || sub.contains("ape") || sub.contains("wma") || sub.contains("mpeg") || sub.contains("mp4") || sub.contains("ogg") || sub.contains("wav") || sub.contains("monkeys");
    		return benable == true;
    	}
    }
    /**
     * Accepts a type only if it contains "audio" and none of the excluded tokens: "audio/mpeg"
     * passes, while "audio/midi" fails on "mid" and "audio/x-aiff" fails on "aiff".
     */
    private static boolean isSupportedMimeType(String sub){
    	if(sub == null)
    		return false;
    	else{
    		sub = sub.toLowerCase();
    		boolean bEnable = !((sub.contains("audio") == false) || (sub.contains("mid") == true) || (sub.contains("basic") == true) 
     			   || (sub.contains("aiff") == true) || (sub.contains("real") == true) || (sub.contains("scpls") == true) || (sub.contains("musicnet") == true)
     			   || (sub.contains("liquid") == true));
    		return bEnable == true;
    	}
    }
    /**
     * Reads the album_art column of the album row for album_id; ids of 0 or less, or an empty
     * result, return null.
     */
    private static String queryAlbumArt(int album_id) throws Exception{
    	String album_art = null;  
    	if (album_id > 0) {
    		String mUriAlbums = "content://media/external/audio/albums";    //专辑  
    		String [] projection = new String[] {  
    				"album_art"	
    		};  	
    		Cursor cur = WAApplication.me.getApplicationContext().getContentResolver().query (  
    				Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),   
    				projection,   
    				null, null, null );  
    		// Only the first row and first column are read, which is the single projected
    		// album_art value.
    		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {  
    			cur.moveToNext();  
    			album_art = cur.getString(0);             
    		}  
    		cur.close();  
    	}
    	return album_art;
    }
    /**
     * Adds an Images container with id "3" under the root, then registers every image as a child
     * item of it.
     */
    public static void searchImage() throws Exception
    {  
    	ContentNode rootNode = ContentTree.getRootNode();
    	String id = "3";
    	String parentID = "0";
        String title = "Images";
        String creator = "GNaP MediaServer";
        
        Container container =
            new Container(id, parentID, title, creator,
                        new DIDLObject.Class("object.container"), 0);
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        
        rootNode.getContainer().addContainer(container);
        rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
        ContentTree.addNode(id, new ContentNode(id, container));

    	String[] columns = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA,
    			MediaStore.Images.Media.MIME_TYPE,
    			MediaStore.Images.Media.SIZE};
    	Cursor cursor = null;
    	try
    	{
    		cursor = WAApplication.me.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
    				null, null, null);
    		// The do-while needs moveToFirst to succeed first, so an empty result adds no items
    		// and skips the cover pruning below.
    		if(cursor != null && cursor.moveToFirst())
    		{
    			HashMap<String, String> hMap = new HashMap<String, String>();
    			do{
    				id = "image-item-" + cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                	title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                	creator = "";
                	String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                	String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                	long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                	String mainType = mimeType;
                	// Used only when the MIME type has no slash; otherwise it is replaced by the
                	// part after the slash.
                	String subType = "jpeg";
                	if(mimeType.contains("/")){
                		mainType = mimeType.substring(0, mimeType.indexOf("/"));
                		try{
                			subType = mimeType.substring(mimeType.indexOf("/")+1);
                		}catch (Exception e) {

                		}
                	}
                	
                	Res res1  = new Res(new MimeType(mainType, subType), size, "http://#IP_Param#" + id);
                	ImageItem imageItem = new ImageItem(id, "3", title, creator, res1);
    				container.addItem(imageItem);
    				container.setChildCount(container.getChildCount() + 1);
    				
                	ContentTree.addNode(id, new ContentNode(id, imageItem, filePath));
                	
                	// Images stored under a path containing MediaServerPics are also published as
                	// covers, keyed by title; a later image with the same title replaces the
                	// earlier one.
                	if(filePath.contains("MediaServerPics")){
                		hMap.put(title, id);
                		ContentItemData.me().searchCovers.put(title, "http://##:"+MediaServer.port +"/" + id);
                	}
    			}while(cursor.moveToNext());
    			
    			// Removes searchCovers entries whose title was not seen in this scan.
    			String[] keys = hMap.keySet().toArray(new String[0]);
    			String[] keys2 = ContentItemData.me().searchCovers.keySet().toArray(new String[0]);
    			for(int i = 0; i < keys2.length; i++){
    				String str = keys2[i];
    				boolean isContain = false;
    				for(int j = 0; j < keys.length; j++){
    					if(str.equals(keys[j])) {
    						isContain = true;
    						break;
    					}
    				}
    				if(!isContain){
    					ContentItemData.me().searchCovers.remove(str);
    				}
    			}
    		}
    	}
    	catch(Exception e){}
    	finally
    	{
    		if (cursor != null)
    		{
    			try {   cursor.close();  } 
    			catch (Exception e)   {  
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    final private static String LOGTAG = "GNaP-MediaServer";
	/**
	 * Built once per instance from PhoneUUIDBuilder and used as the device identity in the
	 * constructor.
	 */
	private UDN udn = new UDN(PhoneUUIDBuilder.uuidBuild());
}
