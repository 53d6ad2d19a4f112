/*
 * Builds a multi-choice dialog from the company's occurrences, pre-checks those already linked to
 * the visit, and on "Salvar" rewrites the visit's links from the checked boxes. The marcadas array
 * is the one state shared by the dialog, the click listener and the save handler. Box i always
 * stands for ocorrencias.get(i), so that list fixes the mapping from index to id.
 */
package br.zaldetro.controlmobile.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import br.zaldetro.controlmobile.dao.OcorrenciaDAO;
import br.zaldetro.controlmobile.dao.VisitaOcorrenciaDAO;
import br.zaldetro.controlmobile.vos.OcorrenciaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaOcorrenciaVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Caixa de ocorrencias da visita: lista as ocorrencias da empresa do usuario logado (tabela
 * OCORRENCIA) para marcar, com as ja registradas na visita marcadas. "Salvar" troca as ocorrencias
 * da visita pelas marcadas (VISITA_OCORRENCIA, nao sincronizadas); o envio e feito depois por
 * OcorrenciaService.enviarOcorrenciasVisita.
 */
public class OcorrenciasBox {

    public void abreOcorrencias(final VisitaVO visita, final FragmentActivity activity) {

        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(activity);
        // With no logged user the lookup gets a null company, and whatever the DAO returns then
        // decides whether the dialog opens.
        final List<OcorrenciaVO> ocorrencias = new OcorrenciaDAO(activity).todasOcorrencias(usuario != null ? usuario.getEmpresa() : null);

        // A null visit or an empty list ends here with an alert, so nothing below runs and no DAO
        // for the visit is created.
        if (visita == null || ocorrencias == null || ocorrencias.isEmpty()) {
            GlobalUtil.alerta(activity, activity, false, "Nenhuma ocorrência encontrada, é necessário sincronizar!");
            return;
        }

        final VisitaOcorrenciaDAO visitaOcorrenciaDAO = new VisitaOcorrenciaDAO(visita, activity);
        List<Integer> registradas = new ArrayList<>();
        for (VisitaOcorrenciaVO vo : visitaOcorrenciaDAO.listaOcorrenciasAssociadas()) {
            registradas.add(vo.getIdOcorrencia());
        }

        CharSequence[] descricoes = new CharSequence[ocorrencias.size()];
        final boolean[] marcadas = new boolean[ocorrencias.size()];
        for (int i = 0; i < ocorrencias.size(); i++) {
            descricoes[i] = ocorrencias.get(i).getDescricao();
            // contains uses Integer equality, so an id registered twice still checks just one box.
            marcadas[i] = registradas.contains(ocorrencias.get(i).getIdOcorrencia());
        }

        // Back and outside taps do not close the dialog, so it closes only through its buttons;
        // "Cancelar" has no listener and leaves the stored links unchanged.
        new AlertDialog.Builder(activity)
                .setTitle("Ocorrências")
                .setCancelable(false)
                .setMultiChoiceItems(descricoes, marcadas, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean selecionado) {
                        // Only the in-memory array changes here; nothing is written until
                        // "Salvar".
                        marcadas[which] = selecionado;
                    }
                })
                .setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Integer> ids = new ArrayList<>();
                        for (int i = 0; i < marcadas.length; i++) {
                            if (marcadas[i]) {
                                ids.add(ocorrencias.get(i).getIdOcorrencia());
                            }
                        }

                        // Removing first makes the save a replacement rather than a merge: a box
                        // unchecked here drops from the visit even if it was registered before.
                        visitaOcorrenciaDAO.removeOcorrenciasVisita();
                        visitaOcorrenciaDAO.cadastrarVisitaOcorrenciaLocal(ids.toArray(new Integer[0]));
                        GlobalUtil.alerta(activity, activity, true, "Ocorrências registradas!");
                    }
                })
                .setNegativeButton("Cancelar", null)
                .create().show();
    }
}
