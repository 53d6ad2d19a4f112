/*
 * Shows a 24-hour TimePickerDialog whose result goes to a questionnaire item fragment chosen by
 * this dialog's tag. The picker starts at the preset hour and minute, or at the current time.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.zaldetro.controlmobile.fragment.questionario.DataHoraItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.HoraItemFragment;

import java.util.Calendar;

public class HoraDialogFragment extends DialogFragment {

    private int hora;
    private int minuto;

    @Override
    public TimePickerDialog onCreateDialog(Bundle savedInstanceState) {
        TimePickerDialog dialogo = null;

        TimePickerDialog.OnTimeSetListener onTimeSetListener = null;
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // The tag is ";hora;" or ";datahora;" followed by the item fragment's own tag. That
        // fragment is cast to the listener, and any other tag leaves the listener null.
        if(this.getTag().startsWith(";hora;")){
            onTimeSetListener = (HoraItemFragment) fm.findFragmentByTag(
                    this.getTag().replace(";hora;", "")
            );
        }else if(this.getTag().startsWith(";datahora;")){
            onTimeSetListener = (DataHoraItemFragment)	fm.findFragmentByTag(
                    this.getTag().replace(";datahora;", "")
            );
        }
        // A preset of 00:00 counts as unset, so the picker opens at the current time instead.
        if(hora == 0 && minuto == 0){
            final Calendar c = Calendar.getInstance();
            hora = c.get(Calendar.HOUR_OF_DAY);
            minuto = c.get(Calendar.MINUTE);
        }
        dialogo = new TimePickerDialog(
                getActivity(),
                onTimeSetListener,
                hora,
                minuto,
                true
        );
        return dialogo;
    }

    public int getHora() {
        return hora;
    }

    public void setHora(int hora) {
        this.hora = hora;
    }

    public int getMinuto() {
        return minuto;
    }

    public void setMinuto(int minuto) {
        this.minuto = minuto;
    }
}
