/*
 * Declares an empty class with no fields or methods.
 */
package com.galsaza.view.pagesmsccontent.easylink.soundbox;

public class FragSoundBoxAddDevice {
}
