/*
 * Extends DeviceInfoExt with a device uuid field.
 */
package com.galsaza.model.menubar;

import com.galsaza.model.DeviceInfoExt;

public class MenuBarDeviceStatus extends DeviceInfoExt {
    
    private String deviceuuid;

    public String getDeviceuuid() {
        return deviceuuid;
    }

    /**
     * The field always ends equal to the argument, null included; only when the new value equals
     * the old one is the existing String object kept.
     */
    public void setDeviceuuid( String currentDeviceuuid) {
        String uuid = deviceuuid;

        if( currentDeviceuuid == null ) {
            
            this.deviceuuid = currentDeviceuuid;
            
        }else {
            
            if( uuid == null ) {
                
                this.deviceuuid = currentDeviceuuid;
            }else {
                
                if( uuid.equals( currentDeviceuuid ) ) {
                    //keep silence
                }else{
                    this.deviceuuid = currentDeviceuuid;
                }
            }
        }
        
        
    }
    

}
