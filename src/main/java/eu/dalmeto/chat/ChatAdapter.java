/*
 * Turns a list of Conversation messages into rows for an Android list view. Each row is inflated
 * fresh from one of two layouts chosen by whether the message was sent by this user. Incoming rows
 * show text and date, and outgoing rows also show a send status.
 */
package eu.dalmeto.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.dalmeto.FindMyGirlAPI.Conversation;
import eu.dalmeto.fmg.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
ArrayList<Conversation> values;
Context context;
/**
 *Adapter to be used for displaying chat messages
 * */
public ChatAdapter(ArrayList<Conversation>values,Context co){
	super();
this.values=values;
context=co;

}
	@Override
	public int getCount() {
		
		return values.size();
	}

	@Override
	public Conversation  getItem(int position) {
		
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is just the position, so an id does not stay with a message when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 Conversation c=getItem(position);
		View	v=null;
		if(!c.isSent())
		{v = inflater.inflate(R.layout.incoming_message,  null);
		TextView tvMsg=(TextView) v.findViewById(R.id.txtMessage);
		TextView tvDate=(TextView) v.findViewById(R.id.txtDate);
		// Concatenating with an empty string shows a null message as the text null.
		tvMsg.setText(""+c.message);
		tvDate.setText(""+c.msgDate.toString());
		}
		else{
			v = inflater.inflate(R.layout.outgoing_message,  null);
			TextView tvMsg=(TextView) v.findViewById(R.id.txtMessage);
			TextView tvDate=(TextView) v.findViewById(R.id.txtDate);
			TextView tvStatus=(TextView) v.findViewById(R.id.txtStatus);
			tvMsg.setText(""+c.message);
			tvDate.setText(""+c.msgDate);
		    // A status other than the three constants leaves the status view with whatever text
		    // the layout gives it.
		    if(c.status==Conversation.SENDING){
		    	tvStatus.setText("Sending...");
		    }else if(c.status==Conversation.SENT){
		    	tvStatus.setText("Sent");
		    }else if(c.status==Conversation.FAILED){
		    	tvStatus.setText("Failed");
		    }
		
		}
		
		return v;
	}

}
