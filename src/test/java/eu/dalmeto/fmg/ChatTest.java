/*
 * Tests messaging: history and sending in MessagesActivity, the list of chat partners, push
 * broadcasts that notify and reload an open chat, and the FindMyGirlAPI message calls. Each test
 * builds two users with pair and exchanges messages through BackendlessUtils.sendMessage. It then
 * opens screens and polls their list adapters with waitFor. Outgoing pushes are checked in the
 * server's output lines. Incoming ones are simulated by broadcasting intents to the application.
 */
package eu.dalmeto.fmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.backendless.Messaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import eu.dalmeto.FindMyGirlAPI.ChatConnectionsReadyCallback;
import eu.dalmeto.FindMyGirlAPI.Conversation;
import eu.dalmeto.FindMyGirlAPI.ConversationCallback;
import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.utils.Backendless.BackendlessUtils;
import eu.dalmeto.utils.Backendless.Callbacks.MessageSentCallback;

public class ChatTest extends AppTestBase {

    /** Two users; the first has logged in once, so her device ID is stored. Leaves the second logged in. */
    private static String[] pair() {
        String girl = uniqueName("eva");
        String customer = uniqueName("tom");
        register(girl, "pw", true, null);
        register(customer, "pw", false, null);
        login(girl, "pw");
        // This second login makes the customer the SDK's current user, so the screens below act as
        // him.
        login(customer, "pw");
        return new String[]{girl, customer};
    }

