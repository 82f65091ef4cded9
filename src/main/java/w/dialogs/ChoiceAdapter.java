/*
 * Lists strings as single-choice radio buttons in a RecyclerView, with the adapter itself as the
 * click handler of every button. onBindViewHolder checks only the button at selectedIndex and tags
 * each item with its position. onClick reads that tag back as the new selection, rebinds
 * everything and reports the choice to the optional listener.
 */
package w.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources.ViewIds;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

//A RecyclerView Adapter work along with one RadioButton.
public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> implements View.OnClickListener {

    private final List<String> items;

    /**
     * Any value outside 0 to size minus 1, such as -1, leaves no button checked.
     */
    private int selectedIndex;

    private OnItemClickListener listener;

    public ChoiceAdapter(List<String> items, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored in onBindViewHolder, so it stays correct after views are
        // recycled.
        selectedIndex = (int) v.getTag();
        // A full rebind unchecks the previous button and checks the new one.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemClick(v, selectedIndex);
        }
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        holder.radioButton.setChecked(position == selectedIndex);
        holder.radioButton.setText(items.get(position));
        holder.itemView.setTag(position);
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatRadioButton radioButton = (AppCompatRadioButton) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pf_alert_dialog_android_style_radio_button_template, parent, false);
        radioButton.setOnClickListener(this);
        return new ChoiceViewHolder(radioButton);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        public AppCompatRadioButton radioButton;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(ViewIds.radio_button);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
