/*
 * Classifies a queue or source name by testing it against the constants inherited from
 * IPlayQueueType. Every check returns false for null. Most use a case-sensitive suffix test; the
 * local and USB queues need exact equality, UPnP server needs equality ignoring case, Pandora uses
 * a case-insensitive suffix, and QPlay and ALI-RPC use an upper-cased substring test. The methods
 * are static and independent, except that isExtTianTianMusic also calls the private TTPOD search
 * test.
 */
package org.teleal.cling.support.playqueue.callback.xml;

public class IPlayQueueTypeImpl implements IPlayQueueType {
	
	public static boolean isExtRemoteLocalQueue(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		// ExtLocalQueue itself ends with this suffix, so the local queue also passes here.
		return (playQueueType.endsWith(ExtRemoteLocalSuffix));
	}

	public static boolean isExtLocalQueue(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.equals(ExtLocalQueue));
	}
	
	public static boolean isExtTuneRadio(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		// A plain suffix test, so a name such as "MyTuneIn" passes as well as "TuneIn".
		return (playQueueType.endsWith(ExtTuneRadio));
	}
	
	public static boolean isExtPandoraRadio (String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		// Both sides are upper-cased first, so "my_pandora" matches here.
		return (playQueueType.toUpperCase().endsWith(ExtPandoraRadio.toUpperCase()));
	}
	
	public static boolean isExtTianTianMusic(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		
		// True for names ending in the non-ASCII suffix, or in ExtTTPodSearchSuffix; the second
		// case includes ExtTTPodSearch.
		if (playQueueType.endsWith(ExtTianTianMusicSuffix) || isExtTTPODSearch(playQueueType)) {
			return true;
		} else {
			
			return false;
		}
	}
	
	
	public static boolean isExtSpotify(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		
		return (playQueueType.endsWith(ExtSpotify));
	}
	
	
	public static boolean isExtXimalayaMusic(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		
		return (playQueueType.endsWith(ExtXimalaya));
	}
	private static boolean isExtTTPODSearch(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.endsWith(ExtTTPodSearchSuffix));
	}
	
	public static boolean isExtTTPODSearchSource(String queueName) {
		if (queueName == null) {
			return false;
		}
		// Tests for the non-ASCII search suffix, while isExtTTPODSearchName tests for
		// ExtTianTianMusicSuffixSearch.
		return (queueName.endsWith(ExtTianTianMusicSearchSuffix));
	}
	
	public static boolean isExtTTPODSearchName(String queueName) {
		if (queueName == null) {
			return false;
		}
		return (queueName.endsWith(ExtTianTianMusicSuffixSearch));
	}
	
	public static boolean isExtUSBDiskQueue(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.equals(ExtUSBDiskQueue));
	}

	public static boolean isExtDoubanRadio(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.endsWith(ExtDoubanRadio));
	}
	
	public static boolean isExtCustomListQueue(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.endsWith(ExtCustomListQueue));
	}

	
	public static boolean isExtRecentlyQueue(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.endsWith(ExtRecentlyQueue));
	}
	
	public static boolean isExtRadios(String sourceType) {
		if (sourceType == null) {
			return false;
		}
		// Case-sensitive, unlike isExtPandoraRadio: "pandora" passes that check but fails this
		// one.
		return (sourceType.endsWith(ExtDoubanRadio) || sourceType.endsWith(ExtPandoraRadio));
	}
	//My Favourite
	public static boolean isExtFavouriteQueue(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.endsWith(ExtMyFavouriteQueue));
	}

	
	public static boolean isExtIHeartRadio(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.endsWith(EXTIHeartRadio));
	}

	public static boolean isQingTingRadio(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.endsWith(EXTQingtingFM));
	}
	
	
	public static boolean isExtQPlay(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		// Only the input is upper-cased; the constant is already upper case, so "qplay_1" matches.
		return (playQueueType.toUpperCase().contains(EXTQPLAY));
	}
	
	public static boolean isExtALIRPC(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return (playQueueType.toUpperCase().contains(EXTALI_RPC));
	}
	
	public static boolean isExtUpnpServer(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		// Whole-name match ignoring case: "upnpserver" passes, but "UPnPServer2" does not.
		return (playQueueType.equalsIgnoreCase(ExtUpnpServer));
	}
	
}
