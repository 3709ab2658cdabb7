/*
 * Opens date, time or list pickers and writes the choice into the given EditText as text. The date
 * and time pickers start at the current moment and pad each part to two digits through
 * StaticUtils.GetFormater. The list picker writes the chosen item as given.
 */
package lvz.cwisclient.funcpublics;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

import lvz.cwisclient.funcglobals.StaticUtils;

/**
 * 通过对话框输入日期、时间或从列表中选择，结果写入EditText
 */
public class InputFromDialog {

	// 选择日期，写入格式为yyyy-MM-dd
	public static void ShowDateDialog(Context context, final EditText edit) {
		// Calendar supplies only the starting date; the EditText is set only when the user
		// confirms.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear counts from 0, hence the +1: picker month 2 with day 5 is written as
				// year-03-05.
				edit.setText(year + "-" + StaticUtils.GetFormater(monthOfYear + 1)
						+ "-" + StaticUtils.GetFormater(dayOfMonth));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	// 选择时间，写入格式为HH:mm
	public static void ShowTimeDialog(Context context, final EditText edit) {
		Calendar c = Calendar.getInstance();
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// In 24-hour mode (the true flag) hourOfDay runs from 0 to 23; 9 hours and 5
				// minutes are written as "09:05".
				edit.setText(StaticUtils.GetFormater(hourOfDay) + ":"
						+ StaticUtils.GetFormater(minute));
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}

	// 从列表中选择一项，把该项的文本写入EditText；items为null时不显示
	public static void ShowXmlDialogText(Context context, final EditText edit,
			final String[] items) {
		if (items == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item in items.
				edit.setText(items[which]);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
