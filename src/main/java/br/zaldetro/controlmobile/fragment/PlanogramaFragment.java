/*
 * Lists the planograms of the logged-in user's company and opens one when it is tapped.
 * newInstance stores the user and target container in fields. onCreateView falls back to the
 * logged-in user when none was given. onActivityCreated loads the list through PlanogramaDAO,
 * binds it to the ListView or shows an empty-state text, and then wires the item click. The click
 * replaces the container with PlanogramaItemFragment.
 */
package br.zaldetro.controlmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.PlanogramaAdapter;
import br.zaldetro.controlmobile.dao.PlanogramaDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.PlanogramaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.List;

public class PlanogramaFragment extends Fragment
{
    public static final String TAG = PlanogramaFragment.class.getName();

    private UsuarioVO usuarioLogado;
    private ListView lstPlanogramas;
    private TextView txtNenhumaPesquisa;
    private Context context;
    private PlanogramaDAO planogramaDAO;
    /**
     * Holds the rows given to the adapter; list positions in the click handler index into this
     * same list.
     */
    private List<PlanogramaVO> lPlanograma;
    private Integer containerId;

    private void setContainerId(Integer containerId)
    {
        this.containerId = containerId;
    }

    private void setUsuarioLogado(UsuarioVO usuarioLogado)
    {
        this.usuarioLogado = usuarioLogado;
    }

    public static PlanogramaFragment newInstance(UsuarioVO usuarioVO, Integer containerId)
    {
        PlanogramaFragment cadastrosFragment = new PlanogramaFragment();
        cadastrosFragment.setArguments(new Bundle());
        cadastrosFragment.setUsuarioLogado(usuarioVO);
        cadastrosFragment.setContainerId(containerId);

        return cadastrosFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without an explicit container id, replace() targets the view this fragment itself sits
        // in.
        if (containerId == null)
            containerId = getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = inflater.getContext();
        // The user is not kept in the arguments, so after recreation it is null and is read again
        // from the logged-in session.
        if(usuarioLogado == null)
            usuarioLogado = GlobalUtil.getUsuarioLogado(context);

        View rootView = inflater.inflate(R.layout.fragment_planograma, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        planogramaDAO = new PlanogramaDAO(getActivity());
        // bindViews fills lPlanograma before bindActions installs the click handler that reads it.
        bindViews();
        bindActions();
    }

    private void bindActions()
    {
        lstPlanogramas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PlanogramaItemFragment fragment = PlanogramaItemFragment.newInstance(lPlanograma.get(position), usuarioLogado, containerId);

                // No addToBackStack here, so Back does not return to this list after a planogram
                // is opened.
                getFragmentManager()
                        .beginTransaction()
                        .replace(containerId, fragment, PlanogramaItemFragment.TAG)
                        .commit();
            }
        });
    }

    private void bindViews()
    {
        lstPlanogramas = (ListView) getView().findViewById(R.id.lista_planogramas);
        txtNenhumaPesquisa = (TextView) getView().findViewById(R.id.txt_nenhuma_pequisa);

        lPlanograma = planogramaDAO.listaPlanogramasPorEmpresa(usuarioLogado.getEmpresa());

        // An empty result hides the list and shows the "no items" text instead; the click handler
        // is still attached but has no rows to fire on.
        if(lPlanograma.size() > 0)
        {
            PlanogramaAdapter planogramaAdapter = new PlanogramaAdapter(context);
            planogramaAdapter.setLista(lPlanograma);
            lstPlanogramas.setAdapter(planogramaAdapter);
            lstPlanogramas.setVisibility(View.VISIBLE);
            txtNenhumaPesquisa.setVisibility(View.GONE);
        }
        else
        {
            lstPlanogramas.setVisibility(View.GONE);
            txtNenhumaPesquisa.setVisibility(View.VISIBLE);
        }
    }
}
