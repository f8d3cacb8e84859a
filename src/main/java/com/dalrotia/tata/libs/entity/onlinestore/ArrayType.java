/*
 * Describes one discount category: a type code, a label, a discount flag and its list of price
 * tiers.
 */
package com.dalrotia.tata.libs.entity.onlinestore;

import java.util.ArrayList;

public class ArrayType {
	
	public Integer Type;
	
	public String Text;
	
	public Integer IsDiscount;
	
	public ArrayList<DiscountMoney> Money;
}
