/*
 * Keeps reference counts for three kinds of keys: clip numbers, JPG names and thumb numbers. Each
 * kind uses two parallel lists, where index i of the key list pairs with index i of the count
 * list. Add raises a count or appends a new pair, get reads a count, and delete lowers it and
 * drops the pair at zero. Every lookup is a linear scan.
 */
package com.belroria.util.etc;

import java.util.ArrayList;

public class FileCounter {
	
	/**
	 * Parallel to clipCount: both lists must always be added to and removed from at the same index
	 * together, or counts will pair with the wrong keys.
	 */
	ArrayList<Long> clipList = new ArrayList<Long>();
	ArrayList<Integer> clipCount = new ArrayList<Integer>();
	ArrayList<String> jpgList = new ArrayList<String>();
	ArrayList<Integer> jpgCount = new ArrayList<Integer>();
	ArrayList<Long> thumbList = new ArrayList<Long>();
	ArrayList<Integer> thumbCount = new ArrayList<Integer>();
	
	public void clear() {
		clipList.clear();
		clipCount.clear();
		jpgList.clear();
		jpgCount.clear();
		thumbList.clear();
		thumbCount.clear();
	}
	
	/**
	 * Only positive clip numbers are counted, so 0 and negatives are ignored; adding 7 twice
	 * leaves a count of 2 for 7.
	 */
	public void addClip(long clip) {
		if(clip>0) {
			if(clipList==null) {
				clipList = new ArrayList<Long>();
			}
			if(clipCount==null) {
				clipCount = new ArrayList<Integer>();
			}
			
			for(int i=0;i<clipList.size();i++) {
				if(clipList.get(i).longValue()==clip) {
					int a = clipCount.get(i);
					clipCount.set(i, a+1);
					return;
				}
			}
			
			clipList.add(clip);
			clipCount.add(1);
		}
	}
	
	/**
	 * Returns 0 for a key never added or already deleted down to nothing.
	 */
	public int getClipCount(long clip) {
		int a = 0;
		
		for(int i=0;i<clipList.size();i++) {
			if(clipList.get(i).longValue()==clip) {
				a = clipCount.get(i);
				break;
			}
		}
		
		return a;
	}
	
	/**
	 * Returns the new count, 0 when the last reference was removed along with its key, or -1 when
	 * the key is absent; a count of 2 returns 1, and a count of 1 removes the pair and returns 0.
	 */
	public int deleteClipCount(long clip) {
		int a = 0;
		
		for(int i=0;i<clipList.size();i++) {
			if(clipList.get(i).longValue()==clip) {
				a = clipCount.get(i);
				if(a==1) {
					clipList.remove(i);
					clipCount.remove(i);
					return 0;
				} else if(a>1) {
					clipCount.set(i, a-1);
					return a-1;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Null and empty names are ignored; names are matched with equals, not identity.
	 */
	public void addJPG(String jpg) {
		if(jpg!=null && !jpg.equals("")) {
			if(jpgList==null) {
				jpgList = new ArrayList<String>();
			}
			if(jpgCount==null) {
				jpgCount = new ArrayList<Integer>();
			}
			
			for(int i=0;i<jpgList.size();i++) {
				if(jpgList.get(i).equals(jpg)) {
					int a = jpgCount.get(i);
					jpgCount.set(i, a+1);
					return;
				}
			}
			
			jpgList.add(jpg);
			jpgCount.add(1);
		}
	}
	
	public int getJpgCount(String jpg) {
		int a = 0;
		
		for(int i=0;i<jpgList.size();i++) {
			if(jpgList.get(i).equals(jpg)) {
				a = jpgCount.get(i);
				break;
			}
		}
		
		return a;
	}
	
	public int deleteJpgCount(String jpg) {
		int a = 0;
		
		for(int i=0;i<jpgList.size();i++) {
			if(jpgList.get(i).equals(jpg)) {
				a = jpgCount.get(i);
				if(a==1) {
					jpgList.remove(i);
					jpgCount.remove(i);
					return 0;
				} else if(a>1) {
					jpgCount.set(i, a-1);
					return a-1;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Unlike addClip, every value here is counted, including 0 and negatives.
	 */
	public void addThumb(long thumb) {
		if(thumbList==null) {
			thumbList = new ArrayList<Long>();
		}
		if(thumbCount==null) {
			thumbCount = new ArrayList<Integer>();
		}
		
		for(int i=0;i<thumbList.size();i++) {
			if(thumbList.get(i).longValue()==thumb) {
				int a = thumbCount.get(i);
				thumbCount.set(i, a+1);
				return;
			}
		}
		
		thumbList.add(thumb);
		thumbCount.add(1);
	}
	
	public int getThumbCount(long thumb) {
		int a = 0;
		
		for(int i=0;i<thumbList.size();i++) {
			if(thumbList.get(i).longValue()==thumb) {
				a = thumbCount.get(i);
				break;
			}
		}
		
		return a;
	}
	
	public int deleteThumbCount(long thumb) {
		int a = 0;
		
		for(int i=0;i<thumbList.size();i++) {
			if(thumbList.get(i).longValue()==thumb) {
				a = thumbCount.get(i);
				if(a==1) {
					thumbList.remove(i);
					thumbCount.remove(i);
					return 0;
				} else if(a>1) {
					thumbCount.set(i, a-1);
					return a-1;
				}
			}
		}
		
		return -1;
	}
}
