package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollMenuTest {

	/** Six 100x50 items in two columns (three rows), each with a 90x40 hit area, 100 high on screen. */
	static ScrollMenu menu() {
		ScrollMenu menu = new ScrollMenu();
		menu.allocate(6);
		menu.columns = 2;
		menu.setWidths(100);
		menu.setHeights(50);
		menu.setRightBounds(90);
		menu.setBottomBounds(40);
		menu.minContentHeight = 100;
		return menu;
	}

	@Test
	public void scrollsWithinTheContent() {
		ScrollMenu menu = menu();
		menu.scrollBy(-20, -30);
		assertEquals(-20, menu.scrollX);
		assertEquals(-30, menu.scrollY);
		menu.scrollBy(-500, -100);
		assertEquals(-100, menu.scrollX);
		assertEquals(-50, menu.scrollY);
		menu.scrollBy(0, 500);
		assertEquals(0, menu.scrollY);
	}

	@Test
	public void flingSlowsDownAndStops() {
		ScrollMenu menu = menu();
		menu.fling(0, -40, 2);
		menu.updateFling();
		assertEquals(-20, menu.scrollY);
		menu.updateFling();
		assertEquals(-30, menu.scrollY);
		for (int i = 0; i < 10; i++) menu.updateFling();
		assertEquals(-38, menu.scrollY);
	}

	@Test
	public void findsTheItemUnderAPoint() {
		ScrollMenu menu = menu();
		assertEquals(3, menu.itemIndexAt(150, 60));
		assertEquals(-1, menu.itemIndexAt(95, 10));
		assertEquals(-1, menu.itemIndexAt(150, 95));
		menu.scrollBy(0, -50);
		assertEquals(5, menu.itemIndexAt(150, 60));
	}
}
