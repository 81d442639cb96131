/*
 * Binds a list of channel maps to card views and, when a card is clicked, starts PlayerActivity
 * with that channel's stream URL, referer and origin. Each map is read by the keys "name", "url",
 * "referer" and "origin". getView reuses inflated cards through a ViewHolder kept in the view tag
 * and adds focus styling only when MainActivity.isTV reports a TV. Clicks pass through a shared
 * one-second debounce before openPlayer runs.
 */
package com.galtevan.tinetv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelAdapter extends BaseAdapter {
    private static final String TAG = "ChannelAdapter";
    private final Context context;
    /**
     * Not final so updateData can swap it; the adapter keeps the caller's list object, so outside
     * changes appear only after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> kanalListesi;

    // Buton tık debounce için
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One flag for the whole adapter, so while it is false, taps on every card are ignored, not
     * just the card that was tapped.
     */
    private boolean isClickEnabled = true;

    public ChannelAdapter(Context context, ArrayList<HashMap<String, String>> kanalListesi) {
        this.context = context;
        this.kanalListesi = kanalListesi;
    }

    public void updateData(ArrayList<HashMap<String, String>> newKanalListesi) {
        this.kanalListesi = newKanalListesi;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return kanalListesi.size(); }

    @Override
    public Object getItem(int position) { return kanalListesi.get(position); }

    /**
     * Ids are positions, so they shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) { return position; }

    private static class ViewHolder {
        CardView cardView;
        ImageView imgThumb;
        TextView txtTitle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. The inflated root must be a
        // CardView because it is cast directly.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
            holder = new ViewHolder();
            holder.cardView = (CardView) convertView;
            holder.imgThumb = convertView.findViewById(R.id.imgThumb);
            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> kanal = kanalListesi.get(position);
        holder.txtTitle.setText(kanal.get("name"));
        holder.txtTitle.setTextColor(Color.parseColor("#EAEAEA"));
        holder.imgThumb.setImageResource(R.drawable.ic_tv);

        final boolean isTV = MainActivity.isTV(context);
        holder.cardView.setFocusable(true);
        holder.cardView.setFocusableInTouchMode(true);
        holder.cardView.setClickable(true);

        // On TV the card stays focusable so D-pad navigation can land on it. Gaining focus scales
        // it to 105% and raises elevation from 12 to 16, and losing focus restores both.
        if (isTV) {
            holder.cardView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#303644"));
                    holder.cardView.setCardElevation(16f);
                    holder.cardView.setScaleX(1.05f);
                    holder.cardView.setScaleY(1.05f);
                } else {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#242424"));
                    holder.cardView.setCardElevation(12f);
                    holder.cardView.setScaleX(1.0f);
                    holder.cardView.setScaleY(1.0f);
                }
            });
        } else {
            // On phones focus is switched off again, because a view that is focusable in touch
            // mode takes focus on its first tap instead of firing a click.
            holder.cardView.setOnFocusChangeListener(null);
            holder.cardView.setFocusable(false);
            holder.cardView.setFocusableInTouchMode(false);
        }

        // Tıklama, debounce + TV/telefon uyumu
        holder.cardView.setOnClickListener(v -> {
            // position is captured at bind time; a recycled row gets a new listener with its new
            // position on its next getView.
            if (isClickEnabled) {
                disableClickTemporarily();
                openPlayer(position);
                // Tıklama sayısını artır
                if (context instanceof ListActivity) {
                    ((ListActivity) context).incrementClickCount();
                }
            }
        });

        return convertView;
    }

    private void disableClickTemporarily() {
        isClickEnabled = false;
        // Posted to the main looper, so clicks are re-enabled on the UI thread 1000 ms after the
        // accepted click.
        handler.postDelayed(() -> isClickEnabled = true, 1000); // 1 saniye debounce
    }

    /**
     * Only "url" is required: a null or empty URL stops with a toast and a log entry, while a null
     * referer or origin is passed on as a null extra. A position outside the list, or a failure to
     * start the activity, lands in the catch block and shows a toast.
     */
    public void openPlayer(int position) {
        try {
            HashMap<String, String> kanal = kanalListesi.get(position);
            String kanalUrl = kanal.get("url");
            String referer = kanal.get("referer");
            String origin = kanal.get("origin");

            if (kanalUrl == null || kanalUrl.isEmpty()) {
                Toast.makeText(context, "Geçersiz kanal URL’si!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Kanal URL'si boş veya null: " + kanal.get("name"));
                return;
            }

            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("kanalUrl", kanalUrl);
            intent.putExtra("referer", referer);
            intent.putExtra("origin", origin);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Kanal açılamadı!", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Kanal açma hatası: " + e.getMessage());
        }
    }
}
