/*
 * Declares an empty class that holds no state or behavior.
 */
package com.galsaza.service.dlna.subscriptevent;

public class SubscriptionController {

}
