/*
 * Holds one status reply from the device and builds it from JSON text. convertFromJson copies each
 * known key that is present, leaves missing int fields at 0 and string fields null, and returns
 * null instead of throwing when the text is not a JSON object or a present value cannot be read as
 * the requested type.
 */
package com.galsaza.action.updatefirmware;

import org.json.JSONException;
import org.json.JSONObject;

/** java bean for Firmware upgrade status
 *  
 *
 */
public class FirmwareStatus {
    /**
     * status is matched against the MV_UP_STATUS constants; the updaters treat a reply with count
     * > 0 and count == dcount, followed later by count 0, as completion.
     */
    public int status;
    public int count;
    public int dcount;
    public int tsize;
    public int dsize;
    public int csize;
    public int progress;
    public String name = null;
    public String ver = null;
    public String new_ver = null;
    public int wsize;

    public static FirmwareStatus convertFromJson(String json_status) {
        FirmwareStatus fs = new FirmwareStatus();

        try {
            JSONObject js = new JSONObject(json_status);

            if (js.has("status")) {
                fs.status = js.getInt("status");
            }

            if (js.has("count")) {
                fs.count = js.getInt("count");
            }

            if (js.has("dcount")) {
                fs.dcount = js.getInt("dcount");
            }

            if (js.has("tsize")) {
                fs.tsize = js.getInt("tsize");
            }

            if (js.has("dsize")) {
                fs.dsize = js.getInt("dsize");
            }

            if (js.has("csize")) {
                fs.csize = js.getInt("csize");
            }

            if (js.has("progress")) {
                fs.progress = js.getInt("progress");
            }

            if (js.has("name")) {
                fs.name = js.getString("name");
            }

            if (js.has("ver")) {
                fs.ver = js.getString("ver");
            }

            if (js.has("new_ver")) {
                fs.new_ver = js.getString("new_ver");
            }

            if (js.has("wsize")) {
                fs.wsize = js.getInt("wsize");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            fs = null;
        }

        return fs;
    }
}
