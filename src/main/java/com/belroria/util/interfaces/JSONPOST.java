/*
 * Wraps one org.json JSONObject built from a JSON string, reading values by key, nested object or
 * array index and writing values by key. Each getter returns a default, an empty string or 0,
 * instead of throwing when the object is missing, a key is absent or a type does not match. Each
 * writer creates an empty object first if parsing failed, so a put can follow a bad parse.
 */
package com.belroria.util.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONPOST {
    JSONObject jObj = null;
    String json;

    public JSONPOST(String _json) {
        // Malformed JSON leaves jObj null; the getters then return defaults and toString returns
        // null.
        try {
            json = _json;
            jObj = new JSONObject(_json);
        } catch (JSONException e) {
        }
    }
    
    public void remove(String field1) {
    	if(jObj==null)
    		return;
    	
    	jObj.remove(field1);
    }
    
    public String getString(String field1) {
    	String s = "";
    	if(jObj==null)
    		return s;
    	
    	try {
			s = jObj.getString(field1);
		} catch (JSONException e) {
		}
    	
    	return s;
    }

    /**
     * Reads field2 inside the object at field1, so {"a":{"b":"x"}} with "a", "b" gives "x".
     */
    public String getString(String field1, String field2) {
    	String s = "";
    	if(jObj==null)
    		return s;
    	
    	try {
			s = jObj.getJSONObject(field1).getString(field2);
		} catch (JSONException e) {
		}
    	
    	return s;
    }
    
    public String getString(String field1, int field2) {
    	String s = "";
    	if(jObj==null)
    		return s;
    	
    	try {
			s = jObj.getJSONArray(field1).getString(field2);
		} catch (JSONException e) {
		}
    	
    	return s;
    }
    
    /**
     * Reads index field3 of the array field2 inside the object field1; a missing level at any
     * depth yields the empty string.
     */
    public String getString(String field1, String field2, int field3) {
    	String s = "";
    	if(jObj==null)
    		return s;
    	
    	try {
			s = jObj.getJSONObject(field1).getJSONArray(field2).getString(field3);
		} catch (JSONException e) {
		}
    	
    	return s;
    }
    
    public void putString(String key, String value) {
    	if(jObj==null)
    		jObj = new JSONObject();
    	
    	try {
    		jObj.remove(key);
			jObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void putInt(String key, int value) {
    	if(jObj==null)
    		jObj = new JSONObject();
    	
    	try {
    		jObj.remove(key);
			jObj.put(key, value);
		} catch (JSONException e) {
		}
    }
    
    public void putLong(String key, long value) {
    	if(jObj==null)
    		jObj = new JSONObject();
    	
    	try {
    		jObj.remove(key);
			jObj.put(key, value);
		} catch (JSONException e) {
		}
    }
    
    public void putFloat(String key, float value) {
    	if(jObj==null)
    		jObj = new JSONObject();
    	
    	try {
    		jObj.remove(key);
			// Floats are stored in string form, which getFloat reads back through getString and
			// Float.valueOf.
			jObj.put(key, String.valueOf(value));
		} catch (JSONException e) {
		}
    }

    public JSONObject getJSONObject() {
        return jObj;
    }
    
    @Override
    public String toString() {
        // Returns null rather than "{}" when parsing failed and nothing has been put since.
        return (jObj!=null) ? jObj.toString() : null;
    }

    /**
     * Replaces the current object; on malformed input the previous jObj is kept while json already
     * holds the new text.
     */
    public void parseJSON(String _json) {
        try {
            json = _json;
            jObj = new JSONObject(_json);
        } catch (JSONException e) {
        }
    }
    
    
    public int getInt(String field1) {
    	int i = 0;
    	if(jObj!=null) {
    		try {
    			i = jObj.getInt(field1);
    		} catch(JSONException e) {
    		}
    	}
    	return i;
    }
    
    public float getFloat(String field1) {
    	float f = 0;
    	if(jObj!=null) {
    		try {
    			f = Float.valueOf(jObj.getString(field1));
    		} catch(JSONException e) {
    		}
    	}
    	return f;
    }
    
    /**
     * Reads index i of the array at field1, returning 0 when the array or index is absent.
     */
    public int getInt(String field1, int i) {
    	int value = 0;
    	if(jObj!=null) {
    		try {
				value = jObj.getJSONArray(field1).getInt(i);
			} catch (JSONException e) {
			}
    	}
    	return value;
    }
    
    public int getInt(String field1, String field2) {
    	int value = 0;
    	if(jObj!=null) {
    		try {
				value = jObj.getJSONObject(field1).getInt(field2);
			} catch (JSONException e) {
			}
    	}
    	return value;
    }
}
