/*
 * Tests how CartList merges and numbers lines. A new line merges into an existing one when the
 * goods id and attribute match, ignoring case; a null attribute only matches null. Merging adds
 * the quantities, capped at the line's limit when that limit is above 0. Adding goods whose
 * has_cart is 0 first empties the cart, and cart ids follow the cart size.
 */
package com.raltedex.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.raltedex.activity.RaltedexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartListTest {

	/**
	 * The application's shared cart. Robolectric makes a new application for each test, so every
	 * test starts with an empty cart.
	 */
	private final CartList cart = ((RaltedexApplication) RuntimeEnvironment.getApplication()).getCartList();

	/**
	 * Builds a cart line; hasCart is stored on the attached Goods, which is where CartList reads
	 * it.
	 */
	private CartGoods line(String goodsId, String attrA, int num, int limit, int hasCart) {
		CartGoods cg = new CartGoods();
		cg.setGoods_id(goodsId);
		cg.setAttr_id_a(attrA);
		cg.setNum(num);
		cg.setLimit_num(limit);
		Goods goods = new Goods();
		goods.setHas_cart(hasCart);
		cg.setGoods(goods);
		return cg;
	}

	@Test
	public void sameGoodsAndAttributesAddToQuantityCappedAtLimit() {
		CartGoods capped = line("G1", "red", 1, 2, 1);
		CartGoods free = line("G2", "red", 5, 0, 1);
		cart.add(capped);
		cart.add(free);
		// "g1"/"RED" merges into "G1"/"red", giving 1+1=2. Had it stayed separate, the final size
		// would be 4, not 3.
		cart.add(line("g1", "RED", 1, 2, 1));
		assertEquals(2, capped.getNum());
		// 2+1=3 is cut back to the limit of 2.
		cart.add(line("G1", "red", 1, 2, 1));
		assertEquals(2, capped.getNum());
		// A limit of 0 means no cap: 5+1=6.
		cart.add(line("G2", "red", 1, 0, 1));
		assertEquals(6, free.getNum());
		cart.add(line("G1", "blue", 1, 2, 1));
		assertEquals(3, cart.size());
	}

	@Test
	public void lineWithoutAttributeAndLineWithOneStaySeparate() {
		CartGoods plain = line("G1", null, 1, 0, 1);
		cart.add(plain);
		cart.add(line("G1", "red", 1, 0, 1));
		assertEquals(2, cart.size());
		cart.add(line("G1", null, 1, 0, 1));
		assertEquals(2, plain.getNum());
	}

	@Test
	public void cartIdsFollowTheCartSizeAndCartNumSumsQuantities() {
		for (int i = 0; i < 3; i++) {
			CartGoods cg = line("G" + i, "red", i + 1, 0, 1);
			cart.add(cg);
			// Each new line's id is the cart size before it was added, here 0, 1 and 2.
			assertEquals(i, cg.getCart_id());
		}
		// The quantities are summed: 1+2+3=6.
		assertEquals(6, cart.getCartNum());
	}

	@Test
	public void goodsWithoutCartEmptyTheCartFirst() {
		cart.add(line("G1", "red", 1, 0, 1));
		cart.add(line("G2", "red", 1, 0, 1));
		CartGoods single = line("G3", "red", 2, 0, 0);
		cart.add(single);
		// The two has_cart 1 lines are dropped, leaving only the new one at index 0 with id 0.
		assertEquals(1, cart.size());
		assertSame(single, cart.get(0));
		assertEquals(0, single.getCart_id());

		CartGoods again = line("G3", "red", 1, 0, 0);
		cart.add(again);
		assertEquals(1, cart.size());
		assertSame(again, cart.get(0));
		// Adding the same has_cart 0 goods again replaces the stored object with the new one,
		// which carries the sum 2+1=3.
		assertEquals(3, again.getNum());
		assertEquals(0, again.getCart_id());
		assertEquals(3, cart.getCartNum());
	}
}
