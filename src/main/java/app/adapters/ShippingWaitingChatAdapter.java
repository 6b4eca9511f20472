/*
 * Shows chat messages for ShippingWaitingDetailsPage as two row kinds. getItemViewType maps sender
 * "A" to view type 1 and every other sender to 2, onCreateViewHolder inflates the sent or received
 * layout for that type, and onBindViewHolder fills in the date and text. Sent rows also get a
 * profile picture chosen by the "USERTYPE" value in Prefs, while received rows keep the fixed icon
 * set when their holder is built.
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
import com.ixdera.ShippingWaitingDetailsPage;

import java.util.List;

public class ShippingWaitingChatAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<ChatMessage> messages;
    /**
     * Created in onCreateViewHolder, so it is set by the first bind, which always follows a
     * create.
     */
    public Prefs sessionStore;

    public ShippingWaitingChatAdapter(ShippingWaitingDetailsPage context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // A new Prefs is made on every holder creation, replacing the previous one.
        sessionStore = new Prefs(context);
        // getItemViewType only produces 1 or 2, so the null fallback is never returned.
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
        // Reads the holder's own type rather than recomputing it, so the casts below match the
        // layout that was inflated.
        final int itemType = holder.getItemViewType();

        switch (itemType) {
            case 1:
                ((SentViewHolder) holder).dateText.setText(Formats.chatTime(message.date, "yyyy-MM-dd HH:mm:ss"));
                ((SentViewHolder) holder).messageText.setText(message.text);
                // The values "2", "1" and "3" each pick an image; any other value leaves the
                // holder's previous image, which on a reused row belongs to an earlier message.
                String userType = sessionStore.getString("USERTYPE");
                switch (userType) {
                    // In each case setImageDrawable runs after setImageResource, so the chat1,
                    // chat2 or chat3 drawable is the one that finally shows.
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
        // Only the exact, case-sensitive code "A" counts as sent.
        if (messages.get(position).senderType.equals("A"))
            return 1;
        else
            return 2;

    }


    /**
     * Views of the sendmessage layout, looked up once per holder.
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

    public class ReceivedViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView messageText;
        public AppCompatImageView profileImage;

        public ReceivedViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.date1);
            messageText = view.findViewById(R.id.user_bubble1);
            profileImage = view.findViewById(R.id.truck);
            // The received icon is set once here, and bind never changes it.
            profileImage.setImageResource(R.drawable.chattruck);
        }
    }

}
