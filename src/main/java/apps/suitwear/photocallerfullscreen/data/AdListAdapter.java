/*
 * Binds a list of AdItem entries into a RecyclerView. Each bound row clears its image, then queues
 * an image request on the shared Volley queue, tagged with the entry's image url. It also sets a
 * click that opens the entry's url in a viewing activity. The list is held by reference, so the
 * caller fills it and then calls refreshItems to redraw the changed range.
 */
package apps.suitwear.photocallerfullscreen.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import apps.suitwear.photocallerfullscreen.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

/**
 * Promo grid: each entry shows the image at its title, fetched through VolleySingleton, and a tap
 * opens its url.
 */
public class AdListAdapter extends RecyclerView.Adapter<AdListAdapter.ViewHolder> {

    /**
     * Used both for the Volley queue and for startActivity.
     */
    private Context context;
    /**
     * The same list object the caller passed, not a copy.
     */
    private ArrayList<AdItem> items;

    public AdListAdapter(Context context, ArrayList<AdItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Redraws count entries from start after the list has been filled.
     */
    public void refreshItems(int start, int count) {
        // Rebinding each row in the range starts a fresh image request for it.
        notifyItemRangeChanged(start, count);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AdItem item = items.get(position);
        // Clears the picture that a recycled row still shows from an earlier entry until the new
        // one arrives.
        holder.image.setImageDrawable(null);
        // A maximum width and height of 0 let Volley decode at full size. The error listener does
        // nothing, so a failed fetch leaves the row empty.
        ImageRequest request = new ImageRequest(item.getTitle(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                holder.image.setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Tagging with the image url gives requests for the same image the same tag.
        VolleySingleton.getInstance(context).addToRequestQueue(request, item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter holds the application's context, so the page opens in a new task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.ad_image);
        }
    }
}
