/*
 * Static bit tests over MenuBar fields, plus two converters. Each support method builds mask 1 <<
 * id and returns true only when that bit is set, and supportPLM also needs the PLM-switch
 * capability bit. convertMediaType2PLM takes its fallback from the MenuSlideInstaller singleton's
 * configure object.
 */
package com.galsaza.model.menubar;

import com.galsaza.model.menuslide.MenuSlideInstaller;

public class MenuBarConstantsImpl implements MenuBarConstants{
    
    /**
     * 8 << 2 is 32, the bit width of int; ids of 32 or more return false instead of wrapping,
     * because Java masks shift counts to five bits.
     */
    private static final int UI8 = 8 << 2;
    private static final boolean YES = true;
    private static final boolean NO = false;
    
    static boolean supportCapability( MenuBar self, int cap )
    {    
        boolean supported = NO;
        
        if( cap < UI8 ) {
            
            // For cap 2 the mask is 0x4 and 0x0002020c & 0x4 is 0x4, so true; for cap 4 the mask
            // is 0x10 and the AND is 0, so false.
            int capMask =  1 << cap ;
            int sup = self.capability & capMask;
            
            supported = (sup == capMask) ? YES : NO;
        }
        
        return supported;
    }
    
    public static  boolean  supportStream( MenuBar self, int stream)
    {
        boolean supported = NO;
        if( stream < UI8 ){
            
            int capMask =  1 << stream;
            int sup = self.streams & capMask ;
            
            supported = (sup == capMask)? YES: NO;
            
        }
        return supported;
    }
    
    
    public static boolean  supportPLM( MenuBar self, int index)
    {
        boolean supported = NO;
        
        // The capability is checked first: with capability 0x0002020c bit 19 is clear, so even
        // plms 0xFF gives false.
        if( index < UI8 && supportCapability( self, CAPABILITY_FUNC_PLM_SWITCH )) {
            
            int capMask = 1 << index;
            
            int sup = self.plms & capMask;
            
            supported = (sup == capMask) ? YES : NO;
        }
        
        return supported;
    }
    
    public static int hexToInt( String hexStr )
    {
        // Removes a leading 0x or 0X, so "0x1F" becomes "1F" and parses to 31; parseInt throws
        // NumberFormatException on empty or non-hex text or values above 0x7fffffff.
        String str = hexStr.replaceAll( "^0[x|X]", "" );

        int b = Integer.parseInt( str, 16 );

        return b;
        
    }
    public static int convertMediaType2PLM( String playMedium )
    {
            int pm = MenuSlideInstaller.me().getMenuBarConfigure().getUnknownPLM();
            
            if( playMedium != null ) {
                
                // Matching ignores case, so "Bluetooth" gives 2; udisk and external_usb both give
                // 3, and null or unmatched text keeps -1.
                String s = playMedium.toLowerCase();
                if( s.equals( MEDIA_TYPE_LINEIN ) ) {
                    pm = PLM_SWITCH_LINEIN;
                }else 
                if( s.equals( MEDIA_TYPE_BLUE_TOOTH ) ) {
                    pm = PLM_SWITCH_BT;
                }
                
                if( s.equals( MEDIA_TYPE_UDISK ) ) {
                    pm = PLM_SWITCH_EXT_USB;
                }
                
                if( s.equals( MEDIA_TYPE_EXTERNAL_USB ) ) {
                    pm = PLM_SWITCH_EXT_USB;
                }
                
                if( s.equals( MEDIA_TYPE_OPTICAL ) ) {
                    pm = PLM_SWITCH_OPTICAL;
                }
                
            }
    
            return pm;
    }
    
 }
