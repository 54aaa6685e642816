package com.sysanor.max.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysanor.max.R;
import com.sysanor.max.models.DirectionsInfoModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Backs a list or spinner of route instructions. Each row shows the step number in bold red, the
 * instruction text parsed as HTML, and an icon for the step's maneuver. Text comes from the list
 * given to the constructor. The maneuver name for the same position comes from the
 * DirectionsInfoModel singleton, so the two must stay aligned, with a maneuver entry for every
 * instruction. Both getView and getDropDownView build rows through getCustomView, which reuses
 * recycled rows through a ViewHolder kept in each row's tag.
 */
public class InstructionsAdapter extends BaseAdapter {
    /**
     * Held as given, so what getCount and getView see follows that list.
     */
    private List<String> instuctionList;
    private final LayoutInflater inflater;

    @Override
    public int getCount() {
        return instuctionList.size();
    }

    @Override
    public String getItem(int pos) {
        return instuctionList.get(pos);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    public InstructionsAdapter(List<String> instuctionList, Context context) {
        this.instuctionList = instuctionList;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Drop-down rows are built the same way as normal rows, so a spinner's open list looks like
     * its closed view.
     */
    @Override
    public View getDropDownView(final int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView,
                              ViewGroup parent) {
        ViewHolder viewHolder;

        // New rows are inflated once and their child views are cached in a ViewHolder stored as
        // the tag. Recycled rows read that holder back instead of searching the view tree again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_instruction_item, parent, false);
            viewHolder = new ViewHolder();
            if (convertView != null) {
                viewHolder.tvInstruction = (TextView) convertView.findViewById(R.id.tv_instruction);
                viewHolder.imgManeuver = (ImageView) convertView.findViewById(R.id.ic_maneuver);
                convertView.setTag(viewHolder);
            }

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Numbering is 1-based, so position 0 shows a red bold "1." before its text. Markup inside
        // the instruction text is rendered as well.
        viewHolder.tvInstruction.setText(Html.fromHtml("<strong><font color=red>" + (position + 1) + "</font></strong>. " + instuctionList.get(position)));

        // Looked up by the same position as the text, so the maneuver list must have an entry at
        // this index.
        String strManeuver = DirectionsInfoModel.getInstance().getManeuver().get(position);

        // A recycled row may show an earlier step's icon, so it is hidden until a match is found.
        viewHolder.imgManeuver.setVisibility(View.INVISIBLE);
        // Null, empty or whitespace-only names are skipped, which also keeps the string switch
        // below from ever seeing null.
        if (StringUtils.isNotBlank(strManeuver)) {
            int resID = 0;
            // Names not listed leave resID at 0, and the image stays hidden.
            switch (strManeuver) {
                case "turn-sharp-left":
                    resID = R.drawable.ic_mavenuer_turn_sharp_left;
                    break;
                case "uturn-right":
                    resID = R.drawable.ic_mavenuer_uturn_right;
                    break;
                case "turn-slight-right":
                    resID = R.drawable.ic_mavenuer_turn_slight_right;
                    break;
                case "merge":
                    resID = R.drawable.ic_mavenuer_merge;
                    break;
                case "roundabout-left":
                    resID = R.drawable.ic_mavenuer_roundabout_left;
                    break;
                case "roundabout-right":
                    resID = R.drawable.ic_mavenuer_roundabout_right;
                    break;
                case "uturn-left":
                    resID = R.drawable.ic_mavenuer_uturn_left;
                    break;
                case "turn-slight-left":
                    resID = R.drawable.ic_mavenuer_turn_slight_left;
                    break;
                case "turn-left":
                    resID = R.drawable.ic_mavenuer_turn_left;
                    break;
                case "ramp-right":
                    resID = R.drawable.ic_mavenuer_ramp_right;
                    break;
                case "turn-right":
                    resID = R.drawable.ic_mavenuer_turn_right;
                    break;
                case "fork-right":
                    resID = R.drawable.ic_mavenuer_fork_right;
                    break;
                case "straight":
                    resID = R.drawable.ic_mavenuer_straight;
                    break;
                case "fork-left":
                    resID = R.drawable.ic_mavenuer_fork_left;
                    break;
                case "ferry-train":
                    resID = R.drawable.ic_mavenuer_ferry_train;
                    break;
                case "turn-sharp-right":
                    resID = R.drawable.ic_mavenuer_turn_sharp_right;
                    break;
                case "ramp-left":
                    resID = R.drawable.ic_mavenuer_ramp_right;
                    break;
                case "ferry":
                    resID = R.drawable.ic_mavenuer_ferry;
                    break;
                case "keep-left":
                    resID = R.drawable.ic_mavenuer_keep_left;
                    break;
                case "keep-right":
                    resID = R.drawable.ic_mavenuer_keep_right;
                    break;
            }

            // Only a matched name makes the icon visible with its drawable.
            if (resID != 0) {
                viewHolder.imgManeuver.setImageResource(resID);
                viewHolder.imgManeuver.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Static, so a cached holder keeps no reference to the adapter; one holder serves a row view
     * for as long as that view is recycled.
     */
    static class ViewHolder {
        public TextView tvInstruction;
        public ImageView imgManeuver;
    }
}
