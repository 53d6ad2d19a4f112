package br.zaldetro.controlmobile.fragment;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

/**
 * Date picker dialog whose listener is chosen from the fragment tag. A zero day means no date was
 * set yet.
 */
public class DataDialogFragment extends DialogFragment {

	private int dia;
	private int mes;
	private int ano;
	
	/**
	 * Cria o Dialogs do campo Data, ou seja, apresenta o DatePicker   
	 * @Return DatePickerDialog - Dialogs para apresentar o  DatePicker
	 * */
	@Override
	public DatePickerDialog onCreateDialog(Bundle savedInstanceState) {
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		
		OnDateSetListener dateSetListener = null;
		
		// A tag of ";data;" or ";datahora;" followed by a fragment tag makes that fragment the
		// listener. Any other tag requires the activity to implement OnDateSetListener, or the
		// cast throws ClassCastException.
		if ( getTag().startsWith( ";data;" ) ) {
			dateSetListener = (OnDateSetListener) fragmentManager.findFragmentByTag( getTag().replace( ";data;", "" ) );
		}
		else if ( getTag().startsWith( ";datahora;" ) ) {
			dateSetListener = (OnDateSetListener) fragmentManager.findFragmentByTag( getTag().replace( ";datahora;", "" ) );
		}
		else {
			dateSetListener = (OnDateSetListener) getActivity();
		}
		
        // A zero day means nothing was set through the setters, so today's date is used.
        if(dia == 0){
        	Calendar c = Calendar.getInstance();
	           
	        ano  = c.get( Calendar.YEAR );
	        mes = c.get( Calendar.MONTH );
	        dia  = c.get( Calendar.DAY_OF_MONTH );
        }
        
		// Cria um novo DatepickerDialogs
		DatePickerDialog datePickerDialog = new DatePickerDialog( getActivity(), dateSetListener, ano, mes, dia );
		
		return datePickerDialog;
	}
	public int getDia() {
		return dia;
	}

	public void setDia(int dia) {
		this.dia = dia;
	}

	public int getMes() {
		return mes;
	}

	public void setMes(int mes) {
		this.mes = mes;
	}

	public int getAno() {
		return ano;
	}

	public void setAno(int ano) {
		this.ano = ano;
	}
}
