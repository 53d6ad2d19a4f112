/*
 * Loads one company's users into a multiple-check list, pre-checks those whose ids arrive in the
 * arguments, and on confirm writes the checked users back to the caller's list and button label.
 * onCreateView builds the list from the DAOs and restores the initial checks. onClick reads the
 * checks from the same ListView, so listaUsuario must stay in the order the adapter shows. When
 * the dialog has lost its plain references, onClick takes them from the MensagemEnviarFragment
 * found by its tag.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.DestinatarioAdapter;
import br.zaldetro.controlmobile.dao.EmpresaDAO;
import br.zaldetro.controlmobile.dao.UsuarioAparelhoDAO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.UsuarioAparelhoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lists the company's users so recipients can be checked. Confirming replaces the
 * contents of the list given to newInstance with the checked users and updates the caller's button label.
 */
public class DestinatarioFragment extends DialogFragment implements View.OnClickListener {


    /**
     * Backs the adapter: index i here is ListView position i, which both the preselection loop and
     * onClick rely on.
     */
    private final ArrayList<UsuarioAparelhoVO> listaUsuario = new ArrayList<>();
    /**
     * Positions recorded at the last confirm, written out in onSaveInstanceState.
     */
    private final ArrayList<Integer> listaPosicaoSelected = new ArrayList<>();
    private ListView listView;
    private TextView semDestinatarios;
    private Button btnDestinatarios;
    private List<UsuarioAparelhoVO> listaUsuarioSelected;
    private UsuarioAparelhoDAO usuarioAparelhoDAO;


    /**
     * The button and list are kept as plain references, not in the Bundle; a dialog recreated by
     * the system takes them again from the message screen. The empty arguments
     * Bundle must get "idEmpresa" and, optionally, "idsUsuarioSelected" before the dialog is
     * shown.
     */
    public static DestinatarioFragment newInstance(Button btnDestinatarios, List<UsuarioAparelhoVO> listaUsuarioSelected) {
        DestinatarioFragment fragment = new DestinatarioFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.btnDestinatarios = btnDestinatarios;
        fragment.listaUsuarioSelected = listaUsuarioSelected;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Destinatários");

        // getInt returns 0 when the key was never put, so the arguments must carry the company id
        // before the dialog is shown.
        Integer idEmpresa = getArguments().getInt("idEmpresa");
        usuarioAparelhoDAO = new UsuarioAparelhoDAO(getActivity());

        EmpresaVO empresaVO = new EmpresaDAO(getActivity()).buscarEmpresaPorId(idEmpresa);
        List<UsuarioAparelhoVO> lista = usuarioAparelhoDAO.listaTodosUsuariosEmpresa(empresaVO);

        // Cleared first so a second onCreateView on the same instance does not append the
        // company's users again.
        listaUsuario.clear();
        listaUsuario.addAll(lista);

        //criando adapter pra lista de usuários.
        DestinatarioAdapter adapter = new DestinatarioAdapter(getActivity());
        adapter.setLista(listaUsuario);

        View view = inflater.inflate(R.layout.fragment_destinatario, container, false);

        listView = (ListView) view.findViewById(R.id.destinatario_lista);
        listView.setAdapter(adapter);

        semDestinatarios = (TextView) view.findViewById(R.id.sem_destinatarios);
        // A company with no users shows the sem_destinatarios text in place of the list.
        if (listaUsuario.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            semDestinatarios.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            semDestinatarios.setVisibility(View.VISIBLE);
        }


        Button btnDestinriosConfirmar = (Button) view.findViewById(R.id.destinatario_btn_confirmar);
        btnDestinriosConfirmar.setOnClickListener(this);

        // idsUsuarioSelected is a comma-separated id string such as "3,7". Each piece is parsed
        // with Integer.valueOf, so a non-numeric piece throws, and every list position whose user
        // id equals it is checked.
        if (getArguments() != null && getArguments().getString("idsUsuarioSelected") != null) {
            String[] split = getArguments().getString("idsUsuarioSelected").split(",");

            for (String idUsuario : split) {
                int size = listaUsuario.size();
                for (int i = 0; i < size; i++) {
                    if (Integer.valueOf(idUsuario).intValue() == listaUsuario.get(i).getIdUsuario().intValue()) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        ListView listView = (ListView) getView().findViewById(R.id.destinatario_lista);
        // Unchecked positions can stay in this array with the value false, hence the valueAt test
        // below. Keys come in ascending order, so the selection keeps the list's order.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Null here means the fields set by newInstance were lost. MensagemEnviarFragment must
        // then be registered under its TAG for its button and list to be reused.
        if (btnDestinatarios == null) {
            MensagemEnviarFragment mensagem = (MensagemEnviarFragment) ((FragmentActivity) getActivity())
                    .getSupportFragmentManager().findFragmentByTag(MensagemEnviarFragment.TAG);
            btnDestinatarios = mensagem.btnDestinatarios;
            listaUsuarioSelected = mensagem.listaUsuarioSelected;
        }
        // Both lists are rebuilt on each confirm, so unchecking everyone leaves the caller's list
        // empty.
        listaPosicaoSelected.clear();
        listaUsuarioSelected.clear();

        for (int i = 0, l = checked.size(); i < l; i++) {
            if (checked.valueAt(i)) {

                int posicao = checked.keyAt(i);
                listaPosicaoSelected.add(posicao);
                UsuarioAparelhoVO usuarioAparelhoVO = listaUsuario.get(posicao);
                // Adds to the caller's list in place, so the caller sees the selection through the
                // same reference. Its previous entries were cleared above.
                listaUsuarioSelected.add(usuarioAparelhoVO);

            }
        }


        // Label by count: 0 shows the selecionar_destinatario string, 1 shows "1 selecionado", 3
        // shows "3 selecionados".
        if (listaUsuarioSelected.size() == 0) {
            btnDestinatarios.setText(R.string.selecionar_destinatario);
        } else if (listaUsuarioSelected.size() == 1) {
            btnDestinatarios.setText(listaUsuarioSelected.size() + " selecionado");
        } else if (listaUsuarioSelected.size() > 1) {
            btnDestinatarios.setText(listaUsuarioSelected.size() + " selecionados");
        }

        DestinatarioFragment.this.dismiss();

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("listaPosicaoSelected", listaPosicaoSelected);

    }
}
