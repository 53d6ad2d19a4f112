/*
 * Records a delivery for one document, either typed or scanned by the user or preset from a cargo
 * document, and then starts sending it. The fragment gathers a document number, date, occurrence,
 * recipient data, photos and one signature into fields that live until the user registers or goes
 * back. Camera, signature and scanner screens return through onActivityResult, which appends to
 * the fotos list or fills the number fields. RegistrarClickListener then writes the delivery row
 * and photo rows off the main thread and renames each photo file to its final name. After a
 * successful save it opens the home screen, stores a summary in preferences and starts the sync
 * screen.
 */
package br.zaldetro.controlmobile.entrega.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.activity.camera.Camera2Activity;
import br.zaldetro.controlmobile.activity.CameraVisionActivity;
import br.zaldetro.controlmobile.dao.CargaDAO;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.entrega.EntregaPrincipalActivity;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.activity.AssinaturaActivity;
import br.zaldetro.controlmobile.entrega.activity.ScannerActivity;
import br.zaldetro.controlmobile.entrega.activity.SincronizacaoActivity;
import br.zaldetro.controlmobile.entrega.adapter.OcorrenciaAdapter;
import br.zaldetro.controlmobile.entrega.dao.EntregaDocumentoDAO;
import br.zaldetro.controlmobile.entrega.dao.EntregaFotoDAO;
import br.zaldetro.controlmobile.entrega.dao.EntregaOcorrenciaDAO;
import br.zaldetro.controlmobile.entrega.util.AdapterImg;
import br.zaldetro.controlmobile.entrega.vo.EntregaDocumentoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaOcorrenciaVO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.CargaClienteVO;
import br.zaldetro.controlmobile.vos.CargaDocumentoVO;
import br.zaldetro.controlmobile.vos.CargaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RegistrarEntregaAvulsaFragment extends Fragment{

    /**
     * Taken from getActivity() in onCreate; the DAOs, dialogs, file paths and toasts all use it,
     * so it must be set before onActivityCreated runs.
     */
    private Context context;
    private EntregaDocumentoDAO entregaDocumentoDAO;
    private EntregaOcorrenciaDAO entregaOcorrenciaDAO;
    private EntregaFotoDAO entregaFotoDAO;
    private Button btnSelecionarData;
    private Button btnRegistrar;
    private Button btnAddFoto;
    private Button btnVoltar;
    private Button btnAddAssinatura;
    private ImageButton btnScanner;
    private EditText edtNroDocumento;
    private EditText edtComplementoDoc;
    private Spinner spOcorrencia;
    private ViewPager vp;
    /**
     * Pending photos (type "F") and signatures (type "A") in the order taken; each entry holds
     * only a file name relative to getFilesDir() until registration renames the file and inserts
     * the row.
     */
    private List<EntregaFotoVO> fotos = new ArrayList<>();
    /**
     * Starts as the current moment, so the date picker opens on today; bindActions replaces it
     * with the cargo document's date, which can be null.
     */
    private Date dataDocumento = new Date();
    /**
     * Formats the label shown on the date button; the label text is also checked by the register
     * validation.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Used only to turn the logged user from GlobalUtil into a UsuarioVO by a JSON round trip in
     * onActivityCreated.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
    private CargaDocumentoVO cargaDocumento;
    private ImageButton btnDadosRecebedor;
    /**
     * Preference keys for the last registered delivery, written in onPostExecute into the
     * activity's private preferences.
     */
    public static final String ULTIMA_ENTREGA_DOCUMENTO = "CM_ENTREGA_DOC";
    public static final String ULTIMA_ENTREGA_DATA = "CM_ENTREGA_DATA";
    public static final String ULTIMA_ENTREGA_OCORRENCIA = "CM_ENTREGA_OCORRENCIA";
    public static final String ULTIMA_ENTREGA_OCORRENCIA_TIPO = "CM_TIPO_ENTREGA";
    public static final String TAG = RegistrarEntregaAvulsaFragment.class.getName();
    private UsuarioVO usuarioLogado;
    private Integer containerId;
    /**
     * Full 44-character access key from the scanner, or "" when the number was typed or the
     * scanned code had another length; saved as is on the delivery.
     */
    private String chaveNFE;
    private ImageButton btnDetalhesCliente;
    private String nomeRecebedor;
    private String docRecebedor;
    private String observacao;
    /**
     * Set when a signature comes back from AssinaturaActivity and cleared only in the
     * replace-signature confirmation.
     */
    private boolean coletouAssinatura;

    /**
     * Stores the user and container id both in fields and in the arguments bundle; the fields
     * serve this instance at once, while the bundle lets onCreate restore them after the system
     * recreates the fragment.
     */
    public static RegistrarEntregaAvulsaFragment newInstance(UsuarioVO usuario, Integer containerId){

        Bundle bundle = new Bundle();
        bundle.putSerializable("usuarioLogado", usuario);
        bundle.putInt("containerId", containerId);
        RegistrarEntregaAvulsaFragment fragment = new RegistrarEntregaAvulsaFragment();
        fragment.setUsuario(usuario);
        fragment.setArguments(bundle);
        fragment.setContainerId(containerId);
        return fragment;
    }

    /**
     * Same as the other factory but also carries a cargo document, which makes bindActions lock
     * the number and date to that document.
     */
    public static RegistrarEntregaAvulsaFragment newInstance(UsuarioVO usuario, CargaDocumentoVO cargaDocumento, Integer containerId){

        Bundle bundle = new Bundle();
        bundle.putSerializable("usuarioLogado", usuario);
        bundle.putSerializable("cargaDocumento", cargaDocumento);
        bundle.putInt("containerId", containerId);
        RegistrarEntregaAvulsaFragment fragment = new RegistrarEntregaAvulsaFragment();
        fragment.setUsuario(usuario);
        fragment.setCargaDocumento(cargaDocumento);
        fragment.setArguments(bundle);
        fragment.setContainerId(containerId);
        return fragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuario(UsuarioVO usuario) {
        this.usuarioLogado = usuario;
    }


    /**
     * Saved state wins over the arguments because both use the same keys; when neither has
     * "usuarioLogado", the fields set by the factory stay as they are.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        Bundle estado = savedInstanceState != null ? savedInstanceState : getArguments();
        if(estado != null && estado.containsKey("usuarioLogado")) {
            usuarioLogado = (UsuarioVO) estado.getSerializable("usuarioLogado");
            containerId = estado.getInt("containerId");
            if(estado.containsKey("cargaDocumento")) {
                cargaDocumento = (CargaDocumentoVO) estado.getSerializable("cargaDocumento");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View showForm = inflater.inflate(R.layout.fragment_registrar_entrega_avulsa,container,false);
        return showForm;
    }

    /**
     * Runs after the view exists, because bindView and bindActions look up widgets through
     * getView().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When no user came in, a fresh UsuarioVO is built from the JSON form of whatever
        // GlobalUtil returns for the activity.
        if(usuarioLogado == null) {
            String obj = gson.toJson(GlobalUtil.getUsuarioLogado(getActivity()));
            usuarioLogado = gson.fromJson(obj, UsuarioVO.class);
        }

        // The DAOs must exist before bindView, which lists occurrences, and bindActions, which may
        // look up the cargo client.
        entregaOcorrenciaDAO = new EntregaOcorrenciaDAO(context);
        entregaDocumentoDAO = new EntregaDocumentoDAO(context);
        entregaFotoDAO = new EntregaFotoDAO(context);

        bindView();
        bindActions();

        DeslocamentoDAO deslocamentoDAO = new DeslocamentoDAO(context);

        // An open displacement for this user blocks deliveries: the back button's click runs first
        // to leave the screen, then the alert is shown.
        if(deslocamentoDAO.buscaDeslocamentoPendente(usuarioLogado.getIdUsuario()) != null) {
            btnVoltar.performClick();
            GlobalUtil.alerta(context,getActivity(),false,"Você não pode realizar entrega com um deslocamento em andamento");
        }
    }

    /**
     * Caches the widgets and fills the occurrence spinner for the user's company; must run before
     * bindActions, which uses these fields.
     */
    public void bindView() {

        edtNroDocumento = (EditText)getView().findViewById(R.id.edt_nro_documento_entrega);
        edtComplementoDoc = (EditText)getView().findViewById(R.id.edt_complemento_doc);
        btnScanner = (ImageButton) getView().findViewById(R.id.btn_scanner);
        btnAddAssinatura = (Button)getView().findViewById(R.id.btn_add_assinatura);
        btnAddFoto = (Button)getView().findViewById(R.id.btn_add_foto);
        btnDadosRecebedor = (ImageButton)getView().findViewById(R.id.btn_recebedor);
        btnVoltar = (Button)getView().findViewById(R.id.btn_voltar);
        btnRegistrar = (Button)getView().findViewById(R.id.btn_registrar);
        btnSelecionarData = (Button)getView().findViewById(R.id.btn_selecionar_data_entrega);
        spOcorrencia = (Spinner)getView().findViewById(R.id.spn_ocorrencia);
        vp = (ViewPager)getView().findViewById(R.id.viewpage_ver_fotos);

        btnDetalhesCliente = (ImageButton) getView().findViewById(R.id.btn_detalhes_cliente);

        List<EntregaOcorrenciaVO> ocorrencias = entregaOcorrenciaDAO.listarOcorrenciasPorEmpresa(usuarioLogado.getIdEmpresa());
        OcorrenciaAdapter adapter = new OcorrenciaAdapter(ocorrencias,context);
        spOcorrencia.setAdapter(adapter);

        // Without occurrences no delivery can be saved, so the dialog's yes button leaves the
        // screen through the back button's handler.
        if(ocorrencias == null || ocorrencias.size() == 0) {
            new AlertDialog.Builder(context)
                    .setMessage("Não foi encontrado nenhuma ocorrência para registrar as entregas, é necessario realizar a sincronização!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            btnVoltar.performClick();
                        }
                    })
                    .setIcon(R.drawable.ic_warning)
                    .show();
        }
        spOcorrencia.setPrompt("Selecione a Ocorrência");

        // Recipient fields start as "" because doInBackground calls toUpperCase on them, and they
        // stay "" unless the recipient dialog is saved.
        nomeRecebedor = "";
        docRecebedor = "";
        observacao = "";
        chaveNFE = "";
    }

    /**
     * Attaches the handlers; with a cargo document the number, date and complement come from it
     * and cannot be edited, otherwise the scanner and date picker get handlers.
     */
    public void bindActions() {

        btnAddAssinatura.setOnClickListener(new AssinaturaClickListener());
        btnAddFoto.setOnClickListener(new RegistrarFotoClickListener());
        btnRegistrar.setOnClickListener(new RegistrarClickListener());
        btnVoltar.setOnClickListener(new VoltarClickListener());
        btnDadosRecebedor.setOnClickListener(new DadosRecebedorClickListener());

        if(cargaDocumento != null) {
            edtNroDocumento.setText(cargaDocumento.getNroDocumento());
            edtNroDocumento.setTypeface(btnSelecionarData.getTypeface(), Typeface.BOLD);
            // Removing the key listener and setting TYPE_NULL together stop the keyboard from
            // editing the preset number.
            edtNroDocumento.setKeyListener(null);
            edtNroDocumento.setInputType(InputType.TYPE_NULL);

            // The date button never gets a click listener in this branch, so this date cannot be
            // changed here.
            this.dataDocumento = cargaDocumento.getDataDocumento();

            // A null date shows "--"; register then refuses, because it checks for a null
            // dataDocumento first.
            if(this.dataDocumento != null) {
                btnSelecionarData.setText(Html.fromHtml("<strong>" + this.sdf.format(this.dataDocumento) + "</strong>"));
                btnSelecionarData.setTypeface(btnSelecionarData.getTypeface(), Typeface.BOLD);
                btnSelecionarData.setTextSize(18);
                btnSelecionarData.setDrawingCacheBackgroundColor(Color.WHITE);
            }else{
                btnSelecionarData.setText(Html.fromHtml("<strong>--</strong>"));
            }

            edtComplementoDoc.setEnabled(false);
            btnScanner.setVisibility(View.GONE);

            CargaClienteVO cliente = null;

            // Without an internal cargo code the client is looked up by document id in the local
            // database; otherwise the one carried by the document is used.
            if(cargaDocumento.getCodigoInternoCarga() == null || cargaDocumento.getCodigoInternoCarga().isEmpty()) {
                cliente = entregaDocumentoDAO.buscaCargaCliente(cargaDocumento.getIdCargaDocumento());
            }else {
                cliente = cargaDocumento.getCliente();
            }

            // The details button is wired only when a client was found, and the client is stored
            // back on the document so DetalhesClienteClickListener can read it there.
            if(cliente != null) {
                btnDetalhesCliente.setVisibility(View.VISIBLE);
                btnDetalhesCliente.setOnClickListener(new DetalhesClienteClickListener());
                cargaDocumento.setCliente(cliente);
            }

        } else {
            btnScanner.setOnClickListener(new ScannerClickListener());
            btnSelecionarData.setOnClickListener(new SelecionarDataClickListener());
        }
    }

    /**
     * Shows name, address, district, city with state and postal code of the document's client in a
     * dialog with its own close button.
     */
    private class DetalhesClienteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            CargaClienteVO cliente = cargaDocumento.getCliente();
            String endereco = cliente.getEndereco();

            // Number and complement are appended only when not null, each after a space; for
            // example "Rua A", "10" and a null complement give "Rua A 10".
            if(cliente.getEnderecoNumero() != null) {
                endereco +=" "+cliente.getEnderecoNumero();
            }

            if(cliente.getEnderecoComplemento() != null) {
                endereco +=" "+cliente.getEnderecoComplemento();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View viewInflated = inflater.inflate(R.layout.dialog_detalhes_cliente, null);

            TextView txtNomeCliente = (TextView) viewInflated.findViewById(R.id.dialog_detalhes_nome_cliente);
            TextView txtEndereco = (TextView) viewInflated.findViewById(R.id.dialog_detalhes_endereco);
            TextView txtBairro = (TextView) viewInflated.findViewById(R.id.dialog_detalhes_bairro);
            TextView txtCidade = (TextView) viewInflated.findViewById(R.id.dialog_detalhes_cidade);
            TextView txtCep = (TextView) viewInflated.findViewById(R.id.dialog_detalhes_cep);

            txtNomeCliente.setText(cliente.getNomeCliente());
            txtEndereco.setText(endereco);
            txtBairro.setText(cliente.getBairro());
            txtCidade.setText(cliente.getCidade()+"-"+cliente.getUf());
            txtCep.setText(cliente.getCep());

            builder.setView(viewInflated);
            // The dialog is created before wiring the layout's own close button, because that
            // button's handler has to capture the dialog to dismiss it.
            final AlertDialog dialog = builder.create();
            Button btnVoltar = (Button)viewInflated.findViewById(R.id.dialog_detalhes_btn_voltar);

            btnVoltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Hides the keyboard and opens ScannerActivity for a result; the scanned code comes back
     * through onActivityResult.
     */
    private class ScannerClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            new Thread(){
                @Override
                public void run() {
                    hideKeyboard(v);
                    Intent intent = new Intent(context, ScannerActivity.class);
                    startActivityForResult(intent,6947);
                }
            }.start();
        }
    }

    /**
     * Opens a date picker on the current dataDocumento and, once a date is picked, stores it and
     * shows it in bold on the button.
     */
    private class SelecionarDataClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Calendar.MONTH is zero-based and so is the month DatePickerDialog expects, so
            // monthInt passes through unchanged; for example March is 2 on both sides.
            Calendar calendario = Calendar.getInstance();
            calendario.setTime(dataDocumento);

            int day = calendario.get(Calendar.DAY_OF_MONTH);
            int monthInt = calendario.get(Calendar.MONTH);
            int year = calendario.get(Calendar.YEAR);

            if(day == 0) {
                Calendar hoje = Calendar.getInstance();
                day = hoje.get(Calendar.DAY_OF_MONTH);
                monthInt = hoje.get(Calendar.MONTH)+1;
                year = hoje.get(Calendar.YEAR);
            }

            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    Calendar calendario = Calendar.getInstance();
                    // set(year, month, day) keeps the current time of day from getInstance(), so
                    // the stored date carries the moment of picking.
                    calendario.set(year, monthOfYear, dayOfMonth);
                    dataDocumento = calendario.getTime();
                    btnSelecionarData.setText(Html.fromHtml("<strong>" + sdf.format(dataDocumento) + "</strong>"));
                }
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener, year, monthInt, day);
            datePickerDialog.show();
        }
    }

    /**
     * Opens the camera for one delivery photo after checking the camera permission and that a
     * document number is present.
     */
    private class RegistrarFotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hideKeyboard(v);

            // Without the camera permission on Android 6 and later, it shows the rationale dialog
            // or asks for the permission, then leaves the screen, so this click takes no photo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        new CameraActivity.ConfirmationDialog().show(getActivity().getFragmentManager(), TAG);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                                1);
                    }
                    btnVoltar.performClick();
                    return;
                }
            }

            // The number is required before taking a photo; CameraVisionActivity receives it and
            // the temporary file name in onActivityResult includes it.
            if(edtNroDocumento.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "Informe o Nro. do documento.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Before Lollipop the older CameraActivity is used; otherwise CameraVisionActivity.
            // Both results are handled in the same case in onActivityResult.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                Intent intent = new Intent(getActivity(), CameraActivity.class);
                startActivityForResult(intent,CameraActivity.FOTO);

            }else {

                Bundle params = new Bundle();
                params.putSerializable("usuario",usuarioLogado);
                params.putString("entregaDocumento",edtNroDocumento.getText().toString());

                Intent intent = new Intent(getActivity(), CameraVisionActivity.class);
                intent.putExtras(params);
                startActivityForResult(intent,Camera2Activity.REQUEST_FOTO);
            }
        }
    }

    /**
     * Opens the signature screen with request code 95, after asking whether to replace an existing
     * signature when one was already collected.
     */
    private class AssinaturaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hideKeyboard(v);

            if(edtNroDocumento.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "Informe o Nro. do documento.", Toast.LENGTH_SHORT).show();
            }else {

                if (coletouAssinatura) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_cancelar)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("A assinatura já foi coletada deseja substituir?")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The iterator's own remove keeps the loop valid while
                                    // deleting; removing through the list inside a for-each would
                                    // throw ConcurrentModificationException.
                                    for (Iterator<EntregaFotoVO> iterator = fotos.iterator(); iterator.hasNext(); ) {
                                        EntregaFotoVO f = iterator.next();

                                        // Every signature entry ("A") is dropped and its file
                                        // deleted, while photos ("F") stay, so at most the new
                                        // signature remains after it returns.
                                        if (f.getTipoFoto().equals("A")) {
                                            iterator.remove();
                                            File fileDestino = new File(context.getFilesDir(), f.getFoto());

                                            if (fileDestino.exists()) {
                                                fileDestino.delete();
                                            }

                                            atualizaFotos();
                                        }
                                    }

                                    dialog.dismiss();
                                    // The flag is cleared before the new capture, so if the
                                    // signature screen returns nothing the user is not asked to
                                    // replace again.
                                    coletouAssinatura = false;
                                    Intent intent = new Intent(getActivity(), AssinaturaActivity.class);
                                    intent.putExtra("documento", edtNroDocumento.getText().toString());

                                    startActivityForResult(intent, 95);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).create().show();
                } else {
                    Intent intent = new Intent(getActivity(), AssinaturaActivity.class);
                    intent.putExtra("documento", edtNroDocumento.getText().toString());

                    startActivityForResult(intent, 95);
                }
            }
        }
    }

    /**
     * Checks the form, then saves the delivery and its photos in an AsyncTask and moves to the
     * home and sync screens on success.
     */
    private class RegistrarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Falls back to the user held by EntregaPrincipalActivity; this cast assumes the
            // fragment is hosted by that activity.
            if(usuarioLogado == null) {
                EntregaPrincipalActivity activity = (EntregaPrincipalActivity) getActivity();
                usuarioLogado = activity.getUsuarioLogado();
            }

            // onDateSet and bindActions replace the button label with a date or "--", so a label
            // still containing "SELECIONAR" (any case) means neither has set it.
            if(dataDocumento == null || edtNroDocumento.getText().toString().equals("") || btnSelecionarData.getText().toString().toUpperCase().contains("SELECIONAR")) {
                Toast.makeText(context,"É necessário informar o Nro. do Documento e Data para registrar a entrega!",Toast.LENGTH_LONG).show();
                return;
            }


            final EntregaOcorrenciaVO ocorrencia = (EntregaOcorrenciaVO) spOcorrencia.getSelectedItem();
            // Integer.valueOf drops leading zeros, so a scanned number such as "000001234" is
            // saved as 1234.
            final Integer nroDoc = Integer.valueOf(edtNroDocumento.getText().toString());
            final String complementoDoc = edtComplementoDoc.getText().toString();

            // A non-numeric scan is turned into "0" by onActivityResult, and this check rejects it
            // as an invalid number.
            if (nroDoc <= 0) {
                Toast.makeText(context,"Nro. do Documento inválido!",Toast.LENGTH_LONG).show();
                return;
            }

            // An occurrence with id 0 counts as nothing selected.
            if(ocorrencia.getIdEntregaOcorrencia() == 0) {
                Toast.makeText(context,"Ocorrência não selecionada!",Toast.LENGTH_LONG).show();
                return;
            }

            // onPreExecute and onPostExecute run on the main thread and doInBackground on a
            // worker; the registrou flag carries the outcome from the worker to onPostExecute.
            new AsyncTask<Void, Void, Void>() {

                // Created when the task object is built on the main thread, shown in onPreExecute
                // and dismissed in onPostExecute whatever the result.
                ProgressDialog pd = new ProgressDialog(context);
                EntregaDocumentoVO entregaDocumentoVO = new EntregaDocumentoVO();
                boolean registrou = false;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    pd.setMessage("Registrando entrega...");
                    pd.setIndeterminate(true);
                    pd.show();

                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Fills the delivery from the form fields and the user: quantity 0, delivery
                    // time now, marked unsynced, recipient name and document in upper case.
                    entregaDocumentoVO.setIdEntregador(usuarioLogado.getIdUsuario().intValue());

                    entregaDocumentoVO.setNroDoc(nroDoc);
                    entregaDocumentoVO.setComplementoDoc(complementoDoc);
                    entregaDocumentoVO.setDataEmissaoDoc(dataDocumento);
                    entregaDocumentoVO.setObservacao(observacao);
                    entregaDocumentoVO.setQtdEntregue(new Double(0));
                    entregaDocumentoVO.setDataEntrega(new Date());
                    entregaDocumentoVO.setIdEntregaOcorrencia(ocorrencia.getIdEntregaOcorrencia());
                    entregaDocumentoVO.setIdEmpresa(usuarioLogado.getIdEmpresa());
                    entregaDocumentoVO.setSincronizado(false);
                    entregaDocumentoVO.setRecebedor(nomeRecebedor.toUpperCase());
                    entregaDocumentoVO.setRecebedorDocumento(docRecebedor.toUpperCase());
                    entregaDocumentoVO.setChaveNFE(chaveNFE);

                    // A cargo document links the delivery to it by id and internal code; a loose
                    // delivery saves both as null.
                    if(cargaDocumento != null) {
                        entregaDocumentoVO.setIdCargaDocumento(cargaDocumento.getIdCargaDocumento());
                        entregaDocumentoVO.setCodigoInternoCarga(cargaDocumento.getCodigoInternoCarga());
                    }else {
                        entregaDocumentoVO.setCodigoInternoCarga(null);
                        entregaDocumentoVO.setIdCargaDocumento(null);
                    }

                    // Coordinates come from the last known GPS fix; getLastKnownLocation may
                    // return null, and any exception here falls back to "0","0". With neither
                    // location permission granted, latitude and longitude stay unset.
                    try {
                        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                        if (locationManager != null) {

                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                                entregaDocumentoVO.setLatitude(location.getLatitude() + "");
                                entregaDocumentoVO.setLongitude(location.getLongitude() + "");
                            }
                        } else {
                            entregaDocumentoVO.setLatitude("0");
                            entregaDocumentoVO.setLongitude("0");
                        }
                    }catch (Exception e) {
                        Log.i(TAG, "GPS SEM LOCALIZACAO - "+e.getMessage());
                        entregaDocumentoVO.setLatitude("0");
                        entregaDocumentoVO.setLongitude("0");
                    }

                    // A returned id above 0 means the row was written; otherwise the task stops
                    // and onPostExecute reports the failure with no photos saved.
                    int idEntrega = entregaDocumentoDAO.insereDocumento(entregaDocumentoVO);
                    registrou = idEntrega > 0;
                    if (!registrou) {
                        return null;
                    }

                    if (idEntrega > 0) {

                        if (fotos.size() > 0) {
                            // Local formatter for file names; it hides the fragment's label
                            // formatter inside this method.
                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                            int i = 1;

                            for (EntregaFotoVO f : fotos) {

                                // Final name joins company, number, sequence from 1, rotation,
                                // occurrence, deliverer, delivery time, photo time and type; for
                                // example company 3, number 1234, first photo at 90 degrees,
                                // occurrence 5, deliverer 7 gives "3_1234_1_90_5_7_<delivery
                                // time>_<photo time>_F.jpg".
                                String nomeArquivo = entregaDocumentoVO.getIdEmpresa()+"_" + entregaDocumentoVO.getNroDoc() + "_" + i + "_" +f.getAnguloRotacao()+"_"+ entregaDocumentoVO.getIdEntregaOcorrencia() + "_" + entregaDocumentoVO.getIdEntregador()
                                        + "_" + sdf.format(entregaDocumentoVO.getDataEntrega()) + "_" + sdf.format(f.getDataHoraFoto()) + "_"+f.getTipoFoto()+".jpg";

                                // The stored name is relative to getFilesDir(), so both paths are
                                // built under it and the file is renamed in place.
                                File fileOrigem = new File(context.getFilesDir() + "/" + f.getFoto());
                                File fileDestino = new File(context.getFilesDir() + "/" + nomeArquivo);

                                fileOrigem.renameTo(fileDestino);

                                // The VO takes the new name, the delivery id and the delivery's
                                // time and number before its row is inserted.
                                f.setFoto(nomeArquivo);
                                f.setIdEntrega(idEntrega);
                                f.setDataEntrega(entregaDocumentoVO.getDataEntrega());
                                f.setNroDocumento(entregaDocumentoVO.getNroDoc());
                                entregaFotoDAO.inserirFoto(f);
                                i++;
                            }
                        }
                    }

                    // The cargo document takes the positive or negative flag of the chosen
                    // occurrence, and its cargo situation is updated only when it has a real id
                    // above 0.
                    if (cargaDocumento != null) {
                        EntregaOcorrenciaVO ocorrenciaSelecionada = (EntregaOcorrenciaVO) spOcorrencia.getSelectedItem();
                        cargaDocumento.setEntregue(ocorrenciaSelecionada.getEntregaPositiva());

                        CargaDAO dao = new CargaDAO(context);

                        if(cargaDocumento.getIdCargaDocumento() != null && cargaDocumento.getIdCargaDocumento() > 0) {
                            dao.atualizaSituacaoCarga(cargaDocumento);
                        }
                    }
                    return null;
                }

                // On success it replaces this fragment with HomeFragment, stores the delivery
                // summary, shows a confirmation and opens the sync screen with the
                // "enviar_entregas" action.
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    pd.dismiss();

                    if (!registrou) {
                        Toast.makeText(context,"Não foi possível registrar a entrega!",Toast.LENGTH_LONG).show();
                        return;
                    }

                    SimpleDateFormat sdf;

                    sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    HomeFragment home = HomeFragment.newInstance(usuarioLogado, R.id.container_entrega);
                    getFragmentManager().beginTransaction().replace(R.id.container_entrega, home, HomeFragment.TAG).addToBackStack(HomeFragment.TAG).commit();

                    // Preference mode 0 is the private mode; the summary holds the number, the
                    // registration time as "dd/MM/yyyy HH:mm:ss", the occurrence text and whether
                    // it was positive.
                    SharedPreferences.Editor editor = getActivity().getPreferences(0).edit();
                    editor.putInt(ULTIMA_ENTREGA_DOCUMENTO, nroDoc);
                    editor.putString(ULTIMA_ENTREGA_DATA, sdf.format(new Date()));
                    editor.putString(ULTIMA_ENTREGA_OCORRENCIA, ((EntregaOcorrenciaVO) spOcorrencia.getSelectedItem()).getDescricao());
                    editor.putBoolean(ULTIMA_ENTREGA_OCORRENCIA_TIPO, ((EntregaOcorrenciaVO) spOcorrencia.getSelectedItem()).getEntregaPositiva());
                    editor.commit();

                    GlobalUtil.alerta(context,getActivity(),true,"Entrega registrada com sucesso!",Toast.LENGTH_LONG);

                    Intent intent = new Intent(getActivity(), SincronizacaoActivity.class);
                    intent.putExtra("acoes", new String[]{"enviar_entregas"});
                    intent.putExtra("usuario", usuarioLogado);

                    startActivity(intent);

                }
            }.execute();
        }
    }

    /**
     * Starts the sync screen with the "enviar_entregas" action, the same intent onPostExecute
     * builds.
     */
    private class SincronizarTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Intent intent = new Intent(getActivity(), SincronizacaoActivity.class);
            intent.putExtra("acoes", new String[]{"enviar_entregas"});
            intent.putExtra("usuario", usuarioLogado);

            startActivity(intent);
            return null;
        }
    }

    /**
     * Goes back to the cargo's document list when the document belongs to a cargo, otherwise to
     * the home screen; onActivityCreated and bindView also trigger it to leave.
     */
    private class VoltarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hideKeyboard(v);

            // The cargo is reloaded from the local database by id so the document list fragment
            // gets the whole CargaVO.
            if(cargaDocumento != null && cargaDocumento.getIdCarga() != null){
                CargaDAO cargaDAO = new CargaDAO(context);
                CargaVO carga = cargaDAO.buscarPorId(cargaDocumento.getIdCarga());
                RomaneioDocumentosFragment home = RomaneioDocumentosFragment.newInstance(usuarioLogado,carga,R.id.container_entrega);
                getFragmentManager().beginTransaction().replace(R.id.container_entrega,home,RomaneioDocumentosFragment.TAG).addToBackStack(RomaneioFragment.TAG).commit();
            }else {
                HomeFragment home = HomeFragment.newInstance(usuarioLogado, R.id.container_entrega);
                getFragmentManager().beginTransaction().replace(R.id.container_entrega, home, HomeFragment.TAG).addToBackStack(HomeFragment.TAG).commit();
            }
        }
    }

    /**
     * Dispatches on resultCode, not requestCode: camera results add a photo, a saved signature
     * adds an "A" entry and scanner results fill the number fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Camera2 path returns no extras, so a new intent with rotation 0 is built for the
        // shared camera branch below.
        if(resultCode == Camera2Activity.RESULT_FOTO) {
            data = new Intent();

            Bundle params = new Bundle();
            params.putInt("anguloRotacao",0);

            data.putExtras(params);
        }

        // A result that carries no intent, such as a cancelled screen, changes nothing.
        if(data == null) {
           return;
        }

        Bundle bundle = data.getExtras();

        switch (resultCode) {

            // Both camera screens leave the picture in the cache as "foto.tmp"; it is copied into
            // the files directory and added as type "F" only when the copy succeeds.
            case Camera2Activity.RESULT_FOTO:
            case CameraActivity.CAMERA: {

                if(bundle != null && bundle.containsKey("anguloRotacao")) {
                    int anguloRotacao = bundle.getInt("anguloRotacao");
                    File fileOrigem = new File(context.getCacheDir(),"foto.tmp");

                    // Temporary name is foto_<nroDoc>_<millis>_<angle>.jpg, where millis is the
                    // current time in milliseconds, so removed photos never cause a name reuse. The
                    // angle is also kept on the VO for the final name.
                    File fileDestino = new File(context.getFilesDir(), "foto_" + edtNroDocumento.getText().toString() + "_" + System.currentTimeMillis()+"_"+anguloRotacao + ".jpg");
                    if (GlobalUtil.copyFile(fileOrigem, fileDestino)) {
                        EntregaFotoVO f = new EntregaFotoVO();
                        f.setAnguloRotacao(anguloRotacao);
                        f.setFoto(fileDestino.getName());
                        f.setDataHoraFoto(new Date());
                        f.setTipoFoto("F");

                        fotos.add(f);
                    }
                }
            } break;
            // The signature screen returns a full path; only the file name is kept because later
            // code resolves it against getFilesDir().
            case AssinaturaActivity.ASSINATURA_SALVA: {

                if(bundle != null && bundle.containsKey("assinatura")) {

                    File fileDestino = new File(bundle.getString("assinatura"));
                    EntregaFotoVO f = new EntregaFotoVO();

                    f.setFoto(fileDestino.getName());
                    f.setDataHoraFoto(new Date());
                    f.setTipoFoto("A");
                    f.setAnguloRotacao(0);

                    fotos.add(f);

                    coletouAssinatura = true;
                }
            } break;
            // Scanner output arrives under result code 9947 with the code in
            // ScannerActivity.RESULT_VALUE.
            case 9947: {

                if(bundle != null && bundle.containsKey(ScannerActivity.RESULT_VALUE)) {

                    String codigo = bundle.getString(ScannerActivity.RESULT_VALUE);

                    // Chave de acesso da NF-e (44 digitos): serie e numero da nota ficam nas posicoes 22-34
                    if(codigo.length() == 44) {

                        // The key's series (indexes 22 to 24, three characters) fills the
                        // complement as "SERIE xxx" and its nine-character number (indexes 25 to
                        // 33) replaces the code, and both fields are locked so they match the key.
                        this.chaveNFE = codigo;
                        String serie = codigo.substring(22,25);
                        String nf = codigo.substring(25,34);
                        codigo = nf;
                        edtComplementoDoc.setText("SERIE " + serie);
                        Log.w(TAG, "NF:"+nf+" Serie:"+serie);

                        edtNroDocumento.setEnabled(false);
                        edtComplementoDoc.setEnabled(false);
                    }else {
                        edtNroDocumento.setEnabled(true);
                        edtComplementoDoc.setEnabled(true);
                        edtComplementoDoc.setText("");
                        this.chaveNFE = "";

                        try {
                            Integer.valueOf(codigo);
                        }catch (Exception e) {
                            codigo = "0";
                        }

                        edtComplementoDoc.requestFocus();
                    }
                    br.zaldetro.controlmobile.utils.Log.w(TAG,"VALOR CODIGO "+codigo);
                    edtNroDocumento.setText(codigo);
                }
            }break;



        }

        // Rebuilds the photo pager after any result once at least one photo or signature is
        // pending.
        if(fotos != null && fotos.size() > 0) {
            atualizaFotos();
        }
    }
    /**
     * Lets the user enter recipient name, recipient document and an observation; "Salvar" copies
     * them into the fields register reads, while "Fechar" leaves the fields as they were.
     */
    private class DadosRecebedorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            new Thread() {
                @Override
                public void run() {

                    // The dialog's fields are filled with the current values, so reopening it
                    // shows what was saved before.
                    final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_dados_recebedor, null);

                    final TextView txtNomeRecebedor = (TextView) dialogView.findViewById(R.id.txt_nome_recebedor);
                    final TextView txtDocRecebedor = (TextView) dialogView.findViewById(R.id.txt_recebedor_documento);
                    final TextView txtObservacao = (TextView) dialogView.findViewById(R.id.txt_observacao);

                    txtNomeRecebedor.setText(nomeRecebedor);
                    txtDocRecebedor.setText(docRecebedor);
                    txtObservacao.setText(observacao);

                    // The dialog is built and shown through runOnUiThread, because a dialog can
                    // only be shown from the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            builder.setView(dialogView);
                            builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Salvar", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    nomeRecebedor = txtNomeRecebedor.getText().toString();
                                    docRecebedor = txtDocRecebedor.getText().toString();
                                    observacao = txtObservacao.getText().toString();
                                }
                            });

                            builder.create();
                            builder.show();

                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Uses the given view's window token to close the soft keyboard if it is open.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sets a new AdapterImg over the same fotos list each time, passing this fragment along, so
     * the pager shows every change to the list.
     */
    public void atualizaFotos() {
        vp.setAdapter(new AdapterImg(getActivity(), fotos, this));
    }

    /**
     * Asks, calling the entry "Assinatura" or "Foto" by its type, then removes the entry at that
     * index in fotos, deletes its file from the files directory and refreshes the pager.
     */
    public void removerFoto(final int posicao) {

        EntregaFotoVO foto = fotos.get(posicao);
        String tipo = foto.getTipoFoto().equals("A") ? "Assinatura" : "Foto";

        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_warning)
                .setTitle(getString(R.string.app_name))
                .setMessage("Deseja remover a "+tipo+"?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EntregaFotoVO foto = fotos.remove(posicao);
                        File file = new File(context.getFilesDir(),foto.getFoto());

                        if(file.exists()) {
                            file.delete();
                        }

                        atualizaFotos();
                    }
                })
                .setNegativeButton(android.R.string.no, null).create().show();
    }

    /**
     * Re-reads the same keys as onCreate from saved state so the user, container id and cargo
     * document survive recreation.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("usuarioLogado")) {
                usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuarioLogado");
                containerId = savedInstanceState.getInt("containerId");

                if(savedInstanceState.containsKey("cargaDocumento")) {
                    this.cargaDocumento = (CargaDocumentoVO) savedInstanceState.getSerializable("cargaDocumento");
                }
            }
        }
    }

    /**
     * Writes the keys that onCreate and onViewStateRestored read; the cargo document is saved only
     * when present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("containerId", containerId);
        outState.putSerializable("usuarioLogado", usuarioLogado);

        if(cargaDocumento != null) {
            outState.putSerializable("cargaDocumento", cargaDocumento);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Used by the factory; a document set here makes bindActions lock the number and date to it.
     */
    public void setCargaDocumento(CargaDocumentoVO cargaDocumento) {
        this.cargaDocumento = cargaDocumento;
    }
}
