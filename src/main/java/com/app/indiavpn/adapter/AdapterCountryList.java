/*
 * Fills RecyclerView rows from a list of CountryBean entries, showing a flag, a name, a three-bar
 * signal meter, a paid badge and a highlight for the row whose server is connected. Each bind
 * reads the stored user type and selected server from MySharedPreferencesData and the live VPN
 * state from VpnStatus. A row therefore shows changes to those values only after it is bound
 * again. Taps go to the onCountrySelected callback with the country name and the row position.
 */
package com.app.indiavpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.indiavpn.R;
import com.app.indiavpn.interfaces.onCountrySelected;
import com.app.indiavpn.model.CountryBean;
import com.app.indiavpn.utils.MySharedPreferencesData;
import com.bumptech.glide.Glide;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;

public class AdapterCountryList extends RecyclerView.Adapter<AdapterCountryList.ViewHolder> {

    private Context context;
    /**
     * The constructor swaps this empty list for the caller's list by reference, so later changes
     * to that list show only once the adapter is told to rebind.
     */
    private List<CountryBean> countryBeanList = new ArrayList<>();
    private MySharedPreferencesData mySharedPreferencesData;
    private onCountrySelected serverSelected;

    public AdapterCountryList(Context context, List<CountryBean> countryBeanList, onCountrySelected serverSelected) {
        this.context = context;
        this.countryBeanList = countryBeanList;
        mySharedPreferencesData = new MySharedPreferencesData(context);
        this.serverSelected = serverSelected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the row root's layout_* attributes are not applied against the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_country_server, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final CountryBean countryBean = countryBeanList.get(position);

        holder.txtCountry.setText(countryBean.getCountry());

        Glide.with(context).load(countryBean.getCountry_flag()).into(holder.imgFlag);

        // Only the final row drops its divider; with five items, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE.
        if (position == countryBeanList.size() - 1) {
            holder.viewBottom.setVisibility(View.GONE);
        } else {
            holder.viewBottom.setVisibility(View.VISIBLE);
        }

        // Set network signals
        if (countryBean.getSignalQuality() == 0) {
            holder.imgSignalOne.setImageResource(R.drawable.ic_disable_network);
            holder.imgSignalTwo.setImageResource(R.drawable.ic_disable_network);
            holder.imgSignalThree.setImageResource(R.drawable.ic_disable_network);
        } else if (countryBean.getSignalQuality() == 1) {
            holder.imgSignalOne.setImageResource(R.drawable.ic_signal_one);
            holder.imgSignalTwo.setImageResource(R.drawable.ic_disable_network);
            holder.imgSignalThree.setImageResource(R.drawable.ic_disable_network);
        } else if (countryBean.getSignalQuality() == 2) {
            holder.imgSignalOne.setImageResource(R.drawable.ic_signal_one);
            holder.imgSignalTwo.setImageResource(R.drawable.ic_signal_two);
            holder.imgSignalThree.setImageResource(R.drawable.ic_disable_network);
        } else if (countryBean.getSignalQuality() == 3) {
            holder.imgSignalOne.setImageResource(R.drawable.ic_signal_one);
            holder.imgSignalTwo.setImageResource(R.drawable.ic_signal_two);
            holder.imgSignalThree.setImageResource(R.drawable.ic_signal_three);
        }

        // A free user sees the badge on paid servers and a blank of the same size on free ones
        // (INVISIBLE keeps the space). For any other user type the badge is GONE and takes no
        // space.
        if ("free".equalsIgnoreCase(mySharedPreferencesData.getUserType()) && countryBean.getFree_paid().equalsIgnoreCase("paid")) {
            holder.imgPaidSign.setVisibility(View.VISIBLE);
        } else if ("free".equalsIgnoreCase(mySharedPreferencesData.getUserType()) && countryBean.getFree_paid().equalsIgnoreCase("free")) {
            holder.imgPaidSign.setVisibility(View.INVISIBLE);
        } else {
            holder.imgPaidSign.setVisibility(View.GONE);
        }

        // The connected look needs the stored country name and stored type to match this row,
        // ignoring case, and the VPN to be active. If any of these calls throws, for instance
        // because a stored value is null, the catch gives the plain look instead, so the row never
        // keeps a highlight from its last binding.
        try {

            if (mySharedPreferencesData.getSelectedServerCountryName().equalsIgnoreCase(countryBean.getCountry())
                    && mySharedPreferencesData.getSelectedCountryType().equalsIgnoreCase(countryBean.getFree_paid())
                    && VpnStatus.isVPNActiveLatest()) {
                holder.relMain.setBackgroundColor(ContextCompat.getColor(context, R.color.grayColor));
                holder.txtCountry.setTypeface(ResourcesCompat.getFont(context, R.font.whitney_semibold_bas));
                holder.imgConnectedSign.setVisibility(View.VISIBLE);
            } else {
                holder.relMain.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteColor));
                holder.txtCountry.setTypeface(ResourcesCompat.getFont(context, R.font.whitney_medium));
                holder.imgConnectedSign.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.relMain.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteColor));
            holder.txtCountry.setTypeface(ResourcesCompat.getFont(context, R.font.whitney_medium));
            holder.imgConnectedSign.setVisibility(View.GONE);
        }

        // The listener keeps the position from this bind, so the callback gets that index even if
        // items have moved since without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverSelected.onCountrySelect(countryBean.getCountry(), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return countryBeanList.size();
    }

    /**
     * Looks up each child view once when a row is inflated, so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relMain;
        ImageView imgFlag;
        ImageView imgSignalOne;
        ImageView imgSignalTwo;
        ImageView imgSignalThree;
        ImageView imgConnectedSign;
        TextView txtConnectedLocation;
        ImageView imgPaidSign;
        View viewBottom;
        TextView txtCountry;

        ViewHolder(View view) {
            super(view);
            relMain = view.findViewById(R.id.relMain);
            imgFlag = view.findViewById(R.id.imgFlag);
            imgSignalOne = view.findViewById(R.id.imgSignalOne);
            imgSignalTwo = view.findViewById(R.id.imgSignalTwo);
            imgSignalThree = view.findViewById(R.id.imgSignalThree);
            imgConnectedSign = view.findViewById(R.id.imgConnectedSign);
            txtConnectedLocation = view.findViewById(R.id.txtConnectedLocation);
            imgPaidSign = view.findViewById(R.id.imgPaidSign);
            viewBottom = view.findViewById(R.id.viewBottom);
            txtCountry = view.findViewById(R.id.txtCountry);
        }
    }
}
