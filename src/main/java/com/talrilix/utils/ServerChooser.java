/*
 * Picks the web-service base URL from the static mode: 0 (MOLDOVA) gives url_moldova, and every
 * other value, including the default 1 (ISRAEL), gives url_israel.
 */
package com.talrilix.utils;

public class ServerChooser
{
	public static short        mode      =1;
	public static final short  MOLDOVA   = 0;
	public static final short  ISRAEL    = 1;
	public static String      url_moldova        = "http://ws.moldova-server.example/";
	public static String      url_israel         = "http://ws.israel-server.example/";

	public static String getUrl(){
		if ( mode == MOLDOVA){
			return url_moldova;			
		}
		return url_israel;
	}
}
