/*
 * Robolectric tests of the chosen list against the test server that TestSupport.start prepares.
 * They check the first page and loading more at the end, pull to refresh, the error toast when the
 * list cannot be read, and the extras an entry passes to its detail screen.
 */
package com.braroto.statics.braroto.CareChosen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import com.braroto.statics.braroto.R;
import com.braroto.statics.braroto.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChosenTest {
    private ChosenActivity chosen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        chosen = Robolectric.buildActivity(ChosenActivity.class).setup().get();
        list = (ListView) chosen.findViewById(R.id.lv_choice);
        // The list is filled asynchronously, so the tests wait until the adapter exists.
        TestSupport.waitFor(() -> list.getAdapter() != null);
    }

    private ItemList item(int position) {
        return (ItemList) list.getAdapter().getItem(position);
    }

    @Test
    public void listsFifteenNewestAndLoadsTheRestAtTheEnd() throws Exception {
        // The first page holds 15 entries, newest first: vol 18 at index 0 down to vol 4 at index
        // 14.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("游子吟", item(0).getTitle());
        assertEquals("18", item(0).getVol());
        assertEquals("4", item(14).getVol());

        // First 10 plus 5 visible reaches the total of 15, so the last row is showing. Going idle
        // then loads 3 more, for 18 in all.
        chosen.onScroll(list, 10, 5, 15);
        chosen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 18);
        assertEquals("静夜思", item(17).getTitle());
        // Entry 17 lies 17 days before today, and its audio URL sits in that date's folder.
        assertEquals("http://static.verse.example/" + java.time.LocalDate.now().minusDays(17) + "/poem.mp3", item(17).getUrl_mp3());
    }

    @Test
    public void pullToRefreshReadsTheListAgain() throws Exception {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) chosen.findViewById(R.id.refreshable_view);
        final Object before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        TestSupport.waitFor(() -> list.getAdapter() != before);
        assertEquals(15, list.getAdapter().getCount());
        // After the new adapter is set, the spinner must be off again.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aListThatCouldNotBeReadShowsANetworkError() throws Exception {
        // As when the server was down while the today page read the list.
        ReflectionHelpers.setStaticField(ContactService.class, "days", null);
        Robolectric.buildActivity(ChosenActivity.class).setup();
        TestSupport.waitFor(() -> "网络访问异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEntryOpensItsDetail() {
        // Clicking row 2 must pass that row's title, article URL and position to
        // ItemChoiceActivity.
        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(chosen).getNextStartedActivity();
        assertEquals(ItemChoiceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(item(2).getTitle(), intent.getStringExtra("title"));
        assertEquals(item(2).getUrl_poem(), intent.getStringExtra("article"));
        assertEquals(2, intent.getIntExtra("position", -1));
    }
}
