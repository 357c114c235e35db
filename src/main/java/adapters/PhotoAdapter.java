package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelnolia.hdcamera.R;

import java.util.ArrayList;

/** One thumbnail per path; anything but a jpg or png is a video and gets the play badge. */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final ArrayList<String> paths;
    private OnItemClickListener listener;

    public PhotoAdapter(Context context, ArrayList paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String path = paths.get(position);
        Glide.with(context).load(path).into(holder.thumb);
        holder.videoBadge.setVisibility(path.endsWith("jpg") || path.endsWith("png") ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView videoBadge;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.photo_thumb);
            videoBadge = itemView.findViewById(R.id.photo_video_badge);
        }
    }
}
