/*
 * Exercises the local DAOs against the app's database. UsuarioDAO keeps a server-returned user for
 * offline login. EntregaDocumentoDAO and EntregaFotoDAO hold a delivery and its photo in the send
 * queue until each is marked synced. VisitaDAO and VisitaFotoDAO move a visit from scheduled to in
 * progress to done. Users come from ServidorTest.login, so two tests need the shared test server;
 * the delivery test works only on local tables.
 */
package br.zaldetro.controlmobile.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;
import java.util.List;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ServidorTest;
import br.zaldetro.controlmobile.entrega.dao.EntregaDocumentoDAO;
import br.zaldetro.controlmobile.entrega.dao.EntregaFotoDAO;
import br.zaldetro.controlmobile.entrega.vo.EntregaDocumentoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

@RunWith(AppTestRunner.class)
public class DaoTest {

    @Test
    public void usuarioSalvoNoLoginEntraSemConexaoSoComASenhaCerta() throws Exception {
        UsuarioDAO dao = new UsuarioDAO(Anfitriao.app());
        // The user saved is the one the server returned, including its password in the encoded
        // form, so the offline check below compares against that same form.
        UsuarioVO doServidor = ServidorTest.login(Anfitriao.CPF, Anfitriao.SENHA);
        assertTrue(dao.salvarUsuario(doServidor));

        UsuarioVO tentativa = new UsuarioVO();
        tentativa.setUsuario(Anfitriao.CPF);
        // The attempt reuses the encoded password from the server response, not the typed one,
        // because that is what salvarUsuario stored.
        tentativa.setSenha(doServidor.getSenha());
        UsuarioVO local = dao.autenticaUsuarioLocal(tentativa);
        assertEquals("Carlos Almeida", local.getNome());
        // Company id 1 and APK type E must survive the save and load, not just the user's own
        // columns.
        assertEquals(1, local.getEmpresa().getIdEmpresa().intValue());
        assertEquals("E", local.getApk().getTipoApk());

        tentativa.setSenha("XXXX");
        // A wrong password gives null rather than a user carrying an error code, unlike the server
        // login.
        assertNull(dao.autenticaUsuarioLocal(tentativa));
    }

    @Test
    public void entregaEFotoFicamNaFilaDeEnvioAteSeremMarcadas() {
        EntregaDocumentoDAO dao = new EntregaDocumentoDAO(Anfitriao.app());
        EntregaDocumentoVO documento = new EntregaDocumentoVO();
        documento.setIdEmpresa(1);
        documento.setIdEntregador(101);
        documento.setIdEntregaOcorrencia(1);
        documento.setNroDoc(4512);
        documento.setDataEntrega(new Date());
        // insereDocumento returns the new row's id, which is what ties the photo below to this
        // document.
        int id = dao.insereDocumento(documento);
        EntregaFotoVO foto = new EntregaFotoVO();
        foto.setIdEntrega(id);
        foto.setFoto("1_4512_1.jpg");
        new EntregaFotoDAO(Anfitriao.app()).inserirFoto(foto);

        // Exactly one document is expected, with its photo attached, so the test relies on
        // starting from an empty delivery table.
        List<EntregaDocumentoVO> fila = dao.buscaDocumentosParaEnvio();
        assertEquals(1, fila.size());
        assertEquals(4512, fila.get(0).getNroDoc().intValue());
        assertEquals("1_4512_1.jpg", fila.get(0).getFotos().get(0).getFoto());

        // The photo is marked first, then the document. Afterwards both the document queue and the
        // photo queue are empty, and documentoSincronizado reports the id as sent.
        assertTrue(dao.marcaFotoSincronizada(fila.get(0).getFotos().get(0)));
        assertTrue(dao.marcaDocumentoSincronizado(fila.get(0)));
        assertTrue(dao.buscaDocumentosParaEnvio().isEmpty());
        assertTrue(dao.buscaFotosParaEnvio().isEmpty());
        assertTrue(dao.documentoSincronizado(id));
    }

    @Test
    public void visitaEmAndamentoSoEncerraComAsFotosQueAEmpresaPede() throws Exception {
        UsuarioVO usuario = ServidorTest.login(Anfitriao.CPF, Anfitriao.SENHA);
        VisitaDAO dao = new VisitaDAO(Anfitriao.app(), usuario);
        VisitaVO nova = new VisitaVO();
        nova.setIdVisitaRemoto(7001);
        nova.setIdPromotor(101);
        nova.setIdEmpresa(1);
        nova.setIdPdv(1);
        nova.setIdSituacao(VisitaDAO.AGENDADA);
        nova.setTipoVisita(VisitaDAO.VISITA_NORMAL);
        nova.setDataAgendamento(new Date());
        // A qtdFoto of 0 does not exempt the visit: encerrarVisita still reports missing photos
        // below.
        nova.setQtdFoto(0);
        // cadastrar returns the local id, and buscaPorId reloads the stored visit so the later
        // calls work on what the database holds.
        VisitaVO visita = dao.buscaPorId(dao.cadastrar(nova));

        assertTrue(dao.colocarEmAndamento(visita));
        assertEquals(VisitaDAO.ACONTECENDO, dao.buscaPorId(visita.getIdVisita()).getIdSituacao().intValue());

        // A refused close returns its reasons as a list of messages and leaves the visit
        // ACONTECENDO.
        assertEquals("A falta fotos para encerrar a visita", dao.encerrarVisita(visita).get(0));
        assertEquals(VisitaDAO.ACONTECENDO, dao.buscaPorId(visita.getIdVisita()).getIdSituacao().intValue());

        // Two photos are recorded, one with the flag true and one with false; with both present
        // the close returns an empty list and the visit becomes REALIZADA.
        assertTrue(new VisitaFotoDAO(Anfitriao.app(), visita, usuario).cadastrarVisitaFotoLocal(new byte[]{1, 2, 3}, 0, true, 0) > 0);
        new VisitaFotoDAO(Anfitriao.app(), visita, usuario).cadastrarVisitaFotoLocal(new byte[]{1, 2, 3}, 0, false, 0);
        assertTrue(dao.encerrarVisita(visita).isEmpty());
        assertEquals(VisitaDAO.REALIZADA, dao.buscaPorId(visita.getIdVisita()).getIdSituacao().intValue());
    }
}
