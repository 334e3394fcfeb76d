/*
 * Tests the seller map, a seller's public profile and the side drawer under Robolectric. Each test
 * registers new users with the AppTestBase helpers, logs one in and starts an activity. Data
 * arrives asynchronously, so waitFor polls until the views show the saved data before anything is
 * asserted. Navigation is checked through the next started intent (its target class and extras),
 * not by running the target screen.
 */
package eu.dalmeto.fmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.backendless.Backendless;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;


public class MapTest extends AppTestBase {

    @Test
    public void mapShowsOneMarkerPerSellerWithLocationOverSeveralPages() {
        List<String> sellers = new ArrayList<>();
        // Twelve sellers fill more than one Backendless default page of ten rows, so every marker
        // shows only if the map loads more than one page. Seller i sits at 48.0 + i / 100.0, so
        // seller 3 is at 48.03, which is checked below.
        for (int i = 0; i < 12; i++) {
            sellers.add(uniqueName("girl"));
            register(sellers.get(i), "pw", true, new Double[]{48.0 + i / 100.0, 16.0});
        }
        String nowhere = uniqueName("nowhere");
        register(nowhere, "pw", true, null);
        String customer = uniqueName("cust");
        register(customer, "pw", false, null);
        login(customer, "pw");

        UsersMapActivity map = start(UsersMapActivity.class);
        // Waits for the twelve names rather than an exact count, since the map may also show
        // sellers registered elsewhere.
        waitFor(() -> markers(map).keySet().containsAll(sellers));
        List<String> titles = new ArrayList<>();
        for (View marker : markers(map).values()) {
            titles.add(((TextView) marker).getText().toString());
        }
        // Each seller must have exactly one marker; a row fetched on two pages would count 2 here.
        for (String seller : sellers) {
            assertEquals(seller, 1, titles.stream().filter(seller::equals).count());
        }
        assertFalse(titles.contains(nowhere));
        assertFalse(titles.contains(customer));
        assertEquals(48.03, position(markers(map).get(sellers.get(3))).latitude, 1e-9);

        // A marker click opens that seller's public profile, with her name in the "name" extra.
        markers(map).get(sellers.get(3)).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GirlProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(sellers.get(3), profile.getStringExtra("name"));
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the getPixel checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sellerProfileShowsRoundPhotosHerMarkerAndStartsChat() {
        String girl = uniqueName("anna");
        register(girl, "pw", true, new Double[]{48.2, 16.37});
        login(girl, "pw");
        uploadPhotos(solid(40, 20, Color.RED), solid(30, 30, Color.BLUE));
        Backendless.UserService.logout();
        String customer = uniqueName("cust");
        register(customer, "pw", false, null);
        login(customer, "pw");

        GirlProfileActivity profile = start(GirlProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GirlProfileActivity.class).putExtra("name", girl));
        TextView age = profile.findViewById(R.id.tvAge);
        // The age text appearing marks the end of the asynchronous profile load.
        waitFor(() -> "30".equals(age.getText().toString()));
        assertEquals("A" + girl.substring(1), ((TextView) profile.findViewById(R.id.txtGirlName)).getText().toString());
        ImageView photo = profile.findViewById(R.id.imgPhoto);
        // The non-square red photo is expected cut to a circle 20 pixels wide. Its middle (10, 10)
        // is red, and the corner (0, 0), outside the circle, is transparent.
        assertEquals(20, shown(photo).getWidth());
        assertEquals(Color.RED, shown(photo).getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, shown(photo).getPixel(0, 0));
        click(profile, R.id.btnNext);
        assertEquals(30, shown(photo).getWidth());
        assertEquals(Color.BLUE, shown(photo).getPixel(15, 15));
        click(profile, R.id.btnPrev);
        assertEquals(Color.RED, shown(photo).getPixel(10, 10));
        assertEquals(16.37, position(markers(profile).get(girl)).longitude, 1e-9);

        click(profile, R.id.btnStartChat);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(girl, chat.getStringExtra("buddy"));

        // a seller who has not set her location yet: no marker, the rest shows
        String newcomer = uniqueName("bea");
        register(newcomer, "pw", true, null);
        // The customer stays logged in. A seller registered with a null location still gets her
        // profile filled in, only without a marker.
        GirlProfileActivity unplaced = start(GirlProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GirlProfileActivity.class).putExtra("name", newcomer));
        waitFor(() -> "30".equals(((TextView) unplaced.findViewById(R.id.tvAge)).getText().toString()));
        assertEquals(newcomer, ((TextView) unplaced.findViewById(R.id.txtGirlName)).getText().toString());
        assertTrue(markers(unplaced).isEmpty());
    }

    @Test
    public void sellersDrawerOpensBesideTheMapWithCredits() {
        String girl = uniqueName("gina");
        register(girl, "pw", true, null);
        login(girl, "pw");
        UsersMapActivity map = start(UsersMapActivity.class);
        View chats = map.findViewById(R.id.drawerChat);
        // Whether the chat entry is shown tells whether the drawer is open.
        assertFalse(chats.isShown());
        click(map, R.id.imgIcon);
        assertTrue(chats.isShown());
        assertTrue(map.findViewById(R.id.usersMapFragment).isShown());
        assertTrue(map.findViewById(R.id.mycredits_btn).isShown());

        click(map, R.id.drawerCredit);
        next(MyBalanceActivity.class);
        click(map, R.id.drawerChat);
        next(UsersChatActivity.class);
        click(map, R.id.drawerProfile);
        next(GirlProfileEditActivity.class);
        click(map, R.id.imgIcon);
        assertFalse(chats.isShown());
    }

    @Test
    public void customersDrawerHasNoCreditsAndOpensCustomerProfile() {
        String customer = uniqueName("carl");
        register(customer, "pw", false, null);
        login(customer, "pw");
        UsersMapActivity map = start(UsersMapActivity.class);
        click(map, R.id.imgIcon);
        // For a customer the credits button stays in the layout but is INVISIBLE.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.mycredits_btn).getVisibility());
        click(map, R.id.drawerProfile);
        next(CustomerProfileEditActivity.class);
    }
}
