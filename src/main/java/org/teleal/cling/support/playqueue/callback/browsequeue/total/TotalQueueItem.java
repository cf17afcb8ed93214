/*
 * Holds a parsed total play queue: the queue and current list names plus the source entries in
 * parse order, with lookups by source or by the Pandora name.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.ArrayList;
import java.util.List;

public class TotalQueueItem {
	
	public String TotalQueue = "";
	public String CurrentName = "" ;
	public List<SourceItemBase> QueueList = new ArrayList<SourceItemBase>() ; 
	
		
	public List<SourceItemBase> findSourceItemsByName(String sourceName){
		List<SourceItemBase> baseList = new ArrayList<SourceItemBase>() ;
		
		for(SourceItemBase item: QueueList){
			if(item.Source!=null&&item.Source.equals(sourceName)){
				baseList.add(item);
				
			}
		}
		
		return baseList ;
	}
	
	/**
	 * Returns the first entry named Pandora, or null if there is none.
	 */
	public SourceItemBase findPandora() {
		SourceItemBase base = null ;
		
		for(SourceItemBase item: QueueList){
			if(item.Name!=null&&item.Name.equals("Pandora")){
				
				base= item ;
				
				break;
			}
		}
		
		return base ;
	}
	
	
}
