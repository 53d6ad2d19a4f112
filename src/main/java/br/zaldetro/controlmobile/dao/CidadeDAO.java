/*
 * Keeps cities in the local database keyed by their remote id, and searches per-state city files
 * in app-private storage. cadastrar inserts a city only when its remote id is not yet known;
 * otherwise it returns the existing local id. pesquisaArquivo reads one state's file line by line,
 * each line holding id;name;UF, and returns up to 50 matches chosen by the search type.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CidadeVO;

import com.the9tcat.hadi.DefaultDAO;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CidadeDAO {

    private final DefaultDAO dao;
    private Context context;

    public CidadeDAO(Context context) {
        this.context = context;
        dao = new DefaultDAO(context);
    }

    /**
     * New cities get a null local id so the insert assigns one, and they are marked synchronized.
     * For example, remote id 42 already stored with local id 7 returns 7 without writing anything.
     */
    public Integer cadastrar(CidadeVO cidadeVO){

        Long idCadastrado = 0L;
        CidadeVO cadastrado = null;

        cadastrado = buscaPorIdRemoto(cidadeVO.getIdCidadeRemoto());

        if (cadastrado == null) {
            cidadeVO.setIdCidade(null);
            cidadeVO.setSincronizado(true);
            idCadastrado = dao.insert(cidadeVO);
        } else {
            idCadastrado = Long.valueOf(cadastrado.getIdCidade().longValue());
        }

        return idCadastrado.intValue();
    }

    public CidadeVO buscaPorIdRemoto(Integer idCidadeRemoto){
        CidadeVO cidade = null;

        List<CidadeVO> cidades = dao.select(CidadeVO.class, false ,"ID_CIDADE_REMOTO"+" = ? ", new String[]{idCidadeRemoto.toString()}, null, null, null, "1");

        if (cidades != null && cidades.size() == 1){
            cidade = cidades.get(0);
        }

        return cidade;
    }

    public List<CidadeVO> pesquisaArquivo(Integer idEstado, String texto, TipoPesquisa tipo) {

        List<CidadeVO> cidades = new ArrayList<>();
        BufferedReader br = null;

        try {

        String filtroUF = null;

        // Text like "Vila;SP" becomes texto "Vila" with filtroUF "SP", and the search then runs as
        // NOME. When the part after ';' equals the select-UF resource string, no UF filter is
        // applied.
        if (tipo == TipoPesquisa.NOME_E_UF && texto.contains(";")){
            tipo = TipoPesquisa.NOME;
            String tmpArr[] = texto.split(";");
            if (!tmpArr[1].equals(this.context.getText(R.string.selecionar_uf))){
                filtroUF = tmpArr[1];
            }
            texto = tmpArr[0];
        }

        // The file name depends only on idEstado. A missing file throws, the catch logs it, and
        // the list gathered so far (empty here) is returned.
        String nomeArquivo = "CIDADES_"+idEstado+".dat";

        FileInputStream in = this.context.openFileInput(nomeArquivo);
        br = new BufferedReader(new InputStreamReader(in));

        String linha = null;
        int indice=0;
        while ((linha = br.readLine()) != null) {

            // indice counts matches, not lines. After the 50th match, the next line read takes the
            // else branch and stops, so at most 50 cities come back.
            if (indice < 50) {
                String array[] = linha.split(";");

                CidadeVO vo = new CidadeVO();

                if (tipo == TipoPesquisa.NOME) {
                    // The name test is a case-sensitive substring match, while the UF test
                    // upper-cases only the file's field before comparing.
                    if ((filtroUF == null || (array[2].toUpperCase().equals(filtroUF)))
                    &&  (array[1].contains(texto))) {
                        vo.setIdCidade(Integer.valueOf(array[0]));
                        // Cities read from the file take the same value as both local and remote
                        // id.
                        vo.setIdCidadeRemoto(Integer.valueOf(array[0]));
                        vo.setNome(array[1]);
                        vo.setUf(array[2]);
                        cidades.add(vo);
                        indice++;
                    }
                } else if (tipo == TipoPesquisa.UF) {
                    if (array[2].equals(texto)) {
                        vo.setIdCidade(Integer.valueOf(array[0]));
                        vo.setIdCidadeRemoto(Integer.valueOf(array[0]));
                        vo.setNome(array[1]);
                        vo.setUf(array[2]);
                        cidades.add(vo);
                        indice++;
                    }
                } else {
                    // Any other type, including NOME_E_UF text without ';', compares the first
                    // field with texto and stops at the first hit.
                    if (array[0].equals(texto)) {
                        vo.setIdCidade(Integer.valueOf(array[0]));
                        vo.setIdCidadeRemoto(Integer.valueOf(array[0]));
                        vo.setNome(array[1]);
                        vo.setUf(array[2]);
                        cidades.add(vo);
                        break;
                    }
                }
          } else {
                Log.i("CidadeDAO", "LIMTE DE LISTAGEM DE 50 CIDADES APENAS");
                break;
            }

        }

        } catch (Exception exc){
            Log.e("CidadeDAO", "Erro ao pesquisar cidades. "+ exc.getMessage());
            exc.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return cidades;
    }

    public CidadeVO buscaPorId(Integer id){
        CidadeVO cidade = null;

        List<CidadeVO> cidades = dao.select(CidadeVO.class, false ,"ID_CIDADE"+" = ? ", new String[]{id.toString()}, null, null, null, "1");

        if (cidades != null && cidades.size() == 1){
            cidade = cidades.get(0);
        }

        return cidade;
    }

    /**
     * The condition ID_CIDADE > ? with argument "0" returns every stored city with a positive id,
     * sorted by nome.
     */
    public List<CidadeVO> todasCidades(){

        return (List<CidadeVO>) dao.select(CidadeVO.class, false, "ID_CIDADE > ? ", new String[]{"0"},
                null, null, "nome", null);
    }

    public enum TipoPesquisa {
        ID_CIDADE, NOME, UF, NOME_E_UF;
    }
}
