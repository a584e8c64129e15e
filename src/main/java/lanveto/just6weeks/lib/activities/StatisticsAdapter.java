/*
 * Binds each training record of the list it was built with to a row, inflating a row only when the
 * list has none to reuse. Date and day text come from Utils and the sets text is shown as stored.
 * mDeleteMode is read only while a row is bound, so rows already on screen change only when
 * getView runs for them again.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.TrainingRecord;
import lanveto.just6weeks.lib.logic.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per record: date, week and day, sets. The delete icon shows only in delete mode, and
 * the first row has no divider above it.
 */
public class StatisticsAdapter extends ArrayAdapter<TrainingRecord> {

	/**
	 * False until setDeleteMode(true), so the delete icons start hidden.
	 */
	private boolean mDeleteMode;

	public StatisticsAdapter(Context context, ArrayList<TrainingRecord> records) {
		super(context, R.layout.training_record_item, records);
	}

	public void setDeleteMode(boolean deleteMode) {
		mDeleteMode = deleteMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Passing the parent with false takes its layout params without attaching the row,
			// which the list does itself.
			view = LayoutInflater.from(getContext()).inflate(R.layout.training_record_item, parent, false);
		}
		TrainingRecord record = getItem(position);
		((TextView) view.findViewById(R.id.textViewDate)).setText(
				Utils.getStringFromDate(getContext(), record.getDate()));
		((TextView) view.findViewById(R.id.textViewDay)).setText(
				Utils.getWeekNDayString(getContext(), record.getDay()));
		((TextView) view.findViewById(R.id.textViewSets)).setText(record.getSets());
		// Rows are reused, so this and the divider below are set on every bind. Otherwise a row
		// last bound at position 0 would keep its divider hidden at another position.
		view.findViewById(R.id.imageDelete).setVisibility(mDeleteMode ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.topDivider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		return view;
	}
}
