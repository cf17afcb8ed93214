/*
 * Parses the total play queue XML into a TotalQueueItem. A first regex reads the queue name and
 * current play list name. Numbered List elements are then renamed to ListRoot, and the
 * PlayListInfo body is split into one chunk per list. Each chunk is routed by its Source or Name
 * text to the TTPod, Pandora or Douban handler; other chunks add nothing.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.browsequeue.DoubanHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.PandoraHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.TTPodHandler;

public class TotalQueueController  {
	
	final static String ListRootStart = "<ListRoot>" ;
	final static String ListRootEnd = "</ListRoot>" ;
	final static String ListRoot = "ListRoot" ;
	
	public static TotalQueueItem convert2TotalQueueItem(String xml) {
		TotalQueueItem totalQueueItem = new TotalQueueItem() ;
		
		// Greedy groups with DOTALL can span lines, and the while loop keeps only the last match;
		// with no match both names stay empty.
		String namePattern ="<TotalQueue>(.*)</TotalQueue>\r?\n?"
				+"<CurrentPlayList>\r?\n?"
				+"<Name>(.*)</Name>\r?\n?"
				+"</CurrentPlayList>" ;
		
        Pattern pn = Pattern.compile(namePattern, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher mn = pn.matcher(xml);
        while(mn.find()) {
        	totalQueueItem.TotalQueue = mn.group(1) ;
        	totalQueueItem.CurrentName = mn.group(2) ;
        }
		
		//change <List3>
		String s = xml.replaceAll("<List[0-9]+>", ListRootStart).replaceAll("</List[0-9]+>", ListRootEnd); 
		
		
		// MULTILINE makes ^ and $ match at line breaks, so the PlayListInfo tags must start and
		// end their own lines.
		String itemPattern = "^<PlayListInfo>(.*)</PlayListInfo>$" ;

        Pattern p = Pattern.compile(itemPattern, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(s);
        while(m.find()) {
            String source = m.group(1) ;
            
            String[] sourceAS = source.split(ListRootEnd);
            
            int len = sourceAS.length ;
            for(int i= 0 ; i< len ;i++) {
            	String tmpSource = sourceAS[i];
                // split removes the ListRoot end tag, so it is appended back to each non-blank
                // piece; blank pieces such as trailing whitespace are skipped.
                if(tmpSource.trim().length()>0){
                    tmpSource=sourceAS[i]+ListRootEnd;
                }else {
                    continue;
                }
                
                SourceItemBase item =null; 
                
                // Checks run in order, so a chunk with several markers goes to the first match;
                // Pandora and Douban are each recognised by either their Name or their Source tag.
                if(tmpSource.contains("<Source>天天动听</Source>")){

                	item = new TTPodHandler(tmpSource).parse();
                	
                }else if(tmpSource.contains("<Name>Pandora</Name>")) {
                	
                	item= new PandoraHandler(tmpSource).parse();
                	
                }else if(tmpSource.contains("<Source>Pandora</Source>")) {
                	
                	
                	item= new PandoraHandler(tmpSource).parse();
                	
                }else if(tmpSource.contains("<Name>Douban</Name>")) {
                	
                	
                	item=new DoubanHandler(tmpSource).parse();

                	
                }else if(tmpSource.contains("<Source>Douban</Source>")){
                	
                	
                	item=new DoubanHandler(tmpSource).parse();

                }
                
                if(item !=null) {
                    totalQueueItem.QueueList.add(item) ;
                }
                
            }
            
	           
	        }
		
		return  totalQueueItem ;
	}
	

}
