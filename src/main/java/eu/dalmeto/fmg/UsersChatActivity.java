/*
 * Shows the user's chat connections as a list and opens MessagesActivity for the tapped name.
 * onCreate initialises the API and the list view, then requests the connections. The callback
 * hands the received list to updateChat, which sets a new adapter on the UI thread. Tapping a row
 * passes its text to MessagesActivity as the "buddy" extra.
 */
package eu.dalmeto.fmg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import eu.dalmeto.FindMyGirlAPI.ChatConnectionsReadyCallback;
import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;

import java.util.ArrayList;

public class UsersChatActivity extends FragmentActivity {
    Context context;
    ListView lvUsersChat;
    ArrayList<String> connectedUsers;
    AdapterView.OnItemClickListener onItemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_chat);
        init();
        getConnections();
    }

    protected void init(){
        FindMyGirlAPI.initAPI(this);
        lvUsersChat = (ListView)findViewById(R.id.lvUsersChat);
        connectedUsers = new ArrayList<String>();
        context = this;

        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Strings, so toString yields the name exactly as listed.
                String girlName = lvUsersChat.getItemAtPosition(position).toString();
                Bundle thisBundle = new Bundle();
                thisBundle.putString("buddy", girlName);
                Intent i = new Intent(UsersChatActivity.this,MessagesActivity.class);
                i.putExtras(thisBundle);
                startActivity(i);
            }
        };

        lvUsersChat.setOnItemClickListener(onItemClickListener);
    }

    private void updateChat(final ArrayList<String> connectedUsers)
    {
        // The adapter is set through runOnUiThread so the view is changed on the UI thread,
        // whichever thread delivers the callback.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // A new adapter on each update replaces the previous list wholesale; each row is
                // the text_item view inside simple_list_item.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_list_item, R.id.text_item, connectedUsers);
                lvUsersChat.setAdapter(adapter);
            }
        });
    }

    protected void getConnections(){
        FindMyGirlAPI.getChatConnections(new ChatConnectionsReadyCallback() {

            @Override
            public void OnConnectionsListReady(ArrayList<String> connectionsList) {
                // Replaces the empty list created in init with the received one.
                connectedUsers = connectionsList;
                updateChat(connectedUsers);
            }

            @Override
            public void onError(String message) {
                // The list view is left as it was; before any successful load it has no adapter
                // and shows nothing.
                Toast.makeText(context,"Error: "+message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
