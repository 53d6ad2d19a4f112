/*
 * Lets the user edit one date-and-time value in a dialog. A DatePicker and a TimePicker take turns
 * on screen, switched by the Alterar button. Both pickers write into dataHoraSelecionada, whose
 * formatted text is shown in txtAlterar. The caller may seed the value through
 * setDataHoraSelecionada before showing the dialog; otherwise onCreate uses the current moment.
 * Confirmar re-reads the date from the DatePicker and closes, Cancelar restores the seeded value,
 * and the caller reads the outcome through getDataSelecionada.
 */
package br.zaldetro.controlmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends Dialog {
	/**
	 * Working value. Each picker listener rebuilds it from its current content, so a time edit
	 * keeps the chosen date and a date edit keeps the chosen time.
	 */
	private Date dataHoraSelecionada;
	/**
	 * Value that Cancelar restores. Only setDataHoraSelecionada assigns it.
	 */
	private Date dataOriginal;
	
	private Button btnAlterar;
	private Button btnConfirmar;
	private Button btnCancelar;
	private TextView txtAlterar;
	private TimePicker tp;
	private DatePicker dp;

	/**
	 * False while the DatePicker is shown. That is the starting state, because bindView hides the
	 * TimePicker.
	 */
	private boolean horarioVisivel;
	
	/**
	 * Preview pattern with two-digit day, month, hour and minute and 24-hour time, so nine past
	 * nine in the evening shows as 21:09.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	private Context context;
	
	private String tituloJanela;
	
	private final String TAG = "Control Mobile[Date Time Picker Dialog]";
	
	public DateTimePickerDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public DateTimePickerDialog(Context context, String nomeJanela) {
		super(context);
		this.context = context;
		this.tituloJanela = nomeJanela;
	}
	
	/**
	 * A null argument becomes the current time. The same instance becomes both the working value
	 * and the value restored on cancel.
	 */
	public void setDataHoraSelecionada(Date data) {
		if(data == null) {
			data = new Date();
		}
		
		this.dataHoraSelecionada = data;
		dataOriginal = data;
	}
	
	public Date getDataSelecionada() {
		return dataHoraSelecionada;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.date_time_picker_dialog);
		this.setTitle(this.tituloJanela);
		
		// Falls back to now when no value was seeded, because bindView formats this value and
		// bindActions reads it.
		if(dataHoraSelecionada == null) {
			dataHoraSelecionada = new Date();
		}
		
		bindView();
		bindActions();
		Log.i(TAG, "Dialog carregado");
	}
	
	private void bindActions() {
		// A single Calendar is shared by both listeners. Each listener first resets it with
		// setTime(dataHoraSelecionada), so fields left from the other picker's edit are
		// overwritten.
		final Calendar cal = Calendar.getInstance();
		cal.setTime(dataHoraSelecionada);
		tp.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(cal.get(Calendar.MINUTE));
		
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Only the hour and minute are replaced. The date, seconds and milliseconds of the
				// working value are kept.
				cal.setTime(dataHoraSelecionada);
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				
				dataHoraSelecionada = cal.getTime();
				txtAlterar.setText(sdf.format(dataHoraSelecionada));
			}
		});
		
		// The DatePicker starts on the date of dataHoraSelecionada taken from cal. Calendar months are 0-based, as
		// DatePicker expects, so March is passed as 2.
		dp.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Day, month and year come from the picker, with the month 0-based as delivered.
				// The time of day is kept from the working value.
				cal.setTime(dataHoraSelecionada);
				cal.set(Calendar.DATE, dayOfMonth);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.YEAR, year);
				
				dataHoraSelecionada = cal.getTime();
				txtAlterar.setText(sdf.format(dataHoraSelecionada));
			}
		});
		
		btnConfirmar.setOnClickListener(new Confirmar());
		btnCancelar.setOnClickListener(new Cancelar());
		btnAlterar.setOnClickListener(new Alterar());
	}
	
	private void bindView() {
		tp = (TimePicker) findViewById(R.id.date_time_picker_hora);
		dp = (DatePicker) findViewById(R.id.date_time_picker_data);
		txtAlterar = (TextView) findViewById(R.id.date_time_picker_texto);
		btnAlterar = (Button) findViewById(R.id.btn_date_time_picker_horario);
		btnConfirmar = (Button) findViewById(R.id.btn_date_time_picker_confirmar);
		btnCancelar = (Button) findViewById(R.id.btn_date_time_picker_cancelar);
		
		tp.setVisibility(View.GONE);
		txtAlterar.setText(sdf.format(dataHoraSelecionada));
	}
	
	private class Confirmar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the date directly from the DatePicker instead of relying on the change
			// listener, then combines it with the time already held in dataHoraSelecionada.
			int dia = dp.getDayOfMonth();
			int mes = dp.getMonth();
			int ano = dp.getYear();
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(dataHoraSelecionada);
			cal.set(Calendar.DATE, dia);
			cal.set(Calendar.MONTH, mes);
			cal.set(Calendar.YEAR, ano);
			
			dataHoraSelecionada = cal.getTime();
			
			dismiss();
		}
		
	}
	
	private class Cancelar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Drops every picker edit by returning to the value saved by setDataHoraSelecionada.
			dataHoraSelecionada = dataOriginal;
			dismiss();
		}
		
	}
	
	private class Alterar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Swaps which picker is visible and labels the button with the other mode. For
			// example, while the TimePicker shows, the button reads the data string.
			if(horarioVisivel) {
				dp.setVisibility(View.VISIBLE);
				tp.setVisibility(View.GONE);
				horarioVisivel = false;
				btnAlterar.setText(context.getText(R.string.horario));
			} else {
				dp.setVisibility(View.GONE);
				tp.setVisibility(View.VISIBLE);
				horarioVisivel = true;
				btnAlterar.setText(context.getText(R.string.data));
			}
			// Refreshes the preview on every toggle so it matches the working value.
			txtAlterar.setText(sdf.format(dataHoraSelecionada));
		}
	}
}
