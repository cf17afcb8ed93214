/*
 * Holds two public string constants, User_Account and User_Uni.
 */
package com.galsaza.action.ximalaya;


public class XmlyConstants {
    public final static String User_Account = "YOUR_XMLY_ACCOUNT";

    public final static String User_Uni = "xxx";

}
