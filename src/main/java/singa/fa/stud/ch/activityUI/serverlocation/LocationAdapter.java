/*
 * Shows one row per LocationItem with its name, a flag image and a range image, both loaded by
 * Picasso from an https URL built from the stored base URL plus the item's path. Tapping a row
 * saves that item's location in SetLocalPreferences and returns it to the hosting Activity under
 * the "result" extra with RESULT_OK, then finishes that Activity. The list is kept by reference,
 * so getItemCount reads its current size on each call.
 */
package singa.fa.stud.ch.activityUI.serverlocation;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import singa.fa.stud.ch.R;
import singa.fa.stud.ch.applocalData.SetLocalPreferences;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.MyViewHolder> {
    private List<LocationItem> locationList;
    /**
     * Typed as Activity rather than Context because the row click calls setResult and finish on
     * it.
     */
    private Activity mContext;
    LayoutInflater inflater;
    SetLocalPreferences setLocalPreferences;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCountry, image_range;
        TextView txtCountryName;
        RelativeLayout layout_cell;

        public MyViewHolder(View view) {
            super(view);
            layout_cell = view.findViewById(R.id.rel_item);
            imgCountry = view.findViewById(R.id.img_country);
            image_range = view.findViewById(R.id.image_range);
            txtCountryName = view.findViewById(R.id.txt_countryName);
        }


    }


    public LocationAdapter(Activity mainActivity, List<LocationItem> locationList) {
        this.locationList = locationList;
        mContext = mainActivity;
        inflater =LayoutInflater.from(mainActivity);
        // The same preferences object supplies the base URL on every bind and stores the chosen
        // location on every tap.
        setLocalPreferences = new SetLocalPreferences(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtCountryName.setText(locationList.get(position).getName());

        Picasso.get()
                .load("https://" + setLocalPreferences.getBaseUrl() +
                        locationList.get(position).getImageUrl())
                .error(R.drawable.def_flag)
                .placeholder(R.drawable.def_flag)
                .into(holder.imgCountry);

        // Unlike the flag, this load sets no placeholder or error drawable.
        Picasso.get()
                .load("https://" + setLocalPreferences.getBaseUrl() +
                        locationList.get(position).getRangeImg())
                .into(holder.image_range);

        // The listener is set again on every bind, so a recycled holder acts for the item it now
        // shows.
        holder.layout_cell.setOnClickListener(view -> {


            // Store the chosen location and send it back to the calling activity
            setLocalPreferences.setUserLocation(locationList.get(position).getLocation());
            // The Intent has no target; it only carries the result back to whichever Activity
            // started this one for a result.
            Intent intent=new Intent();
            intent.putExtra("result", locationList.get(position).getLocation());
            mContext.setResult(Activity.RESULT_OK,intent);
            mContext.finish();
        });

    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }
}
