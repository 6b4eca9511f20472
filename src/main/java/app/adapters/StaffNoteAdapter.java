/*
 * Lists the messages of one staff-note thread as sent and received rows. getItemViewType returns 1
 * for the sent sender code and 2 otherwise, and onCreateViewHolder inflates the sendmessage or
 * messeagereceive layout to match. onBindViewHolder sets the date and text, adding a Prefs-driven
 * profile picture on sent rows. Received rows show the superadmin icon fixed when their holder is
 * created.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.models.ChatMessage;
import app.util.Prefs;

import app.util.Formats;

import com.ixdera.R;
import com.ixdera.StaffNoteDetailsActivity;

import java.util.List;

/**
 * Staff note thread for StaffNoteDetailsActivity. It shares its layouts with ShippingWaitingChatAdapter, but the
 * sent side here is sender code "M".
 */
public class StaffNoteAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<ChatMessage> messages;
    /**
     * Assigned in onCreateViewHolder; every bind follows a create, so the sent branch finds it
     * set.
     */
    public Prefs sessionStore;

    /**
     * Keeps a reference to the caller's list rather than a copy, so changes to that list show on
     * the next bind.
     */
    public StaffNoteAdapter(StaffNoteDetailsActivity context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Rebuilt on each holder creation.
        sessionStore = new Prefs(context);
        // Types 1 and 2 are the only values getItemViewType returns, so null is never handed back.
        if (viewType == 1) {
            View itemDesign = LayoutInflater.from(parent.getContext()).inflate(R.layout.sendmessage, parent, false);
            viewHolder = new SentViewHolder(itemDesign);
        } else if (viewType == 2) {
            View itemDesign = LayoutInflater.from(parent.getContext()).inflate(R.layout.messeagereceive, parent, false);
            viewHolder = new ReceivedViewHolder(itemDesign);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChatMessage message = messages.get(position);
        // Using the holder's own type keeps the casts below consistent with what was inflated.
        final int itemType = holder.getItemViewType();

        switch (itemType) {
            case 1:
                ((SentViewHolder) holder).dateText.setText(Formats.chatTime(message.date, "yyyy-MM-dd HH:mm:ss"));
                ((SentViewHolder) holder).messageText.setText(message.text);
                // The stored USERTYPE picks the picture from "2", "1" or "3"; any other value
                // keeps whatever image the recycled holder already had.
                String userType = sessionStore.getString("USERTYPE");
                switch (userType) {
                    // setImageDrawable follows setImageResource in each case, so the chat1, chat2
                    // or chat3 drawable is the one left showing.
                    case "2":
                        ((SentViewHolder) holder).profileImage.setImageResource(R.drawable.shop_pic);
                        ((SentViewHolder) holder).profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.chat1, null));
                        break;
                    case "1":
                        ((SentViewHolder) holder).profileImage.setImageResource(R.drawable.user_pic);
                        ((SentViewHolder) holder).profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.chat2, null));
                        break;
                    case "3":
                        ((SentViewHolder) holder).profileImage.setImageResource(R.drawable.merchant_pic);
                        ((SentViewHolder) holder).profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.chat3, null));
                        break;
                }
                break;
            case 2:
                ((ReceivedViewHolder) holder).dateText.setText(Formats.chatTime(message.date, "yyyy-MM-dd HH:mm:ss"));
                ((ReceivedViewHolder) holder).messageText.setText(message.text);

                break;
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison is case-sensitive, so "m" falls to the received side.
        if (messages.get(position).senderType.equals("M"))
            return 1;
        else
            return 2;

    }


    /**
     * Views of the sent layout. Ids match ShippingWaitingChatAdapter's sent holder.
     */
    public class SentViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView messageText;
        public AppCompatImageView profileImage;

        public SentViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.date);
            messageText = view.findViewById(R.id.user_bubble);
            profileImage = view.findViewById(R.id.profile);
        }
    }

    /**
     * Views of the messeagereceive layout, using the same ids as ShippingWaitingChatAdapter.
     */
    public class ReceivedViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView messageText;
        public AppCompatImageView profileImage;

        public ReceivedViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.date1);
            messageText = view.findViewById(R.id.user_bubble1);
            profileImage = view.findViewById(R.id.truck);
            // Fixed at construction, because bind never touches profileImage on received rows.
            profileImage.setImageResource(R.drawable.superadmin);
        }
    }

}
