/*
 * Checks LoadMoreListView's paging by calling its own scroll listener directly, without a real
 * layout pass. setUp fills the list with 30 rows and records every page passed to onLoadMore. Each
 * showRowsFrom call then imitates one scroll position.
 */
package com.zalnovel.come.rs.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The paging rule of LoadMoreListView: one onLoadMore per page until finishLoading, none once no more is available. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreListViewTest {

	private LoadMoreListView list;
	private AbsListView.OnScrollListener scrollListener;
	private final List<Integer> loadedPages = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			rows.add("row " + i);
		}
		list = new LoadMoreListView(app);
		list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, rows));
		list.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				loadedPages.add(page);
			}
		});
		// the listener the list installed on itself, which the framework calls while the list scrolls
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		// The field is private in AbsListView, so access must be forced. If the framework renames
		// it, setUp fails with NoSuchFieldException.
		field.setAccessible(true);
		scrollListener = (AbsListView.OnScrollListener) field.get(list);
	}

	/** The list shows 10 rows starting at row first; the total includes the footer. */
	private void showRowsFrom(int first) {
		scrollListener.onScroll(list, first, 10, list.getCount());
	}

	@Test
	public void loadsOnePagePerFinishLoading() {
		showRowsFrom(0);
		showRowsFrom(10);
		// Windows starting at 0 and at 10 end at rows 9 and 19 of 30, short of the end, so no page
		// is requested.
		assertEquals(0, loadedPages.size());

		showRowsFrom(20);
		showRowsFrom(21);
		showRowsFrom(20);
		// The window from 20 reaches row 29, the last. One request is made, and scrolling again
		// before finishLoading adds none.
		assertEquals(1, loadedPages.size());
		assertEquals(1, (int) loadedPages.get(0));

		list.finishLoading();
		// finishLoading advances the page from 1 to 2 and allows the next request, which then
		// reports page 2.
		assertEquals(2, list.getCurrentPage());
		showRowsFrom(21);
		showRowsFrom(21);
		assertEquals(2, loadedPages.size());
		assertEquals(2, (int) loadedPages.get(1));
	}

	@Test
	public void loadsNothingWhenNoMoreIsAvailable() {
		list.setMoreAvailable(false);
		showRowsFrom(20);
		showRowsFrom(21);
		assertEquals(0, loadedPages.size());
	}
}
