/*
 * Binds a list of points of sale to rows showing a name, a CNPJ and an address line, with a switch
 * choosing which of two names is shown.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.PdvVO;

import java.util.ArrayList;
import java.util.List;

public class PdvAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private List<PdvVO> lista = null;
	/**
	 * When true, rows show getRazaoSocial, otherwise getNomeFantasia; it is read on each bind, so
	 * it changes only rows drawn after it is set.
	 */
	private boolean mostraRazaoSocial;

	public PdvAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (lista != null ? lista.size() : 0);
	}

	@Override
	public PdvVO getItem(int position) {
		return (lista != null ? lista.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_pdv, null);

			holder = new ViewHolder();
			holder.txtDescricao = (TextView) convertView.findViewById(R.id.adapter_pdv_txt_nome_pdv);
			holder.txtCnpj = (TextView) convertView.findViewById(R.id.adapter_pdv_txt_cnpj_pdv);
			holder.txtEndereco = (TextView) convertView.findViewById(R.id.adapter_pdv_txt_endereco);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PdvVO p = getItem(position);

		if (mostraRazaoSocial)
			holder.txtDescricao.setText(p.getRazaoSocial());
		else
			holder.txtDescricao.setText(p.getNomeFantasia());

		holder.txtCnpj.setText(p.getCnpj());
		// Street and number are joined with one space, so "Rua A" and "10" become "Rua A 10".
		holder.txtEndereco.setText(p.getEndereco() + " " + p.getNumero());

		return convertView;
	}
	
	public void setMostraRazaoSocial(boolean mostraRazaoSocial) {
		this.mostraRazaoSocial = mostraRazaoSocial;
	}

	public List<PdvVO> getLista() {
		return lista;
	}

	/**
	 * Copies the given list into a new ArrayList, so later changes to the caller's list don't show
	 * until setLista is called again; a null argument throws NullPointerException from addAll.
	 */
	public void setLista(List<PdvVO> lista) {
		List<PdvVO> novaLista = new ArrayList<>();
		novaLista.addAll(lista);
		
		this.lista = novaLista;
	}

	static class ViewHolder {

		TextView txtDescricao;
		TextView txtCnpj;
		TextView txtEndereco;
	}

}
