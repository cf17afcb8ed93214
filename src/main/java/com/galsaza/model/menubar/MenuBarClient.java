/*
 * Console check of the stream bit test: main fills a MenuBar with fixed masks, prints them, then
 * asks supportStream about nine stream ids and prints each answer.
 */
package com.galsaza.model.menubar;

public class MenuBarClient {


    static void printMenuConstant(MenuBar self){
        // Values print in decimal, so capability 0x0002020c shows as 131596 and streams 0x00210c06
        // as 2165766.
        System.out.println( "MenuConstant capability="+ self.capability+",plms="+self.plms+",streams="+self.streams );
    }
    
    static void printSupportMenu(MenuBar self)
    {
        
        int [] menuID = {
                          MenuBarConstantsImpl.STREAM_TTPOD,
                          MenuBarConstantsImpl.STREAM_DOUBANFM,
                          MenuBarConstantsImpl.STREAM_XIAMI,
                          MenuBarConstantsImpl.STREAM_BAIDU,
                          MenuBarConstantsImpl.STREAM_QINGTING,
                          MenuBarConstantsImpl.STREAM_XIMALAYA,
                          MenuBarConstantsImpl.STREAM_TUNEIN,
                          MenuBarConstantsImpl.STREAM_IHEART,
                          MenuBarConstantsImpl.STREAM_SPOTIFY
        
        };
        
        
        
        System.out.println( "sizeof menuID size:" + menuID.length );
        
        // With streams 0x00210c06 only ids 10, 11 and 16 print true; for example, id 10 gives mask
        // 0x400, and 0x00210c06 & 0x400 equals 0x400.
        for( int i=0; i< menuID.length; ++i ) {
            
            boolean isSupported = MenuBarConstantsImpl.supportStream( self, menuID[i] );
            
            System.out.println( "support menu id ==>" + isSupported +"," + menuID[i] );
        }
    }
    
    
    public static void main( String [] args )
    {
        MenuBar self = new MenuBar();
        self.capability = 0x0002020c;
        self.plms = 0x00;
        self.streams = 0x00210c06;
        
        printMenuConstant( self );
        
        printSupportMenu( self );
    }
}
