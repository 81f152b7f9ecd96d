/*
 * Lets the user pick a colour theme from a list of swatches, painting each row with its theme's
 * colour resource and showing a green check icon only on the row whose id matches the selected
 * theme. The starting selection is read from the saved theme index in PrefManager. A tap updates
 * the selection, redraws every row through setItems and saves the new id back to PrefManager.
 */
package com.rb.hd.mxplayer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.customizeUI.ThemeItem;
import com.rb.hd.mxplayer.kxUtil.PrefManager;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class ThemeChoiceAdapter extends RecyclerView.Adapter<ThemeChoiceAdapter.ThemeViewHolder>{

    ArrayList<ThemeItem> items = new ArrayList<>();
    Activity activity;
    PrefManager prefs;
    /**
     * Holds a theme id that is compared with ThemeItem.getId(), not a list position.
     */
    int selectedTheme = 0;

    public ThemeChoiceAdapter(Activity context) {
        this.activity = context;
        this.prefs = new PrefManager(context);
        selectedTheme = prefs.getThemeIndex();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_choice_item, parent, false);
        ThemeViewHolder viewHolder = new ThemeViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        final ThemeItem item = items.get(position);
        Log.d("themchoiceadapter","adapter");
        //themed color
        holder.rootLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity,item.getColorRes()));
        holder.choiceIcon.setColor(item.getId() == selectedTheme?Color.GREEN:Color.WHITE);
        holder.choiceIcon.setVisibility(item.getId() == selectedTheme?View.VISIBLE:View.INVISIBLE);
        holder.rootView.setOnClickListener(v->{
            selectedTheme = item.getId();
            // Passing the adapter's own list works because setItems copies it before clearing
            // items; the rebind then moves the check mark to the tapped row.
            setItems(items);
            prefs.setTheme(item.getId());
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<ThemeItem > themes) {
        ArrayList<ThemeItem > copy = themes == null ? new ArrayList<>(): themes;
        copy = new ArrayList<>(copy);

        //remove old items
        if(items.size()!= 0) {
            items.clear();
        }

        items.addAll(copy);

        // A full refresh is used because each row's look depends on selectedTheme, not only on its
        // own item.
        notifyDataSetChanged();
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        protected MaterialIconView choiceIcon;
        protected RelativeLayout rootLayout;


        public ThemeViewHolder(View v) {
            super(v);
            rootView = v;
            rootLayout = v.findViewById(R.id.layout_root);
            choiceIcon  = v.findViewById(R.id.btn_choice);
        }
    }
}
