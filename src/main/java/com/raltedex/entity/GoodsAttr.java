/*
 * Holds a product's two attribute dimensions: the option lists, titles and selected ids for each.
 * It also holds a map that gives a price, score and purchase limit per combination of attribute
 * ids. The constructor copies matching fields with JSONReader.jsonToObject, then reads the two
 * lists and the combination map. attr_price, attr_score and attr_limit_num build keys such as
 * "attr_price_<id1>_<id2>" into that map and parse the value found. JSON errors are printed and
 * swallowed, which can leave the object partly filled.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAttr {
	private int has_attr_1;					//是否有属性1
	private int has_attr_2;					//是否有属性2	
	private String selected_attr_1;			//当前选定属性1
	private String selected_attr_2;			//当前选定属性2
	private String attr_title_1;			//属性名称1
	private String attr_title_2;			//属性名称2
	private List<FHashMap> attr_1;			//属性列表1
	private List<FHashMap> attr_2;			//属性列表2
	private FHashMap attr_1_2;				//属性组合对应的价格、积分、限购数
	private String attr_id_1;				//当前属性1
	private String attr_id_2;				//当前属性2

	
	
	
	
	public GoodsAttr(JSONObject rootJson)
	{
		try {
			// Plain fields are copied first, and the lists and map are set after, so the typed
			// values replace whatever the generic copy put there.
			JSONReader.jsonToObject(rootJson, this);
			if(rootJson.has("attr_1"))
			{
				setAttr_1(JSONReader.jsonToList(rootJson.getJSONArray("attr_1")));
			}
			
			if(rootJson.has("attr_2"))
			{
				setAttr_2(JSONReader.jsonToList(rootJson.getJSONArray("attr_2")));
			}

			// If "has_attr_1" is missing, getInt throws and attr_1_2 stays null, because the catch
			// below swallows the error.
			if(rootJson.getInt("has_attr_1") == 1 || rootJson.getInt("has_attr_2") == 1)
			{
				// attr_1_2 is set only when either flag is 1; callers of the attr_ lookup methods
				// rely on it being non-null.
				setAttr_1_2(JSONReader.jsonToMap(rootJson.getJSONObject("attr_1_2")));
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public FHashMap getAttr_1_2() 
	{
		return attr_1_2;
	}
	public void setAttr_1_2(FHashMap attr_1_2) 
	{
		this.attr_1_2 = attr_1_2;
	}
	
	public int getHas_attr_1() 
	{
		return has_attr_1;
	}
	public void setHas_attr_1(int has_attr_1) 
	{
		this.has_attr_1 = has_attr_1;
	}
	public int getHas_attr_2() 
	{
		return has_attr_2;
	}
	public void setHas_attr_2(int has_attr_2) 
	{
		this.has_attr_2 = has_attr_2;
	}
	public String getSelected_attr_1() 
	{
		return selected_attr_1;
	}
	public void setSelected_attr_1(String selected_attr_1) 
	{
		this.selected_attr_1 = selected_attr_1;
	}
	public String getSelected_attr_2() 
	{
		return selected_attr_2;
	}
	public void setSelected_attr_2(String selected_attr_2) 
	{
		this.selected_attr_2 = selected_attr_2;
	}
	
	public String getAttr_title_1()
	{
		if(attr_title_1 != null)
		{			
			// Trims the value and maps the text "null" in any case to empty; " null " returns "",
			// and a null field returns "".
			return "null".equalsIgnoreCase(attr_title_1.trim())?"":attr_title_1.trim();
		}
		else
		{
			return "";
		}
	}
	public void setAttr_title_1(String attr_title_1) 
	{
		// The comparison here is untrimmed and a null argument is stored as null; the getter
		// handles both cases.
		this.attr_title_1 = "null".equalsIgnoreCase(attr_title_1)?"":attr_title_1;
	}

	public String getAttr_title_2()
	{
		if(attr_title_2 != null)
		{			
			return "null".equalsIgnoreCase(attr_title_2.trim())?"":attr_title_2.trim();
		}
		else
		{
			return "";
		}
	}
	public void setAttr_title_2(String attr_title_2) 
	{
		this.attr_title_2 = "null".equalsIgnoreCase(attr_title_2)?"":attr_title_2;
	}

	public List<FHashMap> getAttr_1() 
	{
		return attr_1;
	}
	public void setAttr_1(List<FHashMap> attr_1) 
	{
		this.attr_1 = attr_1;
	}
	public List<FHashMap> getAttr_2() 
	{
		return attr_2;
	}
	public void setAttr_2(List<FHashMap> attr_2) 
	{
		this.attr_2 = attr_2;
	}
	
	public String getAttr_id_1() 
	{
		return attr_id_1;
	}
	public void setAttr_id_1(String attr_id_1) 
	{
		this.attr_id_1 = attr_id_1;
	}
	public String getAttr_id_2() 
	{
		return attr_id_2;
	}
	public void setAttr_id_2(String attr_id_2) 
	{
		this.attr_id_2 = attr_id_2;
	}
	
	/**
	 * A missing second id becomes "0": id1 "5" with id2 null gives key "attr_price_5_0". An absent
	 * key, an empty value or a "null" value gives 0. Any other non-numeric text makes
	 * Float.valueOf throw NumberFormatException.
	 */
	public float attr_price(String id1,String id2)
	{
		if(id2 == null || "".equalsIgnoreCase(id2) || "null".equalsIgnoreCase(id2.trim()))
		{
			id2 = "0";
		}
		
		String key = "attr_price_"+id1+"_"+id2;
		
		
		if(attr_1_2.containsKey(key))
		{
			String price = attr_1_2.get(key).toString();
			
			if("".equalsIgnoreCase(price) || "null".equalsIgnoreCase(price))
			{
				price = "0";
			}
			
			return Float.valueOf(price);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Uses the same key scheme with the prefix "attr_score_"; Integer.parseInt rejects a decimal
	 * such as "1.5" with NumberFormatException.
	 */
	public int attr_score(String id1,String id2)
	{
		if(id2 == null || "".equalsIgnoreCase(id2) || "null".equalsIgnoreCase(id2.trim()))
		{
			id2 = "0";
		}
		
		String key = "attr_score_"+id1+"_"+id2;
		
		
		if(attr_1_2.containsKey(key))
		{
			String price = attr_1_2.get(key).toString();
			
			if("".equalsIgnoreCase(price) || "null".equalsIgnoreCase(price))
			{
				price = "0";
			}
			
			return Integer.parseInt(price);
		}
		else
		{
			return 0;
		}
	}
	/**
	 * Uses the same key scheme with the prefix "attr_limit_num_", returning 0 when the combination
	 * has no entry.
	 */
	public int attr_limit_num(String id1,String id2)
	{
		if(id2 == null || "".equalsIgnoreCase(id2) || "null".equalsIgnoreCase(id2.trim()))
		{
			id2 = "0";
		}
		
		String key = "attr_limit_num_"+id1+"_"+id2;
		
		
		if(attr_1_2.containsKey(key))
		{
			String price = attr_1_2.get(key).toString();
			
			if("".equalsIgnoreCase(price) || "null".equalsIgnoreCase(price))
			{
				price = "0";
			}
			
			return Integer.parseInt(price);
		}
		else
		{
			return 0;
		}
	}
}
