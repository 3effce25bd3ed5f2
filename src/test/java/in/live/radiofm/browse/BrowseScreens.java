/*
 * Drives the app's browse screens under Robolectric the way a user would. open builds an activity
 * and runs it through setup, and openLoaded then waits until the list has rows or the empty image
 * shows. row forces a measure and layout so that a view holder exists for the requested position.
 * The list readers texts, stations and rowWith all go through row, so they bind the list one
 * position at a time. The interaction helpers call registered listeners directly: a swipe layout's
 * refresh listener, the sort dialog fragment tagged "TAG", and the ListView inside a popup window.
 * All the helpers are static and keep no state of their own.
 */
package in.live.radiofm.browse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import in.live.radiofm.AppTestBase;
import in.live.radiofm.R;
import in.live.radiofm.ui.activities.MediaBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the browse tests do as a user would: open a screen, read and tap list rows, menus and dialogs. */
abstract class BrowseScreens extends AppTestBase {

    /**
     * setClass writes the component into the caller's intent, so any extras the caller added reach
     * the activity. setup runs create, start, resume and visible.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Opens a list screen and waits until its request has been answered and shown. */
    static <T extends Activity> T openLoaded(Class<T> screen, Intent intent) {
        // Either condition ends the wait: a filled adapter, or the empty-message image made
        // visible when the reply held no stations.
        T activity = open(screen, intent);
        idleUntil(() -> list(activity).getAdapter().getItemCount() > 0
                || activity.findViewById(R.id.id_empty_message_iv).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Looks the list up by the country_recycler_view id; tests use this for genre, language, state
     * and festive screens too.
     */
    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.country_recycler_view);
    }

    /** The row at position, brought into the laid-out part of the list first. */
    static View row(RecyclerView rv, int position) {
        // scrollToPosition only records the target. The measure and layout below are what make the
        // layout manager bind a holder for that position.
        rv.scrollToPosition(position);
        // An unmeasured list reports 0 width and 0 height, and an exact 0 size would lay out no
        // rows. In that case 1080 by 1920 is used; a list already 720 wide keeps 720.
        int w = rv.getWidth() > 0 ? rv.getWidth() : 1080;
        int h = rv.getHeight() > 0 ? rv.getHeight() : 1920;
        rv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + w, rv.getTop() + h);
        // findViewHolderForAdapterPosition gives null if the position is still outside the
        // laid-out rows, so itemView would then throw.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list from its top to its end as a fling would, letting the screen's scroll listener run. */
    static void scrollToEnd(RecyclerView rv) {
        // Starting from row 0 both lays the list out and puts it at the top, so the smooth scroll
        // passes through every position.
        row(rv, 0);
        // Unlike scrollToPosition, a smooth scroll moves through scroll states and calls
        // onScrolled, which is what a screen's scroll listener reacts to.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Both must hold: the smooth scroller has stopped, and the list has settled back to
        // SCROLL_STATE_IDLE.
        idleUntil(() -> !rv.getLayoutManager().isSmoothScrolling() && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The texts of view textId in every row, in list order; rows without it (ads) are skipped. */
    static List<String> stations(RecyclerView rv) {
        return texts(rv, R.id.id_genre_name_tv);
    }

    /**
     * Visits every adapter position through row, so rows that start off screen are bound and read
     * too. A row without a textId view adds nothing; for rows ad, A, B the result is [A, B].
     */
    static List<String> texts(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView tv = row(rv, i).findViewById(textId);
            if (tv != null) {
                out.add(tv.getText().toString());
            }
        }
        return out;
    }

    /** The row whose view textId shows text. */
    static View rowWith(RecyclerView rv, int textId, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            TextView tv = row.findViewById(textId);
            // contentEquals compares the characters of any CharSequence, so styled texts still
            // match.
            if (tv != null && text.contentEquals(tv.getText())) {
                return row;
            }
        }
        // The message lists every text found, so a misspelt name or an unexpected order shows up
        // in the failure.
        throw new AssertionError("no row shows " + text + " in " + texts(rv, textId));
    }

    static Intent nextStarted() {
        // Takes the next intent from Robolectric's record of started activities, so each start is
        // read once; gives null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass(Intent intent) {
        // Needs an intent with an explicit component; an implicit one has none.
        return intent.getComponent().getClassName();
    }

    /** Pulls the list down: the refresh listener the screen registered runs. */
    static void pull(Activity activity) {
        pull((SwipeRefreshLayout) activity.findViewById(R.id.id_swipe_refresh));
    }

    /**
     * Reads the private mListener field and calls onRefresh, so the refresh runs without a touch
     * gesture or the spinner animation.
     */
    static void pull(SwipeRefreshLayout srl) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }

    static void offline() {
        // With the active network info cleared, code that asks the ConnectivityManager sees no
        // connection for the rest of the test.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void waitForMediaController(MediaBaseActivity activity) {
        // Tests that check what is playing call this before they tap a station.
        idleUntil(activity::isMediaControllerConnected);
    }

    /** Chooses option in the screen's sort dialog and applies it. */
    static void sortBy(AppCompatActivity activity, String option) {
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // The dialog appears through a fragment transaction, so the wait for the fragment tagged
        // "TAG" comes before its view is read.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG")).getView();
        // option must equal a row's tvItemName text, for example "Name (A to Z)". Tapping the row
        // only selects it; btnApply applies it.
        rowWith(dialog.findViewById(R.id.rvList), R.id.tvItemName, option).performClick();
        dialog.findViewById(R.id.btnApply).performClick();
        // Returns only once the dialog fragment has been removed.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG") == null);
    }

    /** Clicks the item titled title in the popup menu on screen. */
    static void clickPopupItem(String title) {
        // Drains pending work first, so a popup opened by the preceding tap has been attached.
        idle();
        // WindowManagerGlobal's private mViews holds the root view of every window, and a popup
        // menu has its own window.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Searches from the last root backwards, so the most recently added window is tried first.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView menu = find(roots.get(r), ListView.class);
            if (menu == null) continue;
            ListAdapter items = menu.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (items.getItem(i) instanceof MenuItem && title.contentEquals(((MenuItem) items.getItem(i)).getTitle())) {
                    // Runs the list's item-click handling with the position and id, as a tap on
                    // that menu row would, using a view the adapter makes for it.
                    menu.performItemClick(items.getView(i, null, menu), i, items.getItemId(i));
                    idle();
                    return;
                }
            }
        }
        fail("no popup menu item " + title);
    }

    static void idle() {
        // Runs everything already queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first view of type, starting with view itself; returns
     * null when the tree has none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
