/*
 * Robolectric tests of favourites and accounts against a local TestServer, which setUp starts
 * before each test. Each test first gives the device its own ANDROID_ID, so favourites and
 * accounts on the server stay apart between tests. Favourites are added from the store grid,
 * checked with direct WebService calls, and removed through the remove list or the bookcase's
 * edit-mode delete. Results from the screens are observed through ShadowToast. The offline test
 * stops the server and restarts it in a finally block, so later tests still find it running.
 */
package com.garsavel.online_study.activity;

import static com.garsavel.online_study.Screens.shows;
import static com.garsavel.online_study.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.online_study.adapter.BookStoreGridItemAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.server.TestServer;

/**
 * The user service on web.example (stubs/server UserService): favourites added in the store and
 * removed on the bookcase, accounts, and the callers' message when the server cannot be reached.
 * Each test is its own device (ANDROID_ID, sent as dev=), so the server's state does not mix.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndAccountsTest {
    /** 一年级数学上册 of the server's catalogue (data/store/books.json). */
    private static final String BOOK_ID = "1412121061411160002";
    /**
     * Must match the catalogue's name for BOOK_ID, because row texts and the server's favourite
     * list are compared with it.
     */
    private static final String NAME = "一年级数学上册";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private void device(String id) {
        // Every test calls this first, so every request that follows is made for that device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The book as a store grid holds it: a store book, not on this device. */
    private static ArrayList<BookItem> storeBook() throws Exception {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        // Minimal store JSON: empty intro, checksum, date and res_path, with only the id, name,
        // subject, grade and publisher filled in.
        list.add(BookItem.build("{\"id\":\"" + BOOK_ID + "\",\"book_name\":\"" + NAME + "\",\"subject\":\"数学\","
                + "\"grade_term\":\"一年级\",\"publishing\":\"人教版\",\"book_intro\":\"\",\"icon_checksum\":\"\","
                + "\"make_date\":\"\",\"res_path\":\"\"}"));
        return list;
    }

    /** A BookStoreActivity whose grid holds the store book, once the screen has its favourites list. */
    private BookStoreGridItemAdapter storeWithTheBook() throws Exception {
        // The grid is read from a fully set-up store screen, so it is the adapter the screen
        // itself fills.
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class,
                new Intent(app, BookStoreActivity.class)).setup().get();
        final BookStoreGridItemAdapter grid = (BookStoreGridItemAdapter)
                ((GridView) store.findViewById(R.id.grd_content)).getAdapter();
        // Reads the private mBookList by reflection. A non-null value means the screen has loaded
        // the favourites that decide the add button's label.
        final Field favs = BookStoreGridItemAdapter.class.getDeclaredField("mBookList");
        favs.setAccessible(true);
        waitFor("the store has the favourites", () -> {
            try {
                return favs.get(grid) != null;
            } catch (IllegalAccessException e) {
                // The exception cannot occur after setAccessible, but the lambda has to handle it
                // because it is checked.
                throw new AssertionError(e);
            }
        });
        // The book is put in only after the favourites are loaded. Otherwise the button could be
        // bound before it knows whether the book is already added.
        grid.setList(storeBook());
        return grid;
    }

    private static Button addButton(BookStoreGridItemAdapter grid) {
        // A null convertView builds a new row on every call, so the label reflects the adapter's
        // state at that moment.
        return (Button) grid.getView(0, null, new ListView(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.btn_add_course);
    }

    private static void waitForToast(final String text) throws InterruptedException {
        // Only the latest toast is compared. An earlier toast with the same text would pass at
        // once, so tests that need a second answer count toasts instead.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static final int[] TEXTS = {R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5};
    private static final int[] BOXES = {R.id.delete_button1, R.id.delete_button2, R.id.delete_button3,
            R.id.delete_button4, R.id.delete_button5};

    /** The bookcase without StartArgs shows the saved list; in edit mode the book is ticked and the delete confirmed. */
    private void deleteOnTheBookcase() throws Exception {
        // No StartArgs is given, so the shelf comes only from the saved bookcase list (ConfigUtil,
        // or the remove list's pause).
        BookCaseActivity bookcase = Robolectric.buildActivity(BookCaseActivity.class,
                new Intent(app, BookCaseActivity.class)).setup().get();
        final ListView shelf = (ListView) bookcase.findViewById(R.id.coverFlow);
        waitFor("the bookcase shows the book", () -> shows(shelf, NAME));
        bookcase.findViewById(R.id.book_list_edit).performClick();
        ShadowLooper.idleMainLooper();
        View row = shelf.getChildAt(0);
        // Every slot whose text equals NAME is ticked. Unlike slot in the other test, visibility
        // is not checked and a missing name does not throw.
        for (int i = 0; i < TEXTS.length; i++) {
            if (NAME.equals(((TextView) row.findViewById(TEXTS[i])).getText().toString())) {
                row.findViewById(BOXES[i]).performClick();
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog starts the delete. Its answer arrives as a toast, which callers
        // wait for.
        dialog.getWindow().getDecorView().findViewById(R.id.tv_determine).performClick();
    }

    @Test
    public void storeFavouriteComesBackInTheListsAndTheBookcaseDeleteRemovesIt() throws Exception {
        device("favourites");
        // No saved bookcase list: the store asks the server, which has no favourites yet.
        BookStoreGridItemAdapter grid = storeWithTheBook();
        Button add = addButton(grid);
        // Before it is added, the button shows add_courses; after a new load it must show is_add.
        assertEquals(app.getString(R.string.add_courses), add.getText().toString());
        add.performClick();
        waitForToast("添加成功！");

        List<BookItem> favs = WebService.getUserBookFavList();
        assertEquals(1, favs.size());
        assertEquals(BOOK_ID, favs.get(0).mId);
        assertEquals(NAME, favs.get(0).mName);
        // The server builds the icon URL itself; only its ending, carrying the book id, is
        // checked.
        assertTrue(favs.get(0).mIconUrl.endsWith("&name=" + BOOK_ID + ".jpg"));

        // A new store and the remove list, with no saved list, show it from the server's list.
        ConfigUtil.setBookCaseList(app, null);
        // Built again so the grid reloads favourites from the server rather than keeping the first
        // adapter's state.
        final BookStoreGridItemAdapter again = storeWithTheBook();
        assertEquals(app.getString(R.string.is_add), addButton(again).getText().toString());
        ActivityController<BookCaseDelBookActivity> remove = Robolectric.buildActivity(
                BookCaseDelBookActivity.class, new Intent(app, BookCaseDelBookActivity.class)).setup();
        final View removeList = remove.get().findViewById(R.id.remover_book_listview);
        // The remove list also has no saved list to read, so the book can only come from the
        // server.
        waitFor("the remove list shows the book", () -> shows(removeList, NAME));

        // Its pause saves the list the bookcase shows; deleting the book there removes the favourite.
        remove.pause();
        // Runs after pause has saved the list; without that, the bookcase started with no
        // StartArgs would have no book to show.
        deleteOnTheBookcase();
        waitForToast("删除成功！");
        assertTrue(WebService.getUserBookFavList().isEmpty());
    }

    /** On the remove list, ticking the favourite's box removes it on the server; unticking adds it back. */
    @Test
    public void theRemoveListsBoxRemovesAndAddsBackTheFavourite() throws Exception {
        device("remove-box");
        // The favourite is added directly through WebService, so this test does not depend on the
        // store screen.
        assertEquals(WebService.ERROR_SUCCESS, WebService.addUserBookFav(BOOK_ID));
        final ListView list = (ListView) Robolectric.buildActivity(BookCaseDelBookActivity.class,
                new Intent(app, BookCaseDelBookActivity.class)).setup().get().findViewById(R.id.remover_book_listview);
        waitFor("the remove list shows the book", () -> shows(list, NAME));
        CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.delete_button);
        box.performClick();
        waitForToast("删除成功！");
        assertTrue(WebService.getUserBookFavList().isEmpty());
        // The second click unticks the box and adds the favourite back. The wait counts toasts
        // rather than matching text, because the first toast is still the latest until the answer
        // arrives.
        box.performClick();
        waitFor("the second answer", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(BOOK_ID, WebService.getUserBookFavList().get(0).mId);
    }

    /** A row recycled for another book shows that book's box, so ticking it removes that book. */
    @Test
    public void aRecycledRowOfTheRemoveListShowsItsOwnBooksBox() throws Exception {
        device("remove-recycled");
        assertEquals(WebService.ERROR_SUCCESS, WebService.addUserBookFav(BOOK_ID));
        // A second favourite gives the list two rows, so a row view can be reused for the other
        // book.
        assertEquals(WebService.ERROR_SUCCESS, WebService.addUserBookFav("1412111061411160001"));
        final ListView list = (ListView) Robolectric.buildActivity(BookCaseDelBookActivity.class,
                new Intent(app, BookCaseDelBookActivity.class)).setup().get().findViewById(R.id.remover_book_listview);
        waitFor("the remove list shows both books", () -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        ((CheckBox) row.findViewById(R.id.delete_button)).performClick();
        waitForToast("删除成功！");
        // Row 0, already ticked, is bound again to position 1. Its box must show that book's own
        // unticked state; the second click then removes the second favourite, leaving the server
        // list empty.
        CheckBox box = (CheckBox) list.getAdapter().getView(1, row, list).findViewById(R.id.delete_button);
        assertFalse(box.isChecked());
        box.performClick();
        waitFor("the second answer", () -> ShadowToast.shownToastCount() == 2);
        assertTrue(WebService.getUserBookFavList().isEmpty());
    }

    @Test
    public void registerThenLoginAndAWrongPassword() throws Exception {
        device("accounts");
        // Registering the same name again on the same device is refused with ERROR_NAME_EXISTED.
        // The password and other arguments of that call play no part.
        assertEquals(WebService.ERROR_SUCCESS, WebService.register("xiaoming", "secret1", "", null));
        assertEquals(WebService.ERROR_NAME_EXISTED, WebService.register("xiaoming", "secret2", "", null));
        assertEquals(WebService.ERROR_SUCCESS, WebService.login("xiaoming", "secret1"));
        int wrong = WebService.login("xiaoming", "secret2");
        assertEquals(WebService.ERROR_INVALID_PASSWD, wrong);
        // getErrorString turns the code into the text shown to the user.
        assertEquals("密码错误", WebService.getErrorString(app, wrong));
        // Accounts belong to the device they were made on.
        device("another-device");
        // The same name and password fail with ERROR_INVALID_NAME on another ANDROID_ID.
        assertEquals(WebService.ERROR_INVALID_NAME, WebService.login("xiaoming", "secret1"));
    }

    @Test
    public void unreachableServerGivesTheCallersMessage() throws Exception {
        device("offline");
        // A saved bookcase list lets the bookcase show the book without asking the server, so the
        // delete can be reached with the server down.
        ConfigUtil.setBookCaseList(app, storeBook());
        TestServer.stop();
        try {
            deleteOnTheBookcase();
            // The delete's failed request must show the message getErrorString gives for
            // ERROR_UNKNOW_HOST.
            waitForToast(WebService.getErrorString(app, WebService.ERROR_UNKNOW_HOST));
        } finally {
            // Restarted in finally, so a failed assertion does not leave later tests without the
            // server.
            TestServer.start();
        }
    }
}
