/*
 * Shows one planogram: its title, an HTML-formatted description and a grid of its item photos. The
 * planogram travels in the arguments so onCreate can restore it after recreation. The user and
 * container id are held only in fields. Tapping a photo starts FullScreenImage with that photo's
 * URL and the planogram title. The back button replaces the container with a fresh
 * PlanogramaFragment and adds it to the back stack.
 */
package br.zaldetro.controlmobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.activity.FullScreenImage;
import br.zaldetro.controlmobile.adapter.AdapterPlanogramaImg;
import br.zaldetro.controlmobile.vos.PlanogramaItemVO;
import br.zaldetro.controlmobile.vos.PlanogramaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

public class PlanogramaItemFragment extends Fragment {
    public static final String TAG = PlanogramaItemFragment.class.getName();

    private GridView viewFotosPlanograma;
    private TextView titulo;
    private TextView descricao;
    private PlanogramaVO planograma;
    private Context context;
    private Integer containerId;
    /**
     * Only passed on to PlanogramaFragment by the back button; if it is null after recreation,
     * that fragment reads the logged-in user instead.
     */
    private UsuarioVO usuario;
    private Button btnVoltar;

    public static PlanogramaItemFragment newInstance(PlanogramaVO planograma, UsuarioVO usuario, Integer containerId)
    {
        PlanogramaItemFragment planogramaDetalhesFragment = new PlanogramaItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("planograma", planograma);
        planogramaDetalhesFragment.setArguments(args);
        planogramaDetalhesFragment.setUsuario(usuario);
        planogramaDetalhesFragment.setContainerId(containerId);
        planogramaDetalhesFragment.setPlanograma(planograma);

        return planogramaDetalhesFragment;
    }

    public void setPlanograma(PlanogramaVO planograma)
    {
        this.planograma = planograma;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the planogram from the arguments when the field set by newInstance was lost on
        // recreation.
        if (planograma == null && getArguments() != null)
            planograma = (PlanogramaVO) getArguments().getSerializable("planograma");
        if (containerId == null)
            containerId = getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.fragment_planograma_detalhes, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        bindViews();
        bindActions();

    }

    private void bindActions()
    {
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, at the cost that it may not be restored if the activity is then
                // recreated.
                getFragmentManager().beginTransaction().replace(containerId, PlanogramaFragment.newInstance(usuario, containerId), PlanogramaFragment.TAG).addToBackStack(PlanogramaFragment.TAG).commitAllowingStateLoss();
            }
        });


        viewFotosPlanograma.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid adapter is built from planograma.getItens(), so the clicked position
                // indexes that same list.
                String imgPlan = planograma.getItens().get(position).getUrlFoto();
                Intent intencao;

                try {
                    intencao = new Intent(getActivity(), FullScreenImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("urlFoto", imgPlan);
                    bundle.putString("titulo", planograma.getTitulo());
                    intencao.putExtras(bundle);
                    startActivity(intencao);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });



    }

    private void bindViews()
    {
        btnVoltar = (Button) getView().findViewById(R.id.btn_planograma_voltar);
        titulo = (TextView) getView().findViewById(R.id.txt_planograma_titulo);
        descricao = (TextView) getView().findViewById(R.id.txt_planograma_descricao);
        viewFotosPlanograma = (GridView) getView().findViewById(R.id.view_fotos_planograma);

        titulo.setText(planograma.getTitulo());
        // Lets the description wrap over several lines instead of being cut to one.
        descricao.setSingleLine(false);

        String txtDescricao = planograma.getDescricao();
        if(txtDescricao != null && !txtDescricao.isEmpty())
            descricao.setText(Html.fromHtml("<html><body>" + txtDescricao + "</body></html>"));


        AdapterPlanogramaImg adapter = new AdapterPlanogramaImg(getActivity(), planograma.getItens());

        viewFotosPlanograma.setAdapter(adapter);
    }

    public void setUsuario(UsuarioVO usuario)
    {
        this.usuario = usuario;
    }

    public void setContainerId(Integer containerId)
    {
        this.containerId = containerId;
    }
}
