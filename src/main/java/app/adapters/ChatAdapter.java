/*
 * Shows ChatNote items as chat bubbles in two layouts. getItemViewType maps each note to view type
 * 1 or 2, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts
 * the holder back by that same type to fill in the date and text. Type 1 rows also get a profile
 * image, and type 2 rows get the addedBy label. A Prefs instance is kept in the shared
 * sessionManager field, and both the received holder's constructor and the bind step read USERTYPE
 * from it, so it must exist before any received holder is built.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.models.ChatNote;
import app.util.Formats;
import app.util.Prefs;

import com.ixdera.R;
import com.ixdera.TrackDetailChat;

import java.util.List;

/**
 * Shows ChatNote items as chat bubbles. Rows whose addedType is "S" use the noteend layout,
 * and all others use notereceived.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public List<ChatNote> items;
    public Context context;
    /**
     * Null until the first onCreateViewHolder call assigns it.
     */
    public Prefs sessionManager;

    /**
     * Only the context and the list are stored here. sessionManager is not created until a holder
     * is requested.
     */
    public ChatAdapter(TrackDetailChat context, List<ChatNote> items)
    {
        this.context = context;
        this.items = items;
    }

    public class NoteReceivedViewHolder extends RecyclerView.ViewHolder
    {
        public TextView bubbleText;
        public TextView dateText;
        public AppCompatImageView profileImage;

        public NoteReceivedViewHolder(View itemView)
        {
            super(itemView);

            dateText = itemView.findViewById(R.id.note_date);
            bubbleText = itemView.findViewById(R.id.note_user_bubble);
            profileImage = itemView.findViewById(R.id.noteprofile);

            TextView sendBy = itemView.findViewById(R.id.sendBy);

            // Depends on onCreateViewHolder having assigned sessionManager just before this
            // constructor runs. Without that, this line would dereference null.
            String USERTYPE = sessionManager.prefs.getString("USERTYPE", "");

        }

    }

    public class NoteEndViewHolder extends RecyclerView.ViewHolder
    {
        public TextView bubbleText;
        public TextView dateText;
        public TextView superAdminText;
        public AppCompatImageView truckImage;


        public NoteEndViewHolder(View itemView)
        {
            super(itemView);
            dateText = itemView.findViewById(R.id.notedate1);
            bubbleText = itemView.findViewById(R.id.noteuser_bubble1);
            superAdminText = itemView.findViewById(R.id.superadmin);
            truckImage = itemView.findViewById(R.id.notetruck);
            // The picture is fixed once, when the holder is built, and is never changed during
            // binding.
            truckImage.setImageResource(R.drawable.superadmin);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // addedType must be non-null. The match with "S" is case-sensitive.
        String type = items.get(position).addedType;

        // "S" notes use the second layout, everything else the first
        if (type.equals("S")) return 2;

        return 1;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Assigned before either holder constructor runs, because NoteReceivedViewHolder reads
        // sessionManager.prefs while it is being built. A new Prefs is made on each holder
        // creation.
        sessionManager = new Prefs(context);

        if (viewType == 1)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notereceived, parent, false);
            return new NoteReceivedViewHolder(view);
        }
        else if (viewType == 2)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.noteend, parent, false);
            return new NoteEndViewHolder(view);
        }

        // getItemViewType only yields 1 or 2, so this line is reached only if some other type is
        // passed in.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        ChatNote item = items.get(position);
        // Uses the holder's own view type rather than recomputing it from the item, so the cast
        // below always matches the holder class that was created.
        int viewType = viewHolder.getItemViewType();

        if (viewType == 1)
        {
            NoteReceivedViewHolder holder = (NoteReceivedViewHolder) viewHolder;

            // The note's date is formatted by Formats.chatTime together with this pattern string.
            holder.dateText.setText(Formats.chatTime(item.date, "yyyy-MM-dd HH:mm:ss"));
            holder.bubbleText.setText(item.text);

            String usertype = sessionManager.getString("USERTYPE");

            // For any USERTYPE other than "1", "2" or "3", the image is left as it already was.
            switch (usertype)
            {
                case "1":
                    holder.profileImage.setImageResource(R.drawable.user_pic);
                    holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.chat2, null));
                    break;

                case "2":
                    holder.profileImage.setImageResource(R.drawable.shop_pic);
                    holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.chat1, null));
                    break;

                case "3":
                    holder.profileImage.setImageResource(R.drawable.merchant_pic);
                    holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.chat3, null));
                    break;
            }
        }
        else if (viewType == 2)
        {
            NoteEndViewHolder holder = (NoteEndViewHolder) viewHolder;

            holder.dateText.setText(Formats.chatTime(item.date, "yyyy-MM-dd HH:mm:ss"));
            holder.bubbleText.setText(item.text);
            // Only end notes show addedBy, in the superadmin label.
            holder.superAdminText.setText(item.addedBy);
        }
    }


}
