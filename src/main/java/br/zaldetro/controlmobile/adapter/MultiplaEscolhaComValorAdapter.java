/*
 * Shows a list of choices as checkable rows, where each checked row also reveals a label and an
 * input field for a value tied to that choice. The three arrays are indexed by row position and
 * held by reference, so toggles and typed values land directly in the caller's escolhasSelected
 * and valores. getView binds a row from those arrays, a click listener flips the selection and
 * redraws the row, and a text watcher copies typed text back into valores.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zaldetro.vo.R;

public class MultiplaEscolhaComValorAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	
	/**
	 * valores and escolhasSelected must be at least as long as escolhas, because getCount takes
	 * its size from escolhas alone and every row indexes the other two arrays by position.
	 */
	private String[] escolhas = null;
	private String[] valores = null;
	
	private boolean[] escolhasSelected = null;
	
	private String descricaoValor = null;
	private String tipoValor = null;
	private boolean obrigatorioValor = false;
	
	public MultiplaEscolhaComValorAdapter(Context context, String[] escolhas, String[] valores, boolean[] escolhasSelected,
			String descricaoValor, String tipoValor, boolean obrigatorioValor) {
		this.mInflater = LayoutInflater.from(context);
		this.escolhas = escolhas;
		this.valores = valores;
		this.escolhasSelected = escolhasSelected;
		
		this.descricaoValor = descricaoValor;
		this.tipoValor = tipoValor;
		this.obrigatorioValor = obrigatorioValor;
	}
	
	@Override
	public int getCount() {
		return (escolhas != null ? escolhas.length : 0); 
	}

	@Override
	public String getItem(int position) {
		return (escolhas != null ? escolhas[position] : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;

		// Reused rows keep their ViewHolder in the tag, so the lookups by id happen only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_multipla_escolha_com_valor, null);
			
			holder = new ViewHolder();
			
			holder.chkEscolha = (CheckedTextView) convertView.findViewById(R.id.me_com_valor_chk);
			holder.txtValor = (TextView) convertView.findViewById(R.id.me_com_valor_txt);
			holder.edtValor = (EditText) convertView.findViewById(R.id.me_com_valor_edt);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CheckedTextView chkEscolha = holder.chkEscolha;
		final TextView txtValor = holder.txtValor;
		final EditText edtValor = holder.edtValor;

		// The row position is stored as the checkbox's view id so the click listener and text
		// watcher, which outlive this call, can find which array slot the row currently shows;
		// rebinding a recycled row overwrites it.
		chkEscolha.setId(position);
		chkEscolha.setText(getItem(position));
		chkEscolha.setChecked(escolhasSelected[position]);
		
		if (escolhasSelected[position]) {
			((View)chkEscolha.getParent()).setBackgroundColor(Color.parseColor("#e3eaed"));
			
			txtValor.setText(descricaoValor);
			if (obrigatorioValor) {
				txtValor.setCompoundDrawablePadding(5);
				txtValor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_pq, 0, 0, 0);
			}
			
			// Only TXT (text with capitalised sentences), NUMI (digits only) and NUMF (digits with
			// a decimal point) change the input type; any other value leaves the field's current
			// type.
			if (tipoValor.equals("TXT")) 
				edtValor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			else if (tipoValor.equals("NUMI")) 
				edtValor.setInputType(InputType.TYPE_CLASS_NUMBER);
			else if (tipoValor.equals("NUMF")) 
				edtValor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				
			txtValor.setVisibility(View.VISIBLE);
			edtValor.setVisibility(View.VISIBLE);
		} else {
			((View)chkEscolha.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));
			txtValor.setVisibility(View.GONE);
			edtValor.setVisibility(View.GONE);
		}
		
		if (valores[position] != null)
			edtValor.setText(valores[position]);
		else 
			edtValor.setText("");
		
		chkEscolha.setOnClickListener(new CheckedTextView.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggles the slot named by the view id, so a row bound to position 3 flips
				// escolhasSelected[3]; the rest repeats getView's checked or unchecked drawing on
				// this row's own views.
				escolhasSelected[v.getId()] = !escolhasSelected[v.getId()];
				
				((CheckedTextView)v).setChecked(escolhasSelected[v.getId()]);
				
				if (escolhasSelected[v.getId()]) {
					((View)v.getParent()).setBackgroundColor(Color.parseColor("#e3eaed"));
					
					txtValor.setText(descricaoValor);
					if (obrigatorioValor) {
						txtValor.setCompoundDrawablePadding(5);
						txtValor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_pq, 0, 0, 0);
					}
					
					if (tipoValor.equals("TXT")) 
						edtValor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					else if (tipoValor.equals("NUMI")) 
						edtValor.setInputType(InputType.TYPE_CLASS_NUMBER);
					else if (tipoValor.equals("NUMF")) 
						edtValor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						
					txtValor.setVisibility(View.VISIBLE);
					edtValor.setVisibility(View.VISIBLE);
				} else {
					((View)v.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));
					txtValor.setVisibility(View.GONE);
					edtValor.setVisibility(View.GONE);
				}
				
				if (valores[v.getId()] != null)
					edtValor.setText(valores[v.getId()]);
				else 
					edtValor.setText("");
			}
		});
		
		// Removing the previous watcher before adding a new one keeps a recycled field to a single
		// watcher, so typing writes only to the slot of the position it now shows.
		if (holder.watcher != null)
			edtValor.removeTextChangedListener(holder.watcher);
		
		holder.watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Empty text is stored as null, so clearing the field removes the value from
				// valores.
				if (s.toString().length() > 0) {
					valores[chkEscolha.getId()] = s.toString();
				} else {
					valores[chkEscolha.getId()] = null;
				}
			}
		};
		edtValor.addTextChangedListener(holder.watcher);
		
		return convertView;
	}
	
	static class ViewHolder {

		CheckedTextView chkEscolha = null;
		TextView txtValor = null;
		EditText edtValor = null;
		TextWatcher watcher = null;
		
	}
}
