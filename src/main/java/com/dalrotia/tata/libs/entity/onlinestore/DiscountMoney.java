/*
 * One price tier, with its price, discount value and display text, listed under an ArrayType.
 */
package com.dalrotia.tata.libs.entity.onlinestore;

public class DiscountMoney {
	
	public Integer Price;
	
	public Integer DiscountValue;
	
	public String Text;
}
