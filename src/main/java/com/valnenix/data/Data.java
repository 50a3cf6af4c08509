/*
 * Keeps app-wide state in one shared instance that is created on first use. The state covers login
 * and user fields, banner and province lists, refresh flags, coordinates and the chosen area,
 * which defaults to area key 3702 and its city name. It also keeps a list of maps keyed by
 * "bookcode", which delThread and getThread search one entry at a time.
 */
package com.valnenix.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

	public boolean isLogin = false;
	public int memberkey;
	public String pwd;
	public String icon;
	public String name;
	public String tel;
	public String isWhoLogin;
	public String loginName;
	public Map mapUser = new HashMap();
	public List listBanner = new ArrayList();
	public boolean isIndexRefresh = false;
	public boolean isJPushRefresh = false;
	public String usericonaddr;
	public double latitude=0;
	public double longitude=0;
	public boolean isCity = false;
	public int areakey = 3702;
	public String cityname = "青岛";
	public List listProvince;
	public boolean isCartFrame = false;
	
	private static Data data = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Data getInstance(){
		if(data==null){
			data = new Data();
		}
		return data;
	}
	
	public List listThread = new ArrayList();
	
	/**
	 * Removes at most one entry. The loop does not stop at a match, so when several maps share a
	 * bookcode the last one is removed. No match leaves the list unchanged. Each map needs a
	 * number under "bookcode", since the cast unboxes it.
	 */
	public void delThread(int bookcode){
		int sel = -1;
		for(int i=0; i<listThread.size(); i++) {
			Map map = (Map) listThread.get(i);
			int _bookcode = (int) map.get("bookcode");
			if(bookcode==_bookcode) {
				sel = i;
			}
		}
		if(sel>=0){
			listThread.remove(sel);
		}
	}
	
	/**
	 * Returns the first map whose bookcode matches, or null when none does.
	 */
	public Map getThread(int bookcode){
		Map mapReturn = null;
		for(int i=0; i<listThread.size(); i++) {
			Map map = (Map) listThread.get(i);
			int _bookcode = (int) map.get("bookcode");
			if(bookcode==_bookcode) {
				mapReturn = map;
				break;
			}
		}
		return mapReturn;
	}
	
	
}
