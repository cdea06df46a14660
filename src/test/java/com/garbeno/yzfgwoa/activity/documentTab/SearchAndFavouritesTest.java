/*
 * Robolectric tests of the 公文查询 search form, its paged result list and the 公文收藏 favourites list,
 * reusing DocumentsTest's helpers to log in, wait for rows and open a detail. search fills the
 * form the way a user does and returns the result screen it starts; hits counts the loaded rows
 * while scrolling to the end, so further pages load. A favourite set from a search hit must be
 * listed on the favourites screen and disappear from it once it is removed in the detail and the
 * list is resumed.
 */
package com.garbeno.yzfgwoa.activity.documentTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.DocumentInfoActivity;
import com.garbeno.yzfgwoa.activity.FileSearchActivity;
import com.garbeno.yzfgwoa.activity.MainGridView;
import com.garbeno.yzfgwoa.activity.MyFavoriteActivity;
import com.garbeno.yzfgwoa.fragment.FragmentActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Document search (公文查询) and favourites (公文收藏). */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFavouritesTest {

    /** Fills the search form as the user does and taps 查询; returns the result screen. */
    static Activity search(MainGridView home, String title, String from, String to) {
        // The tile starts the form; the form's 查询 button starts the result screen, which is
        // returned.
        TestApp.clickTile(home, "公文查询");
        FileSearchActivity form = TestApp.open(shadowOf(home).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.doc_et_title)).setText(title);
        ((EditText) form.findViewById(R.id.doc_et_dateStart)).setText(from);
        ((EditText) form.findViewById(R.id.doc_et_dateEnd)).setText(to);
        form.findViewById(R.id.doc_search).performClick();
        return TestApp.open(shadowOf(form).getNextStartedActivity());
    }

    /** The number of documents listed once the user has scrolled to the end (the expected count, or what shows at the time limit). */
    static int hits(Activity list, int expected) {
        ListView view = list.findViewById(R.id.listView_doc);
        Integer n = TestApp.waitFor(() -> {
            // The list is wrapped in a HeaderViewListAdapter, so the wrapped adapter's count
            // leaves out header and footer views and counts documents only.
            int count = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
            // Selecting the last row, footer included, scrolls to the end on every poll, which is
            // what makes the list fetch its next page.
            view.setSelection(view.getAdapter().getCount() - 1);
            return count == expected ? count : null;
        });
        // When the wait ends without the expected count, the count loaded by then is returned, so
        // the caller's assertEquals reports the real number.
        return n == null ? ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount() : n;
    }

    @Test
    public void aTitleSearchPagesPastTheFirstPageAndAHitOpensTheDetail() {
        Activity result = search(DocumentsTest.home("zhengshi"), "重点项目", "2026-01-01", "2026-12-31");
        // Twelve documents of the user's own level match; the thirteenth is an upper-level one.
        assertEquals(12, hits(result, 12));
        DocumentInfoActivity detail = DocumentsTest.<DocumentInfoActivity>open(result, "关于第十二批重点项目的批复");
        FragmentActivity1 doc = DocumentsTest.tab(detail, "0");
        assertEquals("发文号：市发改〔2026〕112号", ((TextView) doc.findViewById(R.id.doc_no)).getText().toString());
    }

    @Test
    public void aDateRangeNarrowsTheHitsAndNoHitShowsAnEmptyList() {
        // An empty title searches by the date range alone.
        Activity result = search(DocumentsTest.home("zhengshi"), "", "2026-11-10", "2026-11-12");
        assertEquals(3, hits(result, 3));
        EditText title = result.findViewById(R.id.txt_search);
        title.setText("没有这样的公文");
        // The result screen filters again by title on the Done action, and no match shows its
        // empty-text view.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TestApp.waitFor(() -> result.findViewById(R.id.listview_nulltext).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aFavouriteFoundBySearchIsListedUntilItIsRemovedInTheDetail() {
        MainGridView home = DocumentsTest.home("zhengshi");
        Activity result = search(home, "第三批", "2026-01-01", "2026-12-31");
        FragmentActivity1 doc = DocumentsTest.tab(
                DocumentsTest.<DocumentInfoActivity>open(result, "关于第三批重点项目的批复"), "0");
        doc.findViewById(R.id.rl_favourite).performClick();
        TextView favourite = doc.findViewById(R.id.tv_favourite);
        // The favourite is set from a detail reached through search, before the favourites list is
        // opened.
        TestApp.waitFor(() -> favourite.getText().toString().equals("已收藏"));

        TestApp.clickTile(home, "公文收藏");
        MyFavoriteActivity favourites = TestApp.open(shadowOf(home).getNextStartedActivity());
        DocumentsTest.rows(favourites, "关于第三批重点项目的批复");
        EditText filter = favourites.findViewById(R.id.txt_search);
        // The filter cuts the list down to this title before the row is opened.
        filter.setText("第三批");
        filter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        FragmentActivity1 again = DocumentsTest.tab(
                DocumentsTest.<DocumentInfoActivity>open(favourites, "关于第三批重点项目的批复"), "0");
        again.findViewById(R.id.rl_favourite).performClick();
        TextView unfavourite = again.findViewById(R.id.tv_favourite);
        TestApp.waitFor(() -> unfavourite.getText().toString().equals("收藏"));

        // Back on the list, as the user returns to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(favourites);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(favourites);
        assertTrue(TestApp.waitFor(() -> favourites.findViewById(R.id.listview_nulltext).getVisibility() == View.VISIBLE));
        assertFalse(TestApp.texts(favourites.findViewById(R.id.listView_doc)).contains("关于第三批重点项目的批复"));
    }
}