    private static void send(String sender, String recipient, String text) {
        // Waits for exactly one onSent. A fault fails the test from inside the callback.
        AtomicInteger sent = new AtomicInteger();
        BackendlessUtils.sendMessage(sender, recipient, text, new MessageSentCallback() {
            public void onSent() {
                sent.incrementAndGet();
            }

            public void onFault(Object error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> sent.get() == 1);
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds a fresh row from the adapter each time, so it reads the adapter's data rather
        // than the laid-out list.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static MessagesActivity openChat(String buddy) {
        // The chat partner travels as the "buddy" extra.
        return start(MessagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("buddy", buddy));
    }

    @Test
    public void chatShowsHistoryAndSendsMessageWithPush() {
        String[] users = pair();
        send(users[1], users[0], "hello");
        send(users[0], users[1], "hi back");

        MessagesActivity chat = openChat(users[0]);
        ListView list = chat.findViewById(R.id.chatList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("hello", rowText(list, 0, R.id.txtMessage));
        // Row 0 was sent by the current user, so it shows "Sent". Row 1 is incoming and has no
        // status view at all.
        assertEquals("Sent", rowText(list, 0, R.id.txtStatus));
        assertEquals("hi back", rowText(list, 1, R.id.txtMessage));
        assertNull(list.getAdapter().getView(1, null, list).findViewById(R.id.txtStatus));

        type(chat, R.id.etNewMessage, "see you");
        // STOP freezes the server so the send cannot finish, and the new row must read
        // "Sending..." right after the click. CONT lets it complete, and the emptied field shows
        // the reply arrived.
        signalServer("STOP");
        click(chat, R.id.btnSendMessage);
        assertEquals("Sending...", rowText(list, 2, R.id.txtStatus));
        signalServer("CONT");
        EditText field = chat.findViewById(R.id.etNewMessage);
        waitFor(() -> field.length() == 0);
        assertEquals("Sent", rowText(list, 2, R.id.txtStatus));
        // The server logs the push it was asked to send. Its title must name the sender. Both
        // users logged in through this one SDK, so the recipient's stored device ID is
        // Messaging.DEVICE_ID.
        waitFor(() -> serverOutput.stream().anyMatch(line -> line.contains("message=see you")));
        String push = serverOutput.stream().filter(line -> line.contains("message=see you")).findFirst().get();
        assertTrue(push, push.contains("android-content-title=New message from " + users[1]));
        assertTrue(push, push.contains("senderName=" + users[1]) && push.contains("android-ticker-text="));
        assertTrue(push, push.contains("android-content-text=") && push.contains("devices=[" + Messaging.DEVICE_ID + "]"));

        // A new chat screen loads its history from the server, so three rows prove the message was
        // saved, not only shown.
        ListView reloaded = openChat(users[0]).findViewById(R.id.chatList);
        waitFor(() -> reloaded.getAdapter().getCount() == 3);
        assertEquals("see you", rowText(reloaded, 2, R.id.txtMessage));
    }

    @Test
    public void chatPartnersAreListedOnceAndOpenTheChat() {
        String[] users = pair();
        String other = uniqueName("ida");
        register(other, "pw", true, null);
        send(users[1], users[0], "one");
        send(users[0], users[1], "two");
        // With these ten, users[0] has twelve messages with the customer, yet she must appear once
        // in the partner list.
        for (int i = 0; i < 10; i++) {
            send(users[1], users[0], "more " + i);
        }
        // on the second page of her messages
        send(other, users[1], "three");

        UsersChatActivity partners = start(UsersChatActivity.class);
        ListView list = partners.findViewById(R.id.lvUsersChat);
        waitFor(() -> list.getAdapter() != null);
        // users[0] is listed before the other partner.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(users[0], list.getAdapter().getItem(0));
        assertEquals(other, list.getAdapter().getItem(1));

        // Clicking the second row must open MessagesActivity with that partner as buddy.
        shadowOf(list).performItemClick(1);
        assertEquals(other, next(MessagesActivity.class).getIntent().getStringExtra("buddy"));
    }

    private static Intent notificationIntent() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must exist in the whole test, so a test that posts more fails
        // here. Returns the intent inside its PendingIntent.
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        return shadowOf(notifications.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void gcmPushNotifiesAndReloadsTheOpenChat() throws Exception {
        String[] users = pair();
        send(users[0], users[1], "first");
        MessagesActivity chat = openChat(users[0]);
        ListView list = chat.findViewById(R.id.chatList);
        waitFor(() -> list.getAdapter().getCount() == 1);

        send(users[0], users[1], "second");
        // A GCM-style receive broadcast in the app's package category with the sender's name.
        // Copies of it add the "message" extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("eu.dalmeto.fmg")
                .putExtra("senderName", users[0]);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(push).putExtra("message", "second"));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("second", rowText(list, 1, R.id.txtMessage));
        // The notification must open MessagesActivity with the sender as buddy.
        Intent open = notificationIntent();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(users[0], open.getStringExtra("buddy"));

        // a push without its message text still reloads the chat
        send(users[0], users[1], "third");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        waitFor(() -> list.getAdapter().getCount() == 3);

        // two pushes close together show each message once
        send(users[0], users[1], "fourth");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(push).putExtra("message", "fourth"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(push).putExtra("message", "fourth"));
        // After at least four rows appear, it sleeps 1100 ms and idles again. A late second reload
        // would then add a duplicate, but the count must stay at 4.
        waitFor(() -> list.getAdapter().getCount() >= 4);
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());

        // after a full load, reloadTable adds only the messages since the newest one shown
        send(users[0], users[1], "fifth");
        // Called directly on the activity, with no push involved.
        chat.reloadTable();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("fifth", rowText(list, 4, R.id.txtMessage));
    }

    @Test
    public void jsonPushNotificationOpensChatWithSender() {
        // A push whose JSON data names a sender. No user or server is involved, and the sender
        // becomes the notification's buddy extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"alert\":\"New message\",\"sender\":\"zoe\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = notificationIntent();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("zoe", open.getStringExtra("buddy"));
    }

    @Test
    public void apiMessageCalls() throws Exception {
        String[] users = pair();
        send(users[0], users[1], "old");
        // More than a second passes between the two sends, so "new" is dated later than "old".
        Thread.sleep(1100);
        send(users[1], users[0], "new");

        AtomicReference<List<Conversation>> all = new AtomicReference<>();
        AtomicReference<List<Conversation>> last = new AtomicReference<>();
        ConversationCallback callback = new ConversationCallback() {
            public void OnAllMessagesLoaded(ArrayList<Conversation> conversations) {
                all.set(conversations);
            }

            public void OnLastMessagesLoaded(ArrayList<Conversation> conversations) {
                last.set(conversations);
            }

            public void OnError(String errorMessage) {
            }
        };
        FindMyGirlAPI.getAllMessages(users[0], callback);
        waitFor(() -> all.get() != null && all.get().size() == 2);
        // The list is oldest first. "old" came from users[0], so it is INCOMING for the current
        // customer, and "new" is SENT.
        assertEquals("old", all.get().get(0).message);
        assertEquals(Conversation.INCOMING, all.get().get(0).status);
        assertEquals(Conversation.SENT, all.get().get(1).status);

        Date newest = all.get().get(1).msgDate;
        // Passing the newest message's own date still returns that message, so the date bound
        // includes it.
        FindMyGirlAPI.getMyLastMessages(newest, users[0], callback);
        waitFor(() -> last.get() != null);
        assertEquals(1, last.get().size());
        assertEquals("new", last.get().get(0).message);

        AtomicReference<List<String>> partners = new AtomicReference<>();
        FindMyGirlAPI.getChatConnections(new ChatConnectionsReadyCallback() {
            public void OnConnectionsListReady(ArrayList<String> connections) {
                partners.set(connections);
            }

            public void onError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        waitFor(() -> partners.get() != null);
        // Only users[0] has exchanged messages with the current customer.
        assertEquals(Arrays.asList(users[0]), partners.get());
    }
}
