/*
 * Keeps the store's discount configuration and saves the raw JSON to the local database. saveStore
 * parses the incoming JSON, replaces Discount_2 when a Discount key is present and fills in
 * defaults through initData. It then either stores the JSON unchanged or merges its keys into the
 * JSON kept in jsonString. initData and getDiscountMoney build a fallback of three categories with
 * eight price tiers each.
 */
package com.dalrotia.tata.libs.entity.onlinestore;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.sqilte.DBSevice;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineStore {
	
	public Long UpdateAt = 0L;
	
	/**
	 * Gson maps this field to the JSON key Discount rather than to its Java name.
	 */
	@SerializedName("Discount")
	public Discount Discount_2;
	
	/**
	 * Last merged JSON as handed to the database. While it is null, saveStore stores the incoming
	 * JSON without merging.
	 */
	public String jsonString;
	
	
	/**
	 * 将json 字符串转换为相应的类
	 */
	public static OnlineStore parseJson(String json) {
		Gson gson = new Gson();
		OnlineStore mOnlineStore = gson.fromJson(json, OnlineStore.class);
		return mOnlineStore;
	}

	/**
	 * 将当前对象转换为json 字符串
	 */
	public String toJson() {

		Gson gson = new Gson();

		return gson.toJson(this);
	}
	
	@Override
	public String toString() {
		return toJson();
	}
	
	/**
	 * Any JSONException, whether from malformed input or from a Discount value that is not an
	 * object, is printed and ends the method, so nothing further is saved.
	 */
	public void saveStore(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(!jsonObject.isNull("Discount")){
				Discount_2 = Discount.parseJson(jsonObject.getString("Discount"));
				initData();
			}
			
			if(jsonString == null){
				 TataApplication.getDbSevice().insertLockStore(DBSevice.ONLINE_STORE,json);
			}else{
				// 将新数据的各个键合并到已保存的json 中
				Iterator<String> iter = jsonObject.keys();
				
				JSONObject Old_jsonString = new JSONObject(jsonString);
				
				while (iter.hasNext()) {
					String key = iter.next();
					
					// Discount is copied as an object and UpdateAt as a long, while every other
					// key is read with getString and put over the old value. Keys absent from the
					// new JSON survive: old {"UpdateAt":1,"A":"x"} merged with {"UpdateAt":2}
					// gives {"UpdateAt":2,"A":"x"}.
					if(key.equals("Discount")){
						if(Old_jsonString.isNull("Discount")){
							Old_jsonString.put("Discount", jsonObject.getJSONObject("Discount"));
						}else{
							Old_jsonString.remove("Discount");							
							Old_jsonString.put("Discount", jsonObject.getJSONObject("Discount"));
						}
					}else if(key.equals("UpdateAt")){
						if(Old_jsonString.isNull("UpdateAt")){
							Old_jsonString.put("UpdateAt", jsonObject.getLong("UpdateAt"));
						}else{
							Old_jsonString.remove("UpdateAt");
							Old_jsonString.put("UpdateAt", jsonObject.getLong("UpdateAt"));
						}
					}else{
						Old_jsonString.put(key,jsonObject.getString(key));
					}
				}
				
				jsonString = Old_jsonString.toString();
				
				// Saves the merged document under the same DBSevice.ONLINE_STORE key as the
				// unmerged first save.
				TataApplication.getDbSevice().insertLockStore(DBSevice.ONLINE_STORE,jsonString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing unless Discount_2 or its ArrayType list is missing. In that case it replaces
	 * Discount_2 with a new Discount holding categories of type 1, 2 and 3, each with IsDiscount 0
	 * and its own list from getDiscountMoney.
	 */
	public void initData(){
		if(Discount_2 == null || Discount_2.ArrayType == null){
			Discount_2 = new Discount();
			Discount_2.ArrayType = new ArrayList<ArrayType>();
			
			ArrayType arrayType = new ArrayType();
			arrayType.Type = 1;
			arrayType.Text = "折";
			arrayType.IsDiscount = 0;
			if(arrayType.Money == null){
				arrayType.Money = getDiscountMoney();
			}
			Discount_2.ArrayType.add(arrayType);
			
			ArrayType arrayType_1 = new ArrayType();
			arrayType_1.Type = 2;
			arrayType_1.Text = "折";
			arrayType_1.IsDiscount = 0;
			if(arrayType_1.Money == null){
				arrayType_1.Money = getDiscountMoney();
			}
			Discount_2.ArrayType.add(arrayType_1);
			
			ArrayType arrayType_2 = new ArrayType();
			arrayType_2.Type = 3;
			arrayType_2.Text = "折";
			arrayType_2.IsDiscount = 0;
			if(arrayType_2.Money == null){
				arrayType_2.Money = getDiscountMoney();
			}
			Discount_2.ArrayType.add(arrayType_2);
		}
	}
	
	
	/**
	 * Builds a new list on every call, so categories never share tier objects. It holds eight
	 * tiers priced 10, 20, 30, 50, 100, 500, 1000 and 5000, each with DiscountValue 100 and the
	 * same label.
	 */
	public ArrayList<DiscountMoney> getDiscountMoney(){
		ArrayList<DiscountMoney> arr_Money = new ArrayList<DiscountMoney>();
		
		DiscountMoney money01 = new DiscountMoney();
		money01.DiscountValue = 100;
		money01.Price = 10;
		money01.Text = "0折";
		
		DiscountMoney money02 = new DiscountMoney();
		money02.DiscountValue = 100;
		money02.Price = 20;
		money02.Text = "0折";
		
		DiscountMoney money03 = new DiscountMoney();
		money03.DiscountValue = 100;
		money03.Price = 30;
		money03.Text = "0折";
		
		DiscountMoney money04 = new DiscountMoney();
		money04.DiscountValue = 100;
		money04.Price = 50;
		money04.Text = "0折";
		
		DiscountMoney money05 = new DiscountMoney();
		money05.DiscountValue = 100;
		money05.Price = 100;
		money05.Text = "0折";
		
		DiscountMoney money06 = new DiscountMoney();
		money06.DiscountValue = 100;
		money06.Price = 500;
		money06.Text = "0折";
		
		DiscountMoney money07 = new DiscountMoney();
		money07.DiscountValue = 100;
		money07.Price = 1000;
		money07.Text = "0折";
		
		DiscountMoney money08 = new DiscountMoney();
		money08.DiscountValue = 100;
		money08.Price = 5000;
		money08.Text = "0折";
		
		arr_Money.add(money01);
		arr_Money.add(money02);
		arr_Money.add(money03);
		arr_Money.add(money04);
		arr_Money.add(money05);
		arr_Money.add(money06);
		arr_Money.add(money07);
		arr_Money.add(money08);
		
		return arr_Money;
	}
}
