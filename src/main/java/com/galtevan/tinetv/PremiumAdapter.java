/*
 * Backs a list of channel cards from string maps, one map per item, read through the keys title,
 * group, thumb, media_url, referer, origin and userAgent. getView recycles card views through a
 * ViewHolder, fills their text and thumbnail, and picks either a focus-highlight style or a plain
 * touch style from MainActivity.isTV. A click goes through a one-second cooldown shared by all
 * cards, then openPlayer starts PlayerActivity with the item's stream URL and header values. The
 * adapter keeps the caller's list itself, so updateData changes that same list in place.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class PremiumAdapter extends BaseAdapter {
    private static final String TAG = "PremiumAdapter";
    private static final int CARD_BACKGROUND_NORMAL = Color.parseColor("#2F333A");
    private static final int CARD_BACKGROUND_FOCUSED = Color.parseColor("#4CAF50"); // Yeşil
    private static final int TEXT_COLOR_NORMAL = Color.parseColor("#E0E0E0"); // Açık gri
    private static final int TEXT_COLOR_FOCUSED = Color.parseColor("#FFFFFF"); // Beyaz
    /**
     * Milliseconds during which further clicks on any card are ignored after one is accepted.
     */
    private static final long CLICK_COOLDOWN = 1000; // 1 saniye
    private Context context;
    /**
     * This is the caller's list, not a copy, so updateData also changes the list the caller holds.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Bound to the main looper, so the cooldown reset runs on the UI thread that also reads
     * isClickEnabled in click handlers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One flag for the whole adapter, so an accepted click on any card blocks every card until the
     * cooldown ends.
     */
    private boolean isClickEnabled = true;

    // Constructor
    public PremiumAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    // Veriyi güncellemek için metot
    public void updateData(ArrayList<HashMap<String, String>> newData) {
        // Passing the adapter's own list as newData empties it, because clear runs before addAll
        // copies anything.
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged(); // Listeyi yeniler
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so an ID names whatever item sits at that index after
        // updateData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_card, parent, false);

            holder = new ViewHolder();
            // The root of item_card must be a CardView, or this cast throws.
            holder.cardView = (CardView) convertView;
            holder.imgThumb = convertView.findViewById(R.id.imgThumb);
            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            holder.txtGroup = convertView.findViewById(R.id.txtGroup);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HashMap<String, String> map = data.get(position);
        holder.txtTitle.setText(map.get("title"));
        // Resets the colour because a recycled view may still show the focused colour from the
        // item it displayed before.
        holder.txtTitle.setTextColor(TEXT_COLOR_NORMAL);

        String group = map.get("group");
        if (group != null && !group.isEmpty()) {
            holder.txtGroup.setText(group);
            holder.txtGroup.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared and the view hidden, so a recycled card shows no stale group and
            // leaves no empty gap.
            holder.txtGroup.setText("");
            holder.txtGroup.setVisibility(View.GONE);
        }

        String imgURL = map.get("thumb");
        if (imgURL != null && !imgURL.isEmpty()) {
            // The same icon serves while loading and after a failed load, so a card never shows an
            // empty image.
            Picasso.get()
                    .load(imgURL)
                    .placeholder(R.drawable.ic_tv) // Varsayılan yükleme ikonu
                    .error(R.drawable.ic_tv) // Hata durumunda varsayılan ikon
                    .into(holder.imgThumb);
        } else {
            // A null or empty thumb shows the ic_tv icon with no network request, and cancels a
            // request still pending for the item this view showed before.
            Picasso.get().cancelRequest(holder.imgThumb);
            holder.imgThumb.setImageResource(R.drawable.ic_tv);
        }

        // Checked on every bind, so each card's style follows the current mode.
        boolean isTVModeEnabled = MainActivity.isTV(context);

        // Her card için focusable özelliğini açık yapıyoruz
        holder.cardView.setFocusable(true);
        holder.cardView.setFocusableInTouchMode(true); // Dokunmatik ve kontrolcü için
        holder.cardView.setClickable(true); // Tıklanabilir olduğundan emin ol

        if (isTVModeEnabled) {
            // The listener is replaced on each bind and captures this holder, so it styles the
            // card currently bound. Focus enlarges the card by 5% and raises its elevation from 8
            // to 16.
            holder.cardView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    holder.cardView.setCardBackgroundColor(CARD_BACKGROUND_FOCUSED);
                    holder.cardView.setCardElevation(16f);
                    holder.cardView.setScaleX(1.05f);
                    holder.cardView.setScaleY(1.05f);
                    holder.txtTitle.setTextColor(TEXT_COLOR_FOCUSED);
                    holder.txtGroup.setTextColor(TEXT_COLOR_FOCUSED);
                } else {
                    holder.cardView.setCardBackgroundColor(CARD_BACKGROUND_NORMAL);
                    holder.cardView.setCardElevation(8f);
                    holder.cardView.setScaleX(1.0f);
                    holder.cardView.setScaleY(1.0f);
                    holder.txtTitle.setTextColor(TEXT_COLOR_NORMAL);
                    holder.txtGroup.setTextColor(TEXT_COLOR_NORMAL);
                }
            });

            // Başlangıçta normal stil uygula
            holder.cardView.setCardBackgroundColor(CARD_BACKGROUND_NORMAL);
            holder.cardView.setCardElevation(8f);
        } else {
            // Dokunmatik cihazlar için stil
            holder.cardView.setOnFocusChangeListener(null); // Focus listener'ı kaldır
            // Touch mode turns off the focusability enabled just above, so cards on touch devices
            // never take focus and never show the focus style.
            holder.cardView.setFocusable(false);
            holder.cardView.setFocusableInTouchMode(false);
            holder.cardView.setCardBackgroundColor(CARD_BACKGROUND_NORMAL); // Sabit arkaplan
            holder.cardView.setCardElevation(8f);
        }

        // Tıklama işlemi için OnClickListener
        holder.cardView.setOnClickListener(v -> {
            // Example: a click at 0 ms is accepted, another at 500 ms is ignored, and one at 1000
            // ms or later is accepted once the posted reset has run.
            if (isClickEnabled) {
                disableClickTemporarily();
                // incrementClickCount runs after openPlayer even when openPlayer returned early
                // for a missing URL or caught an exception.
                openPlayer(position);
                // PremiumSporActivity içindeki tıklama sayısını artır
                if (context instanceof PremiumSporActivity) {
                    ((PremiumSporActivity) context).incrementClickCount();
                }
            }
        });

        return convertView;
    }

    // Tıklamayı geçici olarak devre dışı bırak
    private void disableClickTemporarily() {
        isClickEnabled = false;
        // The reset is posted without a token and is never cancelled, so it runs even if the
        // adapter is no longer in use.
        handler.postDelayed(() -> isClickEnabled = true, CLICK_COOLDOWN);
    }

    // Kanal açmak için ortak metot
    public void openPlayer(int position) {
        // Any exception, including an out-of-range position or a failed startActivity, ends in the
        // log entry and toast below instead of propagating.
        try {
            HashMap<String, String> map = data.get(position);

            String kanalUrl = map.get("media_url");
            // A null or empty URL stops the launch; the log falls back to a fixed label when the
            // title is also missing.
            if (kanalUrl == null || kanalUrl.isEmpty()) {
                Toast.makeText(context, "Geçersiz kanal URL’si!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Kanal URL'si boş veya null: " + (map.get("title") != null ? map.get("title") : "Bilinmeyen Başlık"));
                return;
            }

            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("kanalUrl", kanalUrl);
            // Absent fields become empty strings, and userAgent gets a fixed default, so
            // PlayerActivity always receives all five extras as non-null strings.
            intent.putExtra("referer", map.get("referer") != null ? map.get("referer") : "");
            intent.putExtra("origin", map.get("origin") != null ? map.get("origin") : "");
            intent.putExtra("userAgent", map.get("userAgent") != null ? map.get("userAgent") : "Mozilla/5.0 (Android)");
            intent.putExtra("group", map.get("group") != null ? map.get("group") : "");

            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Kanal açılırken hata oluştu: " + e.getMessage(), e);
            Toast.makeText(context, "Kanal açılamadı! Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the view lookups so findViewById runs once per inflated card, not on every bind.
     */
    private static class ViewHolder {
        CardView cardView;
        ImageView imgThumb;
        TextView txtTitle;
        TextView txtGroup;
    }
}
