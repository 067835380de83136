/*
 * A cart list that merges repeat additions of the same goods line into a higher count, capped by
 * the line's limit. It matches and counts against the application's shared cart list, reached
 * through the application object, rather than its own contents. Adding goods whose has_cart is 0
 * clears this list first, leaving that item as its sole entry.
 */
package com.raltedex.entity;

import com.raltedex.activity.RaltedexApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class CartList extends ArrayList<CartGoods> implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies getCartList(); add and getCartNum iterate that list, not this one.
	 */
	private RaltedexApplication raltedexApp;

	public CartList(RaltedexApplication raltedexApp)
	{
		this.raltedexApp = raltedexApp;
	}
	
	@Override
	public boolean add(CartGoods cartGoods)
	{
		// A line counts as the same when the goods id matches case-insensitively and both
		// attribute ids match, a null id matching only a null id.
		for(int i=0;i<raltedexApp.getCartList().size();i++)
		{
			CartGoods cg = raltedexApp.getCartList().get(i);
			if(cg.getGoods_id().equalsIgnoreCase(cartGoods.getGoods_id()))
			{
				if((cg.getAttr_id_a()==null ? cartGoods.getAttr_id_a() == null : cg.getAttr_id_a().equalsIgnoreCase(cartGoods.getAttr_id_a())) 
						&& (cg.getAttr_id_b()==null ? cartGoods.getAttr_id_b() == null : cg.getAttr_id_b().equalsIgnoreCase(cartGoods.getAttr_id_b())))
				{
					// A limit of 0 or less means no cap; with a limit of 3 and a count of 3, the
					// count stays 3 instead of becoming 4.
					if(cg.getLimit_num()>0&&(cg.getLimit_num()<(cg.getNum()+1))) {
						cg.setNum(cg.getLimit_num());
					}
					else{
						cg.setNum(cg.getNum() + 1);
					}
					
					// For goods with has_cart 0, this list is replaced by the new item, which
					// carries the merged count and cart id 0.
					if(cartGoods.getGoods().getHas_cart()==0)
					{
						cartGoods.setNum(cg.getNum());
						super.clear();
						cartGoods.setCart_id(0);
						super.add(cartGoods);
					}
					// Returns true on a match even when the count was already at its cap.
					return true;
				}
			}
		}
		if(cartGoods.getGoods().getHas_cart()==0)
		{
			super.clear();
		}
		// The cart id is the shared cart's size before adding; with 2 lines, the new line gets id
		// 2.
		cartGoods.setCart_id(raltedexApp.getCartList().size());
		return super.add(cartGoods);
	}
	
	public int getCartNum()
	{
		int num = 0;
		for(int i=0;i<raltedexApp.getCartList().size();i++)
		{
			// Sums counts across lines; lines with counts 2 and 3 give 5.
			num += raltedexApp.getCartList().get(i).getNum();
		}
		return num;
	}
}
